/*
 * Shows the items of an order under review as list rows, each with picture, title, SKU attributes,
 * quantity, unit price, shipping fee, arrival text and an optional buyer message. The owning
 * ReviewOrderActivity supplies the entity list, and setDataSet swaps it and refreshes the list.
 * getCount flags the last entity so that bindView draws a divider under it, and getView reuses
 * each row through a ViewHolder stored as the row's tag. When an item has more than one delivery
 * mode, tapping its shipping area runs shippingClick, which opens ShippingSelectActivity for a
 * result with the modes, the current choice and the row's index.
 */
package com.cyrotix.adapter;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.R;
import com.cyrotix.android.ReviewOrderActivity;
import com.cyrotix.android.ShippingSelectActivity;
import com.cyrotix.bean.DeliveryBean;
import com.cyrotix.bean.OrderReviewItemEntity;
import com.cyrotix.bean.SkuAttributeBean;
import com.cyrotix.common.PicassoCore;
import com.cyrotix.util.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ReviewOrderAdapter extends BaseAdapter {

    private ReviewOrderActivity activity;
    private AppAllBuy app;
    private LayoutInflater mInflater;
    private List<OrderReviewItemEntity> mList;
    /**
     * Two span objects with the same style are kept because one span instance can be attached only
     * once per Spannable; setting it a second time would move it off the day range onto the
     * carrier name.
     */
    private TextAppearanceSpan mShippingNameSpan;
    private TextAppearanceSpan mShippingTimeSpan;
    /**
     * Formats the total shipping fee with exactly two decimals, so 7.5 becomes "7.50".
     */
    private DecimalFormat format = new DecimalFormat("0.00");

    public ReviewOrderAdapter(AppAllBuy app, ReviewOrderActivity activity, List<OrderReviewItemEntity> mList) {
        this.app = app;
        this.activity = activity;
        this.mList = mList;
        mInflater = LayoutInflater.from(app);
        mShippingTimeSpan = new TextAppearanceSpan(app, R.style.ShoppingCartShipping);
        mShippingNameSpan = new TextAppearanceSpan(app, R.style.ShoppingCartShipping);
    }

    public void setDataSet(List<OrderReviewItemEntity> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    /**
     * Besides returning the size, this sets isShowBottomDivider on the last entity, which bindView
     * reads to show the divider for the final row; a null or empty list gives 0 and flags nothing.
     */
    @Override
    public int getCount() {
        int size = 0;
        if (mList != null) {
            size = mList.size();
            if (size > 0) {
                OrderReviewItemEntity entity = mList.get(size - 1);
                entity.isShowBottomDivider = true;
            }
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout is inflated and its views looked up only for a new row; recycled rows
        // already carry the ViewHolder that bindView reads from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_review_order_item, parent, false);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        // A failure while binding, such as a price string that does not parse as a number, is
        // printed, and the row is still returned with whatever was bound before the failure.
        try {
            bindView(position, convertView, parent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public void bindView(int position, View convertView, ViewGroup parent) throws Exception {

        ViewHolder holder = (ViewHolder) convertView.getTag();
        OrderReviewItemEntity bean = mList.get(position);

        holder.name.setText(bean.title);
        if (bean.snapshotImage != null && bean.snapshotImage.enabled()) {
            PicassoCore.init(app, bean.snapshotImage.url, holder.picture);
        } else {
            holder.picture.setImageResource(R.drawable.ic_default_picture_bg);
        }

        // A recycled row still holds the previous item's SKU views, so they are cleared before one
        // "name: value" row is added per attribute.
        holder.skuView.removeAllViews();
        if (bean.skuAttributes != null && bean.skuAttributes.size() > 0) {
            for (SkuAttributeBean sku : bean.skuAttributes) {
                View skuView = mInflater.inflate(R.layout.adapter_shopping_cart_sku, holder.skuView, false);
                TextView skuName = (TextView) skuView.findViewById(R.id.name_TextView);
                skuName.setText(sku.getName() + ": ");
                TextView skuValue = (TextView) skuView.findViewById(R.id.value_TextView);
                skuValue.setText(sku.getValue());
                holder.skuView.addView(skuView);
            }
        }

        holder.count.setText("x" + bean.quantity);

        // With no delivery, the fee and arrival texts are blanked so a recycled row does not keep
        // another item's shipping.
        if (bean.delivery == null) {
            holder.shippingFee.setText("");
            holder.shippingTime.setText("");
        } else {

            DeliveryBean delivery = bean.delivery;
            // A fee of zero or less shows the free-shipping text; otherwise the per-unit fee is
            // multiplied by quantity, so a fee of 2.5 with quantity 3 shows the symbol followed by
            // "7.50".
            if (Double.valueOf(delivery.shippingFee) <= 0) {
                holder.shippingFee.setText(app.getString(R.string.free_shipping));
            } else {
                double totalShippingFee = Double.valueOf(delivery.shippingFee) * bean.quantity;
                holder.shippingFee.setText(app.getSymbol() + format.format(totalShippingFee));
            }

            // The day range is built once and used both as a format argument and to locate the
            // text to style: minDays 7 and maxDays 15 give "7-15", indexOf finds its first
            // position in the formatted string, and end is start + 4. The carrier name is located
            // the same way for the second span.
            String day = delivery.minDays + "-" + delivery.maxDays;
            String str = app.getString(R.string.arrives_in_var_via_var, day, delivery.typeName);
            SpannableStringBuilder style = new SpannableStringBuilder(str);
            int start = str.indexOf(day);
            int end = start + day.length();
            style.setSpan(mShippingTimeSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            start = str.indexOf(delivery.typeName);
            end = start + delivery.typeName.length();
            style.setSpan(mShippingNameSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.shippingTime.setText(style);

            // The entity is stored on the shipping view so that shippingClick can get it back
            // without knowing the row position.
            holder.shippingView.setTag(bean);
        }

        // The arrow and the click handler appear only when there are at least two modes to choose
        // from; otherwise the listener is removed so a recycled row stops reacting to taps.
        if (bean.deliveryModes != null && bean.deliveryModes.size() > 1) {
            holder.shippingArrow.setVisibility(View.VISIBLE);
            holder.shippingView.setOnClickListener(shippingClick);
        } else {
            holder.shippingArrow.setVisibility(View.GONE);
            holder.shippingView.setOnClickListener(null);
        }

        // A positive fsUnitPrice takes precedence; an empty or zero fsUnitPrice falls back to
        // finalPrice. Either string is shown as given, after the currency symbol.
        if (!StringUtil.isNull(bean.fsUnitPrice) && Double.valueOf(bean.fsUnitPrice) > 0) {
            holder.price.setText(app.getSymbol() + bean.fsUnitPrice);
        } else {
            holder.price.setText(app.getSymbol() + bean.finalPrice);
        }

        if (!StringUtil.isNull(bean.userRemark)) {
            holder.userRemark.setText(app.getString(R.string.message) + ": " + bean.userRemark);
            holder.userRemarkView.setVisibility(View.VISIBLE);
        } else {
            holder.userRemarkView.setVisibility(View.GONE);
        }

        if (bean.isShowBottomDivider) {
            holder.bottomDivider.setVisibility(View.VISIBLE);
        } else {
            holder.bottomDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Holds a row's child views, looked up once when the row is inflated, so that binding does not
     * search the view tree again.
     */
    public final class ViewHolder {
        public ImageView picture;
        public TextView name;
        public LinearLayout skuView;
        public TextView price;
        public TextView count;
        public View shippingView;
        public View shippingArrow;
        public TextView shippingFee;
        public TextView shippingTime;
        public TextView userRemark;
        public View userRemarkView;
        public View bottomDivider;

        public ViewHolder(View view) {
            picture = (ImageView) view.findViewById(R.id.picture_ImageView);
            name = (TextView) view.findViewById(R.id.name_TextView);
            skuView = (LinearLayout) view.findViewById(R.id.sku_LinearLayout);
            price = (TextView) view.findViewById(R.id.price_TextView);
            count = (TextView) view.findViewById(R.id.count_TextView);
            shippingView = view.findViewById(R.id.shipping_View);
            shippingArrow = view.findViewById(R.id.shippingArrow_ImageView);
            shippingFee = (TextView) view.findViewById(R.id.shippingFee_TextView);
            shippingTime = (TextView) view.findViewById(R.id.shippingTime_TextView);
            userRemark = (TextView) view.findViewById(R.id.userRemark_TextView);
            userRemarkView = view.findViewById(R.id.userRemark_View);
            bottomDivider = view.findViewById(R.id.bottomDivider_View);
        }
    }

    /**
     * Reads the entity from the tapped view's tag and returns early if the tag, the modes or the
     * current delivery is missing. Location is the item's index in mList, and Position is the
     * current delivery's index in its modes, which is -1 when no element equals it. The request
     * code routes the chosen result back to ReviewOrderActivity's onActivityResult.
     */
    public View.OnClickListener shippingClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getTag() == null) {
                return;
            }
            OrderReviewItemEntity item = (OrderReviewItemEntity) v.getTag();
            ArrayList<DeliveryBean> list = item.deliveryModes;
            if (list == null) {
                return;
            }
            DeliveryBean delivery = item.delivery;
            if (delivery == null) {
                return;
            }
            String title = activity.getCountryName();
            int location = mList.indexOf(item);
            int position = list.indexOf(delivery);

            Intent intent = new Intent();
            intent.setClass(activity, ShippingSelectActivity.class);
            intent.putExtra("Location", location);
            intent.putExtra("Position", position);
            intent.putParcelableArrayListExtra("List", list);
            intent.putExtra("Quantity", item.quantity);
            intent.putExtra("Title", title);
            activity.startActivityForResult(intent, ReviewOrderActivity.REQUEST_CODE_SHIPPING_SELECT);
            // The enter animation replaces the default transition, and 0 gives the current screen
            // no exit animation.
            activity.overridePendingTransition(R.anim.dialog_enter, 0);
        }
    };
}
