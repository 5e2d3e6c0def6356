/*
 * Shows a store's category browser in a two-page ViewFlipper, where page 0 lists top-level
 * categories and page 1 lists the subcategories of a chosen one. Each view creation queues one GET
 * for the provider's categories. The response adds three fixed entries, named from string
 * resources, to the front of the list and gives it to the first adapter. Both adapters receive
 * this fragment: toSecondCategory moves to page 1, showCagetory passes a choice to the activity,
 * and tapping page 1's title slides back to page 0.
 */
package com.cyrotix.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyrotix.adapter.StoreFirstCategoryAdapter;
import com.cyrotix.adapter.StoreSecondCatetoryAdapter;
import com.cyrotix.bean.CagetoryBean;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.StoreCagetory;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class StoreRightFragment extends Fragment implements View.OnClickListener {

    public final String TAG = StoreRightFragment.class.getName();
    public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";

    public static final String EXTRA_PROVIDER_ID = "extra_provider_id";

    private StoreActivity actvity;
    private AppAllBuy app;
    private ViewFlipper mViewFlipper;
    private ListView firstListView;
    private TextView secondTextView;
    private ListView secondListView;

    private StoreFirstCategoryAdapter firstAdapter;
    private StoreSecondCatetoryAdapter secondAdapter;

    private List<CagetoryBean> cagetoryList;
    private String providerId;

    public static StoreRightFragment newInstance(StoreActivity activity,
            String providerId) {
        StoreRightFragment fragment = new StoreRightFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_PROVIDER_ID, providerId);
        fragment.setArguments(args);
        fragment.actvity = activity;
        return fragment;
    }

    private void parseArgument() {
        providerId = getArguments().getString(EXTRA_PROVIDER_ID);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed when the fragment was created without newInstance, so the field is still null.
        if (actvity == null) {
            actvity = (StoreActivity) getActivity();
        }
        app = AppAllBuy.getResource();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        parseArgument();
        View view = inflater.inflate(R.layout.fragment_store_right, container,
                false);
        bindView(view);

        // Fetched again on every view creation; nothing is kept between views.
        getCategoryList();

        return view;
    }

    public void bindView(View view) {
        mViewFlipper = (ViewFlipper) view.findViewById(R.id.viewflipper);
        firstListView = (ListView) view.findViewById(R.id.first_ListView);
        secondTextView = (TextView) view.findViewById(R.id.second_TextView);
        secondListView = (ListView) view.findViewById(R.id.second_ListView);

        firstAdapter = new StoreFirstCategoryAdapter(actvity, this);
        firstListView.setAdapter(firstAdapter);
        secondTextView.setOnClickListener(this);
    }

    public void getCategoryList() {
        HttpMethod httpMethod = new HttpMethod();
        HttpMethod.HttpGetEntity httpGetEntity = httpMethod
                .getCategoryListByProviderId(providerId);
        CagetoryResponse response = new CagetoryResponse();
        CagetoryError error = new CagetoryError();
        GsonRequest<CagetoryBean.Cagetory> request = new GsonRequest<CagetoryBean.Cagetory>(
                com.android.volley.Request.Method.GET,
                httpGetEntity.getUrl(), CagetoryBean.Cagetory.class,
                response, error);
        app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
    }

    /**
     * finally always runs, so even a null response or missing categories gives a list holding the
     * three fixed entries. They sit at positions 0, 1 and 2 with only a name set, so server
     * categories start at position 3. For example, two server categories give a five-entry list.
     */
    public class CagetoryResponse implements
            Response.Listener<CagetoryBean.Cagetory> {
        @Override
        public void onResponse(CagetoryBean.Cagetory response) {
            cagetoryList = null;
            try {
                cagetoryList = response.getHomeCategories();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                if (cagetoryList == null) {
                    cagetoryList = new ArrayList<CagetoryBean>();
                }
                CagetoryBean bean = new CagetoryBean();
                bean.name = app.getString(R.string.all_items);
                cagetoryList.add(0, bean);
                bean = new CagetoryBean();
                bean.name = app.getString(R.string.new_arrivals);
                cagetoryList.add(1, bean);
                bean = new CagetoryBean();
                bean.name = app.getString(R.string.super_deals);
                cagetoryList.add(2, bean);
                firstAdapter.onChange(cagetoryList);
            }
        }
    }

    /**
     * Errors change nothing, so after a failed request the first adapter never receives onChange.
     */
    public class CagetoryError implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
        }
    }

    public void showCagetory(StoreCagetory type, String categoryId, String title) {
        actvity.showCagetoryFragment(type, categoryId, title);
    }

    /**
     * position indexes cagetoryList, including the three fixed entries. The animations are set
     * first so the slide runs from the right. showNext is guarded by the displayed child, so a
     * second call while page 1 is already shown does not wrap the flipper back to page 0.
     */
    public void toSecondCategory(int position) {
        mViewFlipper.setInAnimation(actvity, R.anim.side_right_in);
        mViewFlipper.setOutAnimation(actvity, R.anim.side_left_out);
        if (mViewFlipper.getDisplayedChild() == 0) {
            mViewFlipper.showNext();
        }
        secondTextView.setText(cagetoryList.get(position).name);
        List<CagetoryBean> secondList = cagetoryList.get(position).subCategories;
        // Created on first use and reused for later categories.
        if (secondAdapter == null) {
            secondAdapter = new StoreSecondCatetoryAdapter(actvity, this);
            secondListView.setAdapter(secondAdapter);
        }
        secondAdapter.onChange(secondList);
    }

    /**
     * Uses the reverse animations to slide back from the subcategory page. The index check stops
     * showPrevious from wrapping to page 1 when page 0 is already shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.second_TextView:
            mViewFlipper.setInAnimation(actvity, R.anim.side_left_in);
            mViewFlipper.setOutAnimation(actvity, R.anim.side_right_out);
            if (mViewFlipper.getDisplayedChild() == 1) {
                mViewFlipper.showPrevious();
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the category request so its listener does not reach the adapter after the
        // fragment is destroyed.
        app.cancelPendingRequests(TAG_REQUEST_CANCEL_1);
    }
}
