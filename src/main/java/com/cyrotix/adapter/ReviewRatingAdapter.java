/*
 * Lists product review comments, each row showing the reviewer, a star rating, the comment date,
 * title, text and up to five thumbnails. setCommentList replaces the data and refreshes the list.
 * For each row, getView clears the text fields of a recycled row and then bindView fills it; any
 * exception is caught, so one bad comment does not stop the list. Each visible thumbnail is tagged
 * with the large image URL at the same index. The adapter itself is the click listener: onClick
 * reveals the overlay view given to the constructor and loads that URL into the overlay's image.
 */
package com.cyrotix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.R;
import com.cyrotix.bean.CommentBean;
import com.cyrotix.common.PicassoCore;
import com.cyrotix.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReviewRatingAdapter extends BaseAdapter implements View.OnClickListener {

    private AppAllBuy app;
    private List<CommentBean.DataItem> commentList;
    private LayoutInflater mLayoutInflater;
    /**
     * Renders the comment time as year, month and day, using the device's default locale and time
     * zone.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Overlay view outside the list that must contain reviewPicture_ImageView; onClick makes it
     * visible when a thumbnail is tapped.
     */
    private View reviewPicure;

    public ReviewRatingAdapter(AppAllBuy app, View reviewPicure) {
        mLayoutInflater = LayoutInflater.from(app);
        this.app = app;
        this.reviewPicure = reviewPicure;
    }

    public void setCommentList(List<CommentBean.DataItem> commentList) {
        this.commentList = commentList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before the first setCommentList call, commentList is null and the list shows no rows.
        return commentList == null ? 0 : commentList.size();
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
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.adapter_review_rating_item, parent, false);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        ViewHolder rowHolder = (ViewHolder) convertView.getTag();
        // Rating, time, title and content are reset because the row may be recycled; without this,
        // a failure in bindView would leave the previous comment's values showing.
        rowHolder.ratingBar.setRating(0);
        rowHolder.time.setText("");
        rowHolder.title.setText("");
        rowHolder.content.setText("");
        // Parse errors and missing large images end up here, and the row is returned partly bound,
        // with its unbound text left blank and its thumbnails hidden.
        try {
            bindView(position, convertView, parent);
        } catch (Exception e) {
            e.printStackTrace();
            rowHolder.pictureLinearLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void bindView(int position, View convertView, ViewGroup parent) throws Exception {

        ViewHolder holder = (ViewHolder) convertView.getTag();
        CommentBean.DataItem item = commentList.get(position);
        // Each DataItem wraps the CommentBean whose fields are displayed.
        CommentBean bean = item.comment;

        holder.name.setText(app.getString(R.string.by) + " " + bean.userName);
        // An empty score shows five stars; otherwise the string is parsed as a float and passed as
        // is, so "4.5" sets a rating of 4.5.
        if (StringUtil.isNull(bean.overallScore)) {
            holder.ratingBar.setRating(5);
        } else {
            float rate = Float.valueOf(bean.overallScore);
            holder.ratingBar.setRating(rate);
        }
        // commentTime is read as milliseconds since the epoch before being formatted.
        Date date = new Date(Long.valueOf(bean.commentTime));
        String strTime = format.format(date);
        holder.time.setText(strTime);
        holder.title.setText(bean.title);
        holder.content.setText(bean.overall);

        if (bean.smallImages == null || bean.smallImages.size() == 0) {
            holder.pictureLinearLayout.setVisibility(View.GONE);
        } else {
            holder.pictureLinearLayout.setVisibility(View.VISIBLE);
            // The branch is chosen by thumbnail count. Counts 1 to 4 show exactly that many slots,
            // and any count of 5 or more shows the first five and ignores the rest. For 3, first
            // to third are shown and forth and fifth are set INVISIBLE rather than GONE, which
            // keeps their space so the visible thumbnails stay in the same positions in every row.
            int size = bean.smallImages.size();
            if (size == 1) {
                holder.first.setVisibility(View.VISIBLE);
                holder.second.setVisibility(View.INVISIBLE);
                holder.third.setVisibility(View.INVISIBLE);
                holder.forth.setVisibility(View.INVISIBLE);
                holder.fifth.setVisibility(View.INVISIBLE);
                // The tag carries the large image URL for onClick, so bigImages needs at least as
                // many entries as there are visible thumbnails.
                holder.first.setTag(bean.bigImages.get(0).url);
                holder.first.setOnClickListener(this);
                PicassoCore.init(app, bean.smallImages.get(0).url, holder.first);
            } else if (size == 2) {
                holder.first.setVisibility(View.VISIBLE);
                holder.second.setVisibility(View.VISIBLE);
                holder.third.setVisibility(View.INVISIBLE);
                holder.forth.setVisibility(View.INVISIBLE);
                holder.fifth.setVisibility(View.INVISIBLE);
                holder.first.setTag(bean.bigImages.get(0).url);
                holder.first.setOnClickListener(this);
                holder.second.setTag(bean.bigImages.get(1).url);
                holder.second.setOnClickListener(this);
                PicassoCore.init(app, bean.smallImages.get(0).url, holder.first);
                PicassoCore.init(app, bean.smallImages.get(1).url, holder.second);
            } else if (size == 3) {
                holder.first.setVisibility(View.VISIBLE);
                holder.second.setVisibility(View.VISIBLE);
                holder.third.setVisibility(View.VISIBLE);
                holder.forth.setVisibility(View.INVISIBLE);
                holder.fifth.setVisibility(View.INVISIBLE);
                holder.first.setTag(bean.bigImages.get(0).url);
                holder.first.setOnClickListener(this);
                holder.second.setTag(bean.bigImages.get(1).url);
                holder.second.setOnClickListener(this);
                holder.third.setTag(bean.bigImages.get(2).url);
                holder.third.setOnClickListener(this);
                PicassoCore.init(app, bean.smallImages.get(0).url, holder.first);
                PicassoCore.init(app, bean.smallImages.get(1).url, holder.second);
                PicassoCore.init(app, bean.smallImages.get(2).url, holder.third);
            } else if (size == 4) {
                holder.first.setVisibility(View.VISIBLE);
                holder.second.setVisibility(View.VISIBLE);
                holder.third.setVisibility(View.VISIBLE);
                holder.forth.setVisibility(View.VISIBLE);
                holder.fifth.setVisibility(View.INVISIBLE);
                holder.first.setTag(bean.bigImages.get(0).url);
                holder.first.setOnClickListener(this);
                holder.second.setTag(bean.bigImages.get(1).url);
                holder.second.setOnClickListener(this);
                holder.third.setTag(bean.bigImages.get(2).url);
                holder.third.setOnClickListener(this);
                holder.forth.setTag(bean.bigImages.get(3).url);
                holder.forth.setOnClickListener(this);
                PicassoCore.init(app, bean.smallImages.get(0).url, holder.first);
                PicassoCore.init(app, bean.smallImages.get(1).url, holder.second);
                PicassoCore.init(app, bean.smallImages.get(2).url, holder.third);
                PicassoCore.init(app, bean.smallImages.get(3).url, holder.forth);
            } else {
                holder.first.setVisibility(View.VISIBLE);
                holder.second.setVisibility(View.VISIBLE);
                holder.third.setVisibility(View.VISIBLE);
                holder.forth.setVisibility(View.VISIBLE);
                holder.fifth.setVisibility(View.VISIBLE);
                holder.first.setTag(bean.bigImages.get(0).url);
                holder.first.setOnClickListener(this);
                holder.second.setTag(bean.bigImages.get(1).url);
                holder.second.setOnClickListener(this);
                holder.third.setTag(bean.bigImages.get(2).url);
                holder.third.setOnClickListener(this);
                holder.forth.setTag(bean.bigImages.get(3).url);
                holder.forth.setOnClickListener(this);
                holder.fifth.setTag(bean.bigImages.get(4).url);
                holder.fifth.setOnClickListener(this);
                PicassoCore.init(app, bean.smallImages.get(0).url, holder.first);
                PicassoCore.init(app, bean.smallImages.get(1).url, holder.second);
                PicassoCore.init(app, bean.smallImages.get(2).url, holder.third);
                PicassoCore.init(app, bean.smallImages.get(3).url, holder.forth);
                PicassoCore.init(app, bean.smallImages.get(4).url, holder.fifth);
            }
        }
    }

    /**
     * The five ImageViews are the thumbnail slots that bindView fills from left to right.
     */
    public final class ViewHolder {
        public TextView name;
        public RatingBar ratingBar;
        public TextView time;
        public TextView title;
        public TextView content;
        public View pictureLinearLayout;
        public ImageView first;
        public ImageView second;
        public ImageView third;
        public ImageView forth;
        public ImageView fifth;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.name_TextView);
            ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
            time = (TextView) view.findViewById(R.id.time_TextView);
            title = (TextView) view.findViewById(R.id.title_TextView);
            content = (TextView) view.findViewById(R.id.content_TextView);
            pictureLinearLayout = view.findViewById(R.id.picture_LinearLayout);
            first = (ImageView) view.findViewById(R.id.first_ImageView);
            second = (ImageView) view.findViewById(R.id.second_ImageView);
            third = (ImageView) view.findViewById(R.id.third_ImageView);
            forth = (ImageView) view.findViewById(R.id.forth_ImageView);
            fifth = (ImageView) view.findViewById(R.id.fifth_ImageView);
        }
    }

    /**
     * Shared by every tagged thumbnail: the view's tag is the large image URL. The overlay is made
     * visible first, and then that image is loaded into it.
     */
    @Override
    public void onClick(View v) {
        reviewPicure.setVisibility(View.VISIBLE);
        ImageView imageView = (ImageView) reviewPicure.findViewById(R.id.reviewPicture_ImageView);
        String url = (String) v.getTag();
        PicassoCore.init(app, url, imageView);
    }
}
