/*
 * Binds product rows from a database cursor into grid cards and lets the user add or remove each
 * product from a wishlist. bindView reads a ProductBean from the current cursor row, sizes the
 * picture to one grid column, and shows the price, discount and a low-stock hint; the low-stock
 * hint depends on the PromotionDetailBean passed to setData. Tapping a card's save area sends one
 * Volley POST through the app's request queue. savingOrNot and saveRelativeLayout hold the state
 * of that single in-flight request, and every response and error listener clears them when it
 * finishes. On success, the listener updates the tapped card if it still shows the same product
 * and writes the new wishlist flag through ProductHelper.
 */
package com.cyrotix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.ForceLoginActivity;
import com.cyrotix.android.R;
import com.cyrotix.bean.BasicMessage;
import com.cyrotix.bean.ProductBean;
import com.cyrotix.bean.PromotionDetailBean;
import com.cyrotix.bean.UserInfoBean;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.HttpMethod.HttpPostEntity;
import com.cyrotix.dao.ProductHelper;
import com.cyrotix.util.DispalayMetricsUtil;
import com.cyrotix.util.ResponseUtil;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;

import java.math.BigDecimal;

public class PromotionDetailAdapter extends CursorAdapter {
    /**
     * Request tags for the app's queue; saves are queued under TAG_REQUEST_CANCEL_1, so they can
     * be cancelled as a group by that tag.
     */
    public final String TAG = PromotionDetailAdapter.class.getName();
    public final String TAG_REQUEST_CANCEL_1 = TAG +"$1";
    public final String TAG_REQUEST_CANCEL_2 = TAG +"$2";
    private AppAllBuy app;
    private Activity activity;
    private LayoutInflater mLayoutInflater;
    private ProductHelper mDataHelper;
    /**
     * True while a save or remove request is pending; further taps are ignored until a listener
     * resets it.
     */
    private boolean savingOrNot = false;
    /**
     * The save area that was tapped for the pending request, so its listener can update the icon
     * and label; reset to null when the request finishes.
     */
    private RelativeLayout saveRelativeLayout;
    /**
     * Width in pixels of one grid column's picture, computed once in the constructor and used to
     * scale every snapshot's height.
     */
    private double pictureWidth;
    private PromotionDetailBean mBean;

    public PromotionDetailAdapter(AppAllBuy app, Activity context, ProductHelper dataHelper) {
        // Starts with no cursor and no auto-requery; rows only appear once a cursor is supplied to
        // the adapter later.
        super(context, null, false);
        this.app = app;
        this.activity = context;
        this.mDataHelper = dataHelper;
        mLayoutInflater = LayoutInflater.from(context);
        DispalayMetricsUtil util = new DispalayMetricsUtil();
        int displayWidth = util.getDisplayWidth(context);
        double padding = context.getResources().getDimension(R.dimen.staggered_item_margin);
        int num = context.getResources().getInteger(R.integer.grid_column_count);
        // Subtracts the margins on both sides and between the columns, then splits the rest
        // evenly, e.g. width 1080, margin 16, 2 columns: (1080 - 3*16) / 2 = 516.
        pictureWidth = (displayWidth - (num + 1) * padding) / num;
    }

