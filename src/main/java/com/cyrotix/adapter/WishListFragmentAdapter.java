/*
 * Binds wish-list products from a database Cursor into staggered grid cells and supports an edit
 * mode with per-item selection marks. The constructor computes one column's picture width from the
 * display width, the column count and the item margin. bindView turns the current cursor row into
 * a ProductBean and sizes the snapshot picture to that width at its own aspect ratio. It also
 * queries the WishListFragment for edit mode and the selected positions, then fills in price,
 * original price and discount. getItem reads a ProductBean from the adapter's cursor at a given
 * position.
 */
package com.cyrotix.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.R;
import com.cyrotix.android.WishListFragment;
import com.cyrotix.bean.ProductBean;
import com.cyrotix.util.DispalayMetricsUtil;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;

public class WishListFragmentAdapter extends CursorAdapter {

    private AppAllBuy app;
    private LayoutInflater mLayoutInflater;
    private double pictureWidth;
    private WishListFragment fragment;

    public WishListFragmentAdapter(AppAllBuy applicationContext, Activity activity,
                                   WishListFragment fragment) {
        // Starts with no cursor and with auto-requery off, so the grid shows no rows until a
        // cursor is supplied.
        super(activity, null, false);

        app = applicationContext;
        this.fragment = fragment;
        mLayoutInflater = LayoutInflater.from(activity);
        DispalayMetricsUtil util = new DispalayMetricsUtil();
        int displayWidth = util.getDisplayWidth(activity);
        double margin = activity.getResources().getDimension(R.dimen.staggered_item_margin);
        int columnCount = activity.getResources().getInteger(R.integer.grid_column_count);
        double totalColumn = margin * (1 + columnCount);

        // Column count plus one margins share the width, e.g. 1080 px, 8 px margin and 2 columns
        // give (1080 - 24) / 2 = 528 px.
        pictureWidth = (displayWidth - totalColumn) / columnCount;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mLayoutInflater.inflate(R.layout.adapter_item_wishlist, parent, false);
        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);
        return view;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        final ViewHolder viewHolder = new ViewHolder(view);
        final ProductBean productBean = ProductBean.fromCursor(cursor);

        // Without an enabled snapshot the picture is GONE, so the cell collapses to the text
        // parts.
        if (productBean.snapshot != null && productBean.snapshot.enabled()) {
            viewHolder.picture.setVisibility(View.VISIBLE);
            int pictureHeight =
                    (int) (productBean.snapshot.height * pictureWidth / productBean.snapshot.width);
            ViewGroup.LayoutParams layoutParams = viewHolder.picture.getLayoutParams();
            layoutParams.height = pictureHeight;
            viewHolder.picture.setLayoutParams(layoutParams);

            Picasso.with(app).load(productBean.snapshot.url).into(viewHolder.picture);
        } else {
            viewHolder.picture.setVisibility(View.GONE);
        }

        // Edit mode and selection belong to the fragment. The selected array is keyed by cursor
        // position, so marks follow row order, not product identity.
        if (fragment.getEditOrNot()) {
            viewHolder.status.setVisibility(View.VISIBLE);
            SparseArray<String> selectedArray = fragment.getSelectedArray();
            if (selectedArray.get(cursor.getPosition()) != null) {
                viewHolder.status.setImageResource(R.drawable.btn_wishlist_sel);
            } else {
                viewHolder.status.setImageResource(R.drawable.btn_wishlist_nor);
            }
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so cells keep the same layout in
            // and out of edit mode.
            viewHolder.status.setVisibility(View.INVISIBLE);
        }

        viewHolder.price.setText(app.getSymbol() + productBean.finalLowestPrice);
        viewHolder.originPrice.setText(app.getSymbol() + productBean.originLowestPrice);

        // This is a plain string match, so only exactly "0.00" hides the discount; a value such as
        // "0" takes the other branch and shows "0%".
        if (productBean.discount.equals("0.00")) {
            viewHolder.discountLinearLayout.setVisibility(View.INVISIBLE);
            viewHolder.originPrice.setVisibility(View.GONE);
        } else {
            // Treats the discount as a fraction: "0.25" becomes 25.00 after moving the point two
            // places, shown as "25%"; any further decimals are dropped by intValue.
            BigDecimal discount = BigDecimal.valueOf(Double.parseDouble(productBean.discount)).movePointRight(2);
            viewHolder.discount.setText(discount.intValue() + "%");
            viewHolder.discountLinearLayout.setVisibility(View.VISIBLE);
            viewHolder.originPrice.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public ProductBean getItem(int position) {
        // Moves the adapter's shared cursor, so callers must not rely on its earlier position
        // afterwards.
        mCursor.moveToPosition(position);
        return ProductBean.fromCursor(mCursor);
    }

    public static final class ViewHolder {

        public ImageView picture;
        public View discountLinearLayout;
        public TextView discount;
        public TextView price;
        public TextView originPrice;
        public ImageView status;

        public ViewHolder(View view) {
            picture = (ImageView) view.findViewById(R.id.picture_ImageView);
            discountLinearLayout = view.findViewById(R.id.discount_LinearLayout);
            discount = (TextView) view.findViewById(R.id.dicount_TextView);
            price = (TextView) view.findViewById(R.id.price_TextView);
            originPrice = (TextView) view.findViewById(R.id.originPrice_TextView);
            status = (ImageView) view.findViewById(R.id.status_ImageView);
        }
    }
}
