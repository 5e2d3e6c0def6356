/*
 * Shows a list of second-level store categories as one text row each and turns a tap on a row into
 * a category switch. The list supplied through onChange feeds getCount and getView. getView tags
 * each name TextView with its row index, and onClick reads that tag back to find the tapped
 * CagetoryBean. On a tap, onClick sends an analytics event with the category's id and name, then
 * asks the owning StoreRightFragment to show that category.
 */
package com.cyrotix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrotix.android.R;
import com.cyrotix.android.StoreRightFragment;
import com.cyrotix.bean.CagetoryBean;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.common.StoreCagetory;

import java.util.List;

public class StoreSecondCatetoryAdapter extends BaseAdapter implements View.OnClickListener {

    private LayoutInflater mLayoutInflater;
    private StoreRightFragment fragment;
    private ViewHolder viewHolder;
    private List<CagetoryBean> cagetoryList;

    public StoreSecondCatetoryAdapter(Context contenxt, StoreRightFragment fragment) {
        mLayoutInflater = LayoutInflater.from(contenxt);
        this.fragment = fragment;
    }

    public void onChange(List<CagetoryBean> cagetoryList) {
        this.cagetoryList = cagetoryList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, which is the state until onChange is first called, counts as zero rows.
        return cagetoryList != null ? cagetoryList.size() : 0;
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
            convertView = mLayoutInflater.inflate(R.layout.adapter_item_second_category, parent,
                    false);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.name_TextView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CagetoryBean bean = cagetoryList.get(position);
        viewHolder.name.setText(bean.name);
        // The adapter is the listener for every row, so the row index must travel in the view's
        // tag. It is rewritten on each bind, so a recycled TextView reports the row it now shows,
        // not the one it was first inflated for.
        viewHolder.name.setOnClickListener(this);
        viewHolder.name.setTag(position);
        return convertView;
    }

    public static final class ViewHolder {
        public TextView name;
    }

    @Override
    public void onClick(View v) {
        // Unboxes the Integer tag set in getView; the current list must still hold that index when
        // the tap arrives.
        final int position = (Integer) v.getTag();
        PiwikCore piwikCore = new PiwikCore();
        piwikCore.eventStoreOnClickCategory(cagetoryList.get(position).id, cagetoryList.get(position).name);
        // The event is recorded before the fragment switches, and the category is always passed as
        // StoreCagetory.OTHER.
        fragment.showCagetory(StoreCagetory.OTHER,cagetoryList.get(position).id,cagetoryList.get(position).name);

    }

}