    /**
     * Must be set before rows are bound for the "only N left" hint to appear, since bindView reads
     * mBean's type.
     */
    public void setData(PromotionDetailBean bean) {
        this.mBean = bean;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mLayoutInflater.inflate(R.layout.adapter_item_content, parent, false);
        PromotionDetailAdapter.ViewHolder viewHolder = new PromotionDetailAdapter.ViewHolder(view);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View convertView, Context context, Cursor cursor) {
        PromotionDetailAdapter.ViewHolder viewHolder = (PromotionDetailAdapter.ViewHolder)convertView.getTag();
        ProductBean bean = ProductBean.fromCursor(cursor);
        if(bean.snapshot != null && bean.snapshot.enabled()) {
            viewHolder.picture.setVisibility(View.VISIBLE);
            
            // Keeps the snapshot's aspect ratio at the column width, e.g. an 800x600 snapshot with
            // pictureWidth 516 gives 600*516/800 = 387 px.
            int height = (int)(bean.snapshot.height * pictureWidth/bean.snapshot.width);

            ViewGroup.LayoutParams params = viewHolder.picture.getLayoutParams();
            params.height = height;
            viewHolder.picture.setLayoutParams(params);
            
            Picasso.with(app).load(bean.snapshot.url).into(viewHolder.picture);
        } else {
            viewHolder.picture.setVisibility(View.GONE);
        }

        viewHolder.price.setText(app.getSymbol() + "" + bean.finalLowestPrice);
        // The row's bean is attached to the save area so the click listener knows which product,
        // and which wishlist state, belongs to the tapped card.
        viewHolder.saveRelativeLayout.setTag(bean);
        viewHolder.saveRelativeLayout.setOnClickListener(saveClickListener);
        // discount is a fraction held as a string; a zero value hides the badge (INVISIBLE keeps
        // its space in the layout) and removes the original price entirely.
        if(Double.valueOf(bean.discount) == 0) {
            viewHolder.discountLinearLayout.setVisibility(View.INVISIBLE);
            viewHolder.originPrice.setVisibility(View.GONE);
        } else {
            // Moves the decimal point two places and truncates, e.g. "0.35" becomes 35%, and
            // "0.355" becomes 35.5, shown as 35%.
            BigDecimal discount = BigDecimal.valueOf(Double.parseDouble(bean.discount)).movePointRight(2);
            viewHolder.discount.setText(discount.intValue() + "%");
            viewHolder.discountLinearLayout.setVisibility(View.VISIBLE);
            viewHolder.originPrice.setVisibility(View.VISIBLE);
            viewHolder.originPrice.setText(app.getSymbol() + "" + bean.originLowestPrice);
            // setFlags replaces all paint flags, so anti-aliasing is switched back on in the next
            // line after strike-through is applied.
            viewHolder.originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.originPrice.getPaint().setAntiAlias(true);
        }
        
        if(bean.extWishlist) {
            viewHolder.saveImageView.setImageResource(R.drawable.ic_collected_bg);
            viewHolder.saveTextView.setText(R.string.saved);
        } else {
            viewHolder.saveImageView.setImageResource(R.drawable.ic_collect_bg);
            viewHolder.saveTextView.setText(R.string.save);
        }
        
        // The stock hint shows only for promotion type 2 and quantities from 1 to 99, e.g. 5 shows
        // "only 5 left", while 0 or 150 hide it.
        if(mBean !=null && (mBean.type == 2) && bean.availableQuantity > 0 && bean.availableQuantity < 100) {
            viewHolder.left.setVisibility(View.VISIBLE);
            viewHolder.left.setText(app.getString(R.string.only_var_left, bean.availableQuantity));
        } else {
            viewHolder.left.setVisibility(View.GONE);
        }
    }

    @Override
    public ProductBean getItem(int position) {
        // Moves the adapter's shared cursor to the requested row before reading it, so the cursor
        // no longer stays where it was.
        mCursor.moveToPosition(position);
        ProductBean bean = ProductBean.fromCursor(mCursor);
        return bean;
    }
    
    /**
     * Sends the user to the login screen when there is no logged-in user. Otherwise it starts at
     * most one request at a time: a product already in the wishlist is removed, any other product
     * is saved.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {  
        @Override
        public void onClick(View v) {
            UserInfoBean userBean = UserInfoBean.getResource(app);
            if (userBean == null || !userBean.isLogined()) {
                Intent intent = new Intent(activity, ForceLoginActivity.class);
                activity.startActivity(intent);
                return;
            }
            
            if(!savingOrNot) {
                saveRelativeLayout = (RelativeLayout) v;
                savingOrNot = true;
                ProductBean bean = (ProductBean) v.getTag();
                if(bean.extWishlist) {
                    postRemove(bean);
                } else {
                    postSave(bean);
                }
            }
        }  
    };
    
    /**
     * Rows are recycled, so the remembered save area may now hold a different product by the time
     * a response arrives; this compares the string forms of the two product ids.
     */
    private boolean showsProduct(View v, ProductBean bean) {
        ProductBean shown = (ProductBean) v.getTag();
        return shown != null && String.valueOf(shown.productId).equals(String.valueOf(bean.productId));
    }

    /**
     * Posts the product id to the add-to-wishlist endpoint; SaveResponse or SaveError later clears
     * the in-flight state.
     */
    public void postSave(ProductBean bean) {
        HttpMethod method = new HttpMethod();
        HttpPostEntity entity = method.postAddToWishList(app, bean.productId);
        SaveResponse r = new SaveResponse(bean);
        SaveError e = new SaveError();
        GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(Request.Method.POST, entity.getUrl(), entity.getParams(),
                BasicMessage.class, r, e);
        app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
    }
        
    public class SaveResponse implements Listener<BasicMessage> {
        private ProductBean bean;
        public SaveResponse(ProductBean bean) {
            this.bean = bean;
        }

