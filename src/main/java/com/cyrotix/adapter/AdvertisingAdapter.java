/*
 * Feeds a horizontal RecyclerView with AdvertisingBean rows, each showing a snapshot picture
 * loaded through PicassoCore (or a default drawable) and a title. The adapter keeps no selection
 * of its own: every bind asks MainContentAdapter2.getScrollToPosition which row to mark selected.
 * One shared click handler reads the row's position from the view tag, passes it and the bean to
 * the optional listener, then rebinds every row so the selection is redrawn.
 */
package com.cyrotix.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotix.android.R;
import com.cyrotix.bean.AdvertisingBean;
import com.cyrotix.common.PicassoCore;

import java.util.List;

/**
 * The home page's horizontal strip of advertisements. The one whose detail is shown (the home
 * adapter's scroll position) is drawn selected; tapping one tells the listener.
 */
public class AdvertisingAdapter extends RecyclerView.Adapter<AdvertisingAdapter.ViewHolder> {

    /**
     * Receives the tapped row's adapter position and its bean, before the strip is redrawn.
     */
    public static interface OnAdvertisingClickListener {
        public void onAdvertisingClick(int position, AdvertisingBean bean);
    }

    private Activity mActivity;
    /**
     * Read on every bind to decide which row is selected.
     */
    private MainContentAdapter2 mMainAdapter;
    /**
     * A null list gives an empty strip, because getItemCount then returns 0.
     */
    private List<AdvertisingBean> mList;
    private LayoutInflater mInflater;
    /**
     * May stay null; a tap then only redraws the strip.
     */
    private OnAdvertisingClickListener mListener;

    public AdvertisingAdapter(Activity activity, MainContentAdapter2 mainAdapter, List<AdvertisingBean> list) {
        mActivity = activity;
        mMainAdapter = mainAdapter;
        mList = list;
        mInflater = LayoutInflater.from(activity);
    }

    public void setListener(OnAdvertisingClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.adapter_advertising_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AdvertisingBean bean = mList.get(position);
        // The else branch sets the default picture explicitly, so a recycled row never keeps an
        // earlier ad's snapshot.
        if (bean.getSnapshotImage() != null && bean.getSnapshotImage().enabled()) {
            PicassoCore.init(mActivity, bean.getSnapshotImage().url, holder.picture);
        } else {
            holder.picture.setImageResource(R.drawable.ic_default_picture_bg);
        }
        holder.title.setText(bean.getTitle());
        // For example, if getScrollToPosition returns 2, only the row at position 2 is selected
        // and every other bound row is cleared.
        holder.itemView.setSelected(position == mMainAdapter.getScrollToPosition());
        // One listener serves all rows, so the position travels in the tag; it is rewritten on
        // each bind, so a recycled view reports its current position.
        holder.itemView.setTag(Integer.valueOf(position));
        holder.itemView.setOnClickListener(onItemClick);
    }

    private View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is always an Integer here, since onBindViewHolder sets it before it attaches
            // this listener.
            int position = (Integer) v.getTag();
            if (mListener != null) {
                mListener.onAdvertisingClick(position, mList.get(position));
            }
            // Redraws the selection, which follows the home adapter's scroll position.
            notifyDataSetChanged();
        }
    };

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView picture;
        public TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            // The child views are looked up once per inflated row and reused on every later bind.
            picture = (ImageView) itemView.findViewById(R.id.picture_ImageView);
            title = (TextView) itemView.findViewById(R.id.title_TextView);
        }
    }
}
