/*
 * Backs a grid of up to five square picture slots for a rating form, with a null entry kept last
 * in the list that acts as the "add picture" button. addItem inserts a new path just before that
 * null entry, and getView shows either the add button or the picture with a delete button
 * depending on whether the entry is null. Tapping the add slot opens the picture picker for a
 * result, and the host activity feeds each chosen path back through addItem. Tapping delete
 * removes that entry by index and redraws the grid.
 */
package com.cyrotix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyrotix.android.PictureSelectActivity;
import com.cyrotix.android.R;
import com.cyrotix.view.DynamicImageButton;
import com.cyrotix.view.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class RatingAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private int widthAndHeight;
    private List<String> list;
    private ItemViewHolder itemViewHolder;
    private Activity activity;

    public RatingAdapter(Activity activity) {
        mLayoutInflater = LayoutInflater.from(activity);
        list = new ArrayList<String>();
        // the trailing null entry is the "add picture" slot
        list.add(null);
        
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        double padding = (double) activity.getResources().getDimension(R.dimen.staggered_item_margin);
        // The cast applies before dividing by 4: four square slots with five margins, e.g. 1080 -
        // 16*5 = 1000, then 1000 / 4 = 250 px per side.
        widthAndHeight = (int)(mDisplayMetrics.widthPixels - padding * 5) / 4;
        this.activity = activity;
    }

    /**
     * Inserts before the last element, which keeps the null add slot at the end; this relies on
     * that trailing entry being present.
     */
    public void addItem(String path) {
        int size = list.size();
        list.add(size -  1, path);
    }

    @Override
    public int getCount() {
        int size;
        if (list == null) {
            size = 0;
        } else {
            size = list.size();
            // Caps the grid at five slots: with five pictures plus the null slot the size is 6, so
            // the add slot falls outside the count and no further picture can be added.
            if(size >= 6) {
                size = 5;
            }
        }
        return size;
    }
    
    /**
     * Returns the live list, including the trailing null entry, not a copy.
     */
    public List<String> getDataSet() {
        return list;
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String path = list.get(position);
        return getItemView(position, convertView, parent, path);
    }

    public View getItemView(int position, View convertView, ViewGroup parent, String path) {
        if (convertView == null) {
            itemViewHolder = new ItemViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.adapter_rating_item, parent, false);
            itemViewHolder.add = (DynamicImageButton) convertView.findViewById(R.id.add_ImageView);
            itemViewHolder.picture = (DynamicImageView) convertView.findViewById(R.id.picture_ImageView);
            itemViewHolder.delete = (ImageView) convertView.findViewById(R.id.delete_ImageView);
            convertView.setTag(itemViewHolder);
        } else {
            itemViewHolder = (ItemViewHolder) convertView.getTag();
        }
        
        // Applied on every bind, because a recycled view must still have the square size computed
        // in the constructor.
        itemViewHolder.add.setWidthAndHeight(widthAndHeight, widthAndHeight);
        itemViewHolder.picture.setWidthAndHeight(widthAndHeight, widthAndHeight);
        
        if(path == null) {
            itemViewHolder.add.setVisibility(View.VISIBLE);
            itemViewHolder.picture.setVisibility(View.GONE);
            itemViewHolder.delete.setVisibility(View.GONE);
        } else {
            itemViewHolder.add.setVisibility(View.GONE);
            itemViewHolder.picture.setVisibility(View.VISIBLE);
            itemViewHolder.delete.setVisibility(View.VISIBLE);
            itemViewHolder.picture.setImageURI(Uri.parse(path));
        }
        // Both buttons carry the current position, refreshed on every bind, so the shared
        // listeners act on the entry the view now shows.
        itemViewHolder.add.setTag(position);
        itemViewHolder.add.setOnClickListener(addClickListener);
        itemViewHolder.delete.setTag(position);
        itemViewHolder.delete.setOnClickListener(deleteClickListener);
        return convertView;
    }

    public static final class ItemViewHolder {
        public DynamicImageButton add;
        public DynamicImageView picture;
        public ImageView delete;
    }
    
    public View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the null add slot opens the picker; the result returns to the activity's
            // onActivityResult with request code 3.
            Integer position = (Integer)v.getTag();
            String item = getItem(position);
            if(item == null) {
                Intent intent = new Intent();
                intent.setClass(activity, PictureSelectActivity.class);
                activity.startActivityForResult(intent, 3);
                activity.overridePendingTransition(R.anim.dialog_enter, 0);
            }
        }
    };
    
    public View.OnClickListener deleteClickListener = new View.OnClickListener() {
        private int position;
        @Override
        public void onClick(View v) {
            // position is an int, so list.remove picks the remove-by-index overload rather than
            // remove-by-value.
            position = (Integer) v.getTag();
            list.remove(position);
            notifyDataSetChanged();
        }
    };

}