        /**
         * On success, the card is updated with an icon swap and a pop-in animation only if it
         * still shows this product, but the bean's flag is set and stored in every successful
         * case. A login-required reply opens the login screen instead. The finally block resets
         * the in-flight state whatever happens.
         */
        public void onResponse(BasicMessage response) {
            try {
                if (!response.isError() && saveRelativeLayout != null) {
                    if (showsProduct(saveRelativeLayout, bean)) {
                        ImageView imageView = (ImageView) saveRelativeLayout.findViewById(R.id.save_ImageView);
                        TextView textView = (TextView) saveRelativeLayout.findViewById(R.id.save_TextView);
                        imageView.setImageResource(R.drawable.ic_collected_bg);
                    
                        // Grows the icon from 0 to 120% around its centre over 500 ms; without
                        // fill-after, the icon returns to its normal size when the animation ends.
                        ScaleAnimation anim = new ScaleAnimation(0, 1.2f, 0, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        anim.setDuration(500);
                        imageView.startAnimation(anim);
                        textView.setText(R.string.saved);
                    }
                    bean.extWishlist = true;
                    mDataHelper.update(bean);
                } else if(ResponseUtil.needToLogin(activity, response)) {
                    if (activity != null) {
                        Intent intent = new Intent();
                        intent.setClass(activity, ForceLoginActivity.class);
                        activity.startActivity(intent);
                    }
                }
            } catch(NullPointerException e) {
                e.printStackTrace();
            } 
            finally {
                savingOrNot = false;
                saveRelativeLayout = null;
            }
        }
    }

    public class SaveError implements ErrorListener {
        /**
         * A network failure leaves the card unchanged and only re-enables the save area for
         * another tap.
         */
        public void onErrorResponse(VolleyError error) {
            savingOrNot = false;
            saveRelativeLayout = null;
        }
    }
    
    /**
     * The remove endpoint takes a JSON array string of ids, here holding just this product. The
     * request is queued under the class's toString() text rather than TAG_REQUEST_CANCEL_1.
     */
    public void postRemove(ProductBean bean) {
        JSONArray array = new JSONArray();
        array.put(bean.productId);
        HttpMethod method = new HttpMethod();
        HttpPostEntity entity = method.postRemoveWishList(app, array.toString());
        RemoveListener r = new RemoveListener(bean);
        RemovErrorListener e = new RemovErrorListener();
        GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(Request.Method.POST, entity.getUrl(), entity.getParams(),
                BasicMessage.class, r, e);
        app.addToRequestQueue(request, PromotionDetailAdapter.class.toString());
    }
    
    public class RemoveListener implements Listener<BasicMessage> {
        private ProductBean bean;
        public RemoveListener(ProductBean bean) {
            this.bean = bean;
        }

        @Override
        public void onResponse(BasicMessage response) {
            try {
                if (!response.isError() && saveRelativeLayout != null) {
                    if (showsProduct(saveRelativeLayout, bean)) {
                        ImageView imageView = (ImageView) saveRelativeLayout.findViewById(R.id.save_ImageView);
                        TextView textView = (TextView) saveRelativeLayout.findViewById(R.id.save_TextView);
                        imageView.setImageResource(R.drawable.ic_collect_bg);

                        ScaleAnimation anim = new ScaleAnimation(0, 1.2f, 0, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        anim.setDuration(500);
                        imageView.startAnimation(anim);
                        textView.setText(R.string.save);
                    }
                    bean.extWishlist = false;
                    mDataHelper.update(bean);
                }  else if(ResponseUtil.needToLogin(activity, response)) {
                    if (activity != null) {
                        Intent intent = new Intent();
                        intent.setClass(activity, ForceLoginActivity.class);
                        activity.startActivity(intent);
                    }
                }
            } catch(NullPointerException e) {
                e.printStackTrace();
            } finally {
                savingOrNot = false;
                saveRelativeLayout = null;
            }
        }
    }

    public class RemovErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Clears the in-flight state so the remove can be retried; the card keeps its saved
            // look.
            savingOrNot = false;
            saveRelativeLayout = null;
        }
    }
    
    /**
     * Looks up each row's views once per inflated view. The save icon and label are searched
     * inside the save area, using the same ids the response listeners look up on the remembered
     * layout.
     */
    public static final class ViewHolder {
        public ImageView picture;
        public TextView discount;
        public TextView price;
        public TextView originPrice;
        public RelativeLayout saveRelativeLayout;
        public ImageView saveImageView;
        public TextView saveTextView;
        public View discountLinearLayout;
        public TextView left;

        public ViewHolder(View view) {
            picture = (ImageView) view.findViewById(R.id.picture_ImageView);
            discountLinearLayout = (View) view.findViewById(R.id.discount_LinearLayout);
            discount = (TextView) view.findViewById(R.id.dicount_TextView);
            price = (TextView) view.findViewById(R.id.price_TextView);
            originPrice = (TextView) view.findViewById(R.id.originPrice_TextView);
            saveRelativeLayout = (RelativeLayout) view.findViewById(R.id.save_RelativeLayout);
            saveImageView = (ImageView) saveRelativeLayout.findViewById(R.id.save_ImageView);
            saveTextView = (TextView) saveRelativeLayout.findViewById(R.id.save_TextView);
            left = (TextView) view.findViewById(R.id.left_TextView);

        }
    }

}
