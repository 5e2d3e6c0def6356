/*
 * Lays out style tags in a three-column HeaderGridView with a fixed header, and shows which tags
 * are selected. The constructor works out one column's pixel width from the screen width and a
 * margin dimension, then adds the header view to the grid. getView sizes each picture to that
 * width, keeping the aspect ratio of the tag's image. Rows 0 to 11 show a bundled drawable by
 * position, and every later row shows a default background. Selection lives in a SparseArray keyed
 * by position, which callers reach through getSelectedArray; a row with an entry there shows its
 * check and arrow icons.
 */
package com.cyrotix.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.R;
import com.cyrotix.bean.TagBean;
import com.cyrotix.view.HeaderGridView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class StyleAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private ViewHolder viewHolder;
    private List<TagBean> tagList;
    /**
     * Kept as a double so the height ratio in getView is only truncated once, at the end.
     */
    private double pictureWidth;
    /**
     * Any non-null value under a row position marks that row as selected; the string itself is
     * never read here.
     */
    private SparseArray<String> selectedArray;
    /**
     * Indexed by row position, not by tag, so only the first 12 rows get a bundled picture.
     */
    private final int[] pictures = new int[] {R.drawable.ic_style_a, R.drawable.ic_style_b,
            R.drawable.ic_style_c, R.drawable.ic_style_d, R.drawable.ic_style_e,
            R.drawable.ic_style_f, R.drawable.ic_style_g, R.drawable.ic_style_h,
            R.drawable.ic_style_i, R.drawable.ic_style_j, R.drawable.ic_style_k,
            R.drawable.ic_style_l};

    private AppAllBuy app;

    public StyleAdapter(Activity activity, HeaderGridView headerGridView) {
        app = AppAllBuy.getResource();
        selectedArray = new SparseArray<String>();
        mLayoutInflater = LayoutInflater.from(activity);

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        double pictureMargin = activity.getResources().getDimension(R.dimen.style_item_margin);
        // Four margins share the width of three columns, e.g. 1080 px wide with a 12 px margin
        // gives (1080 - 48) / 3 = 344 px per picture.
        pictureWidth = (mDisplayMetrics.widthPixels - 4 * pictureMargin) / 3;

        View header = mLayoutInflater.inflate(R.layout.adapter_style_header, headerGridView, false);
        headerGridView.addHeaderView(header);

    }

    public void onChange(List<TagBean> tagList) {
        this.tagList = tagList;
        notifyDataSetChanged();
    }

    /**
     * Hands out the live array, not a copy, so changes made through it show on the next bind.
     */
    public SparseArray<String> getSelectedArray() {
        return selectedArray;
    }

    @Override
    public int getCount() {
        return tagList != null ? tagList.size() : 0;
    }

    @Override
    public TagBean getItem(int position) {
        return tagList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.adapter_style_item, parent, false);
            viewHolder.picture = (ImageView) convertView.findViewById(R.id.picture_ImageView);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title_TextView);
            viewHolder.selected = (ImageView) convertView.findViewById(R.id.selected_ImageView);
            viewHolder.arrow = (ImageView) convertView.findViewById(R.id.arrow_ImageView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final TagBean tagBean = tagList.get(position);

        if (tagBean.image != null) {
            // The tag's image only supplies the aspect ratio: a 400 x 600 image at 344 px wide
            // gives 600 * 344 / 400 = 516 px high.
            int pictureHeight = (int) (tagBean.image.height * pictureWidth / tagBean.image.width);
            ViewGroup.LayoutParams layoutParams = viewHolder.picture.getLayoutParams();
            layoutParams.height = pictureHeight;
            viewHolder.picture.setLayoutParams(layoutParams);
            if (position >= pictures.length) {
                // Cancelling first stops a pending Picasso load, started when this recycled view
                // held an earlier row, from replacing the default picture later.
                Picasso.with(app).cancelRequest(viewHolder.picture);
                viewHolder.picture.setImageResource(R.drawable.ic_default_picture_bg);
            } else {
                Picasso.with(app).load(pictures[position]).into(viewHolder.picture);
            }
        } else {
            Picasso.with(app).cancelRequest(viewHolder.picture);
            viewHolder.picture.setImageResource(R.drawable.ic_default_picture_bg);
        }

        viewHolder.title.setText(tagBean.name);

        // Both icons are set on every bind, so a recycled view never keeps the previous row's
        // selection state.
        if (selectedArray.get(position) != null) {
            viewHolder.selected.setVisibility(View.VISIBLE);
            viewHolder.arrow.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selected.setVisibility(View.GONE);
            viewHolder.arrow.setVisibility(View.GONE);
        }

        return convertView;
    }

    public static final class ViewHolder {
        public ImageView picture;
        public TextView title;
        public ImageView selected;
        public ImageView arrow;
    }

}
