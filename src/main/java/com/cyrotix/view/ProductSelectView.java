/*
 * Shows a slide-up panel for picking a product's SKU attribute values and a quantity, then posts
 * the chosen SKU to the shopping cart. setData resets state and bindDragPanel builds one row of
 * value views per attribute group. Each tap on a value runs statusSkuTextView to deselect or
 * disable the other values, then isSubmitReday. isSubmitReday packs the selection into a
 * JSONObject stored as the submit button's tag, and findProductBySku matches that tag to a SKU,
 * which sets skuBean and the shown price. Quantity edits re-run isCountEnable through the
 * TextWatcher, and submit sends a Volley POST whose callbacks clear the in-flight flag and notify
 * the ICompleted listener.
 */
package com.cyrotix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.R;
import com.cyrotix.bean.BasicMessage;
import com.cyrotix.bean.ProductDeatilBean;
import com.cyrotix.bean.SkuBean;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.PicassoCore;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.util.DensityUtil;
import com.cyrotix.util.StringUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own panel buttons and as the text watcher of the quantity
 * field.
 */
public class ProductSelectView extends LinearLayout implements View.OnClickListener, TextWatcher {

    private View topView;
    private TextView priceTextView;

    private Button submitButton;
    private ImageButton cancelImageButton;
    private EditText inputEditText;
    private Button minusButton;
    private Button plusButton;
    /**
     * Both animations are created once in init and reused on every show and hide.
     */
    private TranslateAnimation mShowAnimation;
    private TranslateAnimation mHideAnimation;
    private Context context;
    private AppAllBuy app;
    /**
     * The SKU resolved from the current selection; it stays null until every attribute group has a
     * chosen value that matches a SKU, and isCountEnable and addToShoppingCart both rely on it.
     */
    private SkuBean skuBean;
    /**
     * Number of attribute groups built by bindDragPanel; a selection counts as complete only when
     * the number of selected value views equals it.
     */
    private int skuAttributteCount;
    private ProductDeatilBean product;
    /**
     * Every value view from all groups in build order; each carries its group key in tag_parent
     * and its value in tag_self.
     */
    private List<TextView> skuTextViewList;
    /**
     * True while an add-to-cart request is in flight; set by postAddShoppingCart and cleared by
     * both CartError and CartResponse, so a second tap cannot post twice.
     */
    private boolean requestingOrNot = false;
    private ICompleted listener;

    public ProductSelectView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ProductSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    @SuppressLint("NewApi")
    public ProductSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        app = AppAllBuy.getResource();
        // Clears any earlier children so the panel holds exactly one inflated layout; inflating
        // with attachToRoot false and then calling addView attaches it once.
        removeAllViews();
        View view = LayoutInflater.from(context).inflate(R.layout.view_product_select, this, false);
        addView(view);
        topView = view.findViewById(R.id.top_View);
        cancelImageButton = (ImageButton) view.findViewById(R.id.cancel_ImageButton);
        inputEditText = (EditText) view.findViewById(R.id.input_EditText);
        submitButton = (Button) view.findViewById(R.id.submit_Button);
        minusButton = (Button) view.findViewById(R.id.minus_Button);
        plusButton = (Button) view.findViewById(R.id.plus_Button);

        topView.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        cancelImageButton.setOnClickListener(this);
        inputEditText.addTextChangedListener(this);
        submitButton.setOnClickListener(this);

        // Slides the panel up from one panel-height below its resting place to its resting place
        // over 200 ms.
        mShowAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        mShowAnimation.setDuration(200);
        mShowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The top area, which closes the panel when tapped, appears only once the slide-in
                // has finished.
                topView.setVisibility(View.VISIBLE);
            }
        });
        // The reverse move: from the resting place down by one panel-height.
        mHideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        mHideAnimation.setDuration(200);
        mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel is set to GONE only after the slide-out ends, so it stays on screen
                // while it moves.
                ProductSelectView.this.setVisibility(View.GONE);

            }
        });

    }

    public void showContent() {
        setVisibility(View.VISIBLE);
        startAnimation(mShowAnimation);
    }

    public void hideConetnt() {
        // The top area is hidden before the slide-out starts, so it cannot be tapped during the
        // animation.
        topView.setVisibility(View.INVISIBLE);
        startAnimation(mHideAnimation);

    }

    public void setData(ProductDeatilBean product) throws Exception {
        // State is reset before the quantity text changes. setText fires onTextChanged, and
        // because skuBean is already null, isCountEnable returns false at that check without
        // reading the previous product.
        skuAttributteCount = 0;
        skuBean = null;
        requestingOrNot = false;
        inputEditText.setText("1");
        submitButton.setTag(null);
        this.product = product;
        bindDragPanel();
    }


    /**
     * Fills the image, title and price range. It then adds one row per attribute key, each holding
     * a value view for every option under that key. Does nothing when product is null.
     */
    private void bindDragPanel() throws JSONException {
        if (null != product) {
            ImageView pictureImageView = (ImageView) findViewById(R.id.picture_ImageView);
            if (product.snapshot != null && product.snapshot.enabled()) {
                PicassoCore.init(app, product.snapshot.url, pictureImageView);
            }

            TextView textView = (TextView) findViewById(R.id.name_TextView);
            textView.setText(product.title);

            priceTextView = (TextView) findViewById(R.id.price_TextView);
            // For example, with symbol $ and prices 10 and 20 the text reads $10-20; equal prices
            // show only $10.
            priceTextView.setText(new StringBuilder(String.valueOf(app.getSymbol())).append(product.finalLowestPrice).toString());
            if (!product.finalLowestPrice.equals(product.finalHighestPrice)) {
                priceTextView.append("-" + product.finalHighestPrice);
            }
            LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) findViewById(R.id.sku_LinearLayout);
            layout.removeAllViews();
            skuTextViewList = new ArrayList<TextView>();
            Map<String, List<String>> skuAttributtes = product.skuAttributtes;
            // With no attribute groups no value can be tapped, so submit state is decided here.
            // skuAttributteCount stays 0, which lets isSubmitReday use the single-SKU path when
            // exactly one SKU exists.
            if (skuAttributtes == null || skuAttributtes.size() == 0) {
                submitButton.setEnabled(isSubmitReday());
                return;
            }
            // One params object with a 5 dp margin on every side, converted to pixels, is shared
            // by all value views.
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            int margin = DensityUtil.dip2px(app, 5);
            params.leftMargin = margin;
            params.rightMargin = margin;
            params.topMargin = margin;
            params.bottomMargin = margin;

            for (String key : skuAttributtes.keySet()) {
                View view = mLayoutInflater.inflate(R.layout.view_sku_name, layout, false);
                TextView name = (TextView) view.findViewById(R.id.name_TextView);
                name.setText(key);
                List<String> array = skuAttributtes.get(key);
                FlowLayout value = (FlowLayout) view.findViewById(R.id.flowLayout);
                for (int j = 0; j < array.size(); j++) {
                    // The row layout is passed only to build layout params; the view is added to
                    // the group's FlowLayout.
                    TextView child = (TextView) mLayoutInflater.inflate(R.layout.view_sku_value, layout, false);
                    child.setText(array.get(j));
                    child.setTag(R.id.tag_parent, key);
                    child.setTag(R.id.tag_self, array.get(j));
                    child.setOnClickListener(skuTextViewListener);
                    child.setLayoutParams(params);
                    skuTextViewList.add(child);
                    value.addView(child);
                }
                layout.addView(view);
                // Counted once per key, after all of that key's values are added.
                skuAttributteCount++;
            }
        }
    }

    /**
     * After a value view is tapped, updates every other value view. Those in the same group are
     * deselected, so each group holds at most one choice. When selecting, a value in another group
     * stays enabled only if some SKU has both it and the tapped value; otherwise it is deselected
     * and disabled. For example, if no SKU is Red and XL, tapping Red disables XL. When
     * deselecting, values with no such SKU are deselected and re-enabled, and the rest keep their
     * state.
     */
    private void statusSkuTextView(TextView button, boolean selected) throws JSONException {
        if (selected) {
            for (int i = 0; i < skuTextViewList.size(); i++) {
                if (skuTextViewList.get(i) != button) {
                    if (skuTextViewList.get(i).getTag(R.id.tag_parent) != button.getTag(R.id.tag_parent)) {
                        boolean isExist = false;
                        // Stops at the first SKU holding both pairs; one match is enough.
                        for (int j = 0; j < product.skus.size(); j++) {
                            Map<String, String> skus = product.skus.get(j).skuAttributes;
                            String name1 = ((String) button.getTag(R.id.tag_parent));
                            String value1 = ((String) button.getTag(R.id.tag_self));

                            String name2 = ((String) skuTextViewList.get(i).getTag(R.id.tag_parent));
                            String value2 = ((String) skuTextViewList.get(i).getTag(R.id.tag_self));
                            if (skus.containsKey(name1) && skus.containsKey(name2)) {
                                if (skus.get(name1) != null && skus.get(name2) != null) {
                                    if (skus.get(name1).equals(value1) && skus.get(name2).equals(value2)) {
                                        skuTextViewList.get(i).setEnabled(true);
                                        isExist = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (!isExist) {
                            skuTextViewList.get(i).setSelected(false);
                            skuTextViewList.get(i).setEnabled(false);
                        }

                    } else {
                        skuTextViewList.get(i).setSelected(false);
                    }
                }
            }
        } else {
            for (int i = 0; i < skuTextViewList.size(); i++) {
                if (skuTextViewList.get(i) != button) {
                    if (skuTextViewList.get(i).getTag(R.id.tag_parent) != button.getTag(R.id.tag_parent)) {
                        boolean isExist = false;
                        for (int j = 0; j < product.skus.size(); j++) {
                            Map<String, String> skus = product.skus.get(j).skuAttributes;
                            String name1 = ((String) button.getTag(R.id.tag_parent));
                            String value1 = ((String) button.getTag(R.id.tag_self));

                            String name2 = ((String) skuTextViewList.get(i).getTag(R.id.tag_parent));
                            String value2 = ((String) skuTextViewList.get(i).getTag(R.id.tag_self));
                            if (skus.containsKey(name1) && skus.containsKey(name2)) {
                                if (skus.get(name1) != null && skus.get(name2) != null) {
                                    if (skus.get(name1).equals(value1) && skus.get(name2).equals(value2)) {
                                        isExist = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (!isExist) {
                            skuTextViewList.get(i).setSelected(false);
                            skuTextViewList.get(i).setEnabled(true);
                        }

                    } else {
                        skuTextViewList.get(i).setSelected(false);
                    }
                }
            }
        }

    }

    /**
     * Returns whether submit may be enabled: quantity above 0, product status 1 with stock, and at
     * least one SKU. It then needs either a lone SKU with no attribute groups or a full selection
     * that passes isCountEnable. As a side effect it sets skuBean, the submit tag and the price
     * text.
     */
    private boolean isSubmitReday() throws JSONException {
        boolean flag = true;
        JSONObject flag_ = null;
        String count = inputEditText.getText().toString().trim();
        if (count.equals("") || Long.valueOf(count) <= 0) {
            flag = false;
        }
        if (flag) {
            if (product.productStatus != 1 || product.availableQuantity <= 0) {
                flag = false;
            }
        }
        if (flag) {
            if (flag) {
                if (product.skus == null || product.skus.size() == 0) {
                    flag = false;
                }
            }
            if (flag) {
                int size = product.skus.size();
                // With one SKU and no groups there is nothing to select, so that SKU is taken
                // directly.
                if (size == 1 && skuAttributteCount == 0) {
                    skuBean = product.skus.get(0);
                } else {
                    int count1 = 0;
                    flag_ = new JSONObject();
                    for (int i = 0; i < skuTextViewList.size(); i++) {
                        if (skuTextViewList.get(i).isSelected()) {
                            count1++;
                            String name = ((String) skuTextViewList.get(i).getTag(R.id.tag_parent));
                            String value = ((String) skuTextViewList.get(i).getTag(R.id.tag_self));
                            // Builds the selection as group key to chosen value, e.g.
                            // {"Color":"Red","Size":"M"}.
                            flag_.put(name, value);
                        }
                    }
                    // Because each group allows one choice, an equal count means every group has a
                    // value.
                    if (count1 == skuAttributteCount) {
                        // The tag passes the selection to findProductBySku, which reads it back
                        // from the button.
                        submitButton.setTag(flag_);
                        skuBean = findProductBySku();
                        if (skuBean != null) {
                            priceTextView.setText(new StringBuilder(String.valueOf(app.getSymbol())).append(skuBean.finalPrice).toString());
                        }
                        if (flag) {
                            // The quantity is checked against the SKU just resolved, including its
                            // own stock.
                            flag = isCountEnable();
                        }
                    } else {
                        // On an incomplete selection the price goes back to the product's range,
                        // and the resolved SKU and tag are cleared.
                        priceTextView.setText(new StringBuilder(String.valueOf(app.getSymbol())).append(product.finalLowestPrice).toString());
                        if (!product.finalLowestPrice.equals(product.finalHighestPrice)) {
                            priceTextView.append("-" + product.finalHighestPrice);
                        }
                        skuBean = null;
                        submitButton.setTag(null);
                        flag = false;
                    }
                }

            }
        }
        return flag;
    }

    public void addToShoppingCart() throws JSONException {

        // Does nothing when no SKU has been resolved.
        if (skuBean != null) {
            postAddShoppingCart(skuBean);
        }
    }

    public void postAddShoppingCart(SkuBean sku) {
        // Ignores taps while a request is pending. The button shows a submitting label until a
        // callback restores it.
        if (!requestingOrNot) {
            requestingOrNot = true;
            submitButton.setText(R.string.submitting_suspension);
            PiwikCore piwik = new PiwikCore();
            piwik.eventProductDetailOnClickSubmit(product.id, sku.id);

            HttpMethod method = new HttpMethod();
            // Sends the SKU id and the raw quantity text from the field.
            HttpMethod.HttpPostEntity entity = method.postAddToShoppingCart(sku.id, inputEditText.getText().toString());
            CartResponse r = new CartResponse();
            CartError e = new CartError();
            GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(Request.Method.POST, entity.getUrl(), entity.getParams(), BasicMessage.class, r, e);
            // The request is queued under this class's name as its tag.
            app.addToRequestQueue(request, ProductSelectView.class.toString());
        }
    }

    /**
     * For each SKU, counts the attributes whose value equals the selection held in the submit tag,
     * and returns the first SKU whose count equals skuAttributteCount. For example, with Color=Red
     * and Size=M selected across 2 groups, {Color:Red,Size:M} scores 2 and is returned, while
     * {Color:Red,Size:L} scores 1. Returns null when there is no tag or no SKU matches.
     */
    public SkuBean findProductBySku() throws JSONException {
        if (submitButton.getTag() != null) {
            JSONObject selectJson = (JSONObject) submitButton.getTag();
            TreeMap<String, String> selectMap = jsonToTreeMap(selectJson);
            int size = product.skus.size();
            for (int i = 0; i < size; i++) {
                int skuRow = 0;
                Map<String, String> skus = product.skus.get(i).skuAttributes;
                TreeMap<String, String> skuMap = hashToTreeMap(skus);
                Iterator<String> iterator = skuMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (selectMap.containsKey(key)) {
                        if (selectMap.get(key) != null) {
                            if (selectMap.get(key).equals(skuMap.get(key))) {
                                skuRow++;
                            }
                        }
                    }
                }
                if (skuRow == skuAttributteCount) {
                    return product.skus.get(i);
                }
            }
        }
        return null;
    }

    // 将 JSONObject 转换为 TreeMap
    public TreeMap<String, String> jsonToTreeMap(JSONObject object) throws JSONException {
        // Keys arrive in the JSONObject's own order; the TreeMap holds them in natural String
        // order.
        Iterator<?> iterator = object.keys();
        TreeMap<String, String> map = new TreeMap<String, String>();
        String key = null;
        String value = null;
        while (iterator.hasNext()) {
            key = (String) iterator.next();
            value = object.getString(key);
            map.put(key, value);
        }
        Object[] keys = map.keySet().toArray();
        Arrays.sort(keys);
        return map;
    }

    // 将 Hash 转换为 TreeMap
    public TreeMap<String, String> hashToTreeMap(Map<String, String> hash) {
        // Same copy as jsonToTreeMap, but from a plain Map.
        Iterator<?> iterator = hash.keySet().iterator();
        TreeMap<String, String> map = new TreeMap<String, String>();
        String key = null;
        String value = null;
        while (iterator.hasNext()) {
            key = (String) iterator.next();
            value = hash.get(key);
            map.put(key, value);
        }
        Object[] keys = map.keySet().toArray();
        Arrays.sort(keys);
        return map;
    }


    @Override
    public void onClick(View v) {
        // The cancel button and the top area both close the panel.
        switch (v.getId()) {

            case R.id.cancel_ImageButton:
            case R.id.top_View:
                hideConetnt();
                break;
            case R.id.submit_Button:
                PiwikCore piwik = new PiwikCore();
                // The goal event is logged before addToShoppingCart checks for a SKU, so it is
                // logged even when nothing is posted.
                piwik.goalAddToCart();
                try {
                    addToShoppingCart();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.minus_Button:
                String count1 = inputEditText.getText().toString().trim();
                // An empty field counts as 0 and the result never drops below 1: "1" gives 0,
                // which becomes 1, and "" gives -1, which also becomes 1.
                long countLong1 = StringUtil.isNull(count1) ? 0 : Long.valueOf(count1);
                countLong1 = countLong1 - 1;
                if (countLong1 <= 0) {
                    countLong1 = 1;
                }
                // setText fires onTextChanged, so submit is re-evaluated after each step.
                inputEditText.setText(String.valueOf(countLong1));
                break;
            case R.id.plus_Button:
                String count = inputEditText.getText().toString().trim();
                // An empty field becomes 1. No upper bound is applied here; isCountEnable applies
                // the limits when the text changes.
                long countLong = StringUtil.isNull(count) ? 0 : Long.valueOf(count);
                countLong = countLong + 1;
                inputEditText.setText(String.valueOf(countLong));
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit of the quantity re-decides whether submit is enabled.
        submitButton.setEnabled(isCountEnable());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }


    /**
     * Returns true only for a parseable quantity above 0 when a SKU is resolved, the quantity is
     * within that SKU's stock, and the product has status 1 and stock. A per-user limit of 0 means
     * no limit; with a limit of 3, a quantity of 4 fails. Any parse error is caught and yields
     * false.
     */
    public boolean isCountEnable() {
        boolean flag = true;
        String s = inputEditText.getText().toString().trim();
        try {
            String countStr = s.toString().trim();
            if (StringUtil.isNull(countStr)) {
                flag = false;
            }
            if (flag) {
                long size = Long.valueOf(countStr);
                if (size == 0) {
                    flag = false;
                } else if (skuBean == null) {
                    flag = false;
                } else if (size > skuBean.availableQuantity) {
                    flag = false;
                } else if (product.productStatus != 1 || product.availableQuantity <= 0) {
                    flag = false;
                } else if (product.purchaseQuantityPerUserUpperLimit != 0 && size > product.purchaseQuantityPerUserUpperLimit) {
                    flag = false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }


    public void setListener(ICompleted listener) {
        this.listener = listener;
    }

    /**
     * Restores the submit label and allows another submit after a network failure.
     */
    public class CartError implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (submitButton != null) {
                submitButton.setText(R.string.submit);
            }
            requestingOrNot = false;
        }

    }

    /**
     * An error reply is handed to the listener while the panel stays open; success closes the
     * panel and then notifies the listener. In both cases the finally block restores the label and
     * clears the in-flight flag, even if the listener throws.
     */
    public class CartResponse implements Response.Listener<BasicMessage> {
        @Override
        public void onResponse(BasicMessage response) {
            try {
                if (response.isError()) {
                    if (listener != null) {
                        listener.onSubmitError(response);
                    }

                } else {
                    hideConetnt();
                    if (listener != null) {
                        listener.onSubmitComplete();
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (submitButton != null) {
                    submitButton.setText(R.string.submit);
                }
                requestingOrNot = false;
            }
        }
    }

    /**
     * Callbacks for the outcome of an add-to-cart request made by this panel.
     */
    public interface ICompleted {
        public void onSubmitComplete();

        public void onSubmitError(BasicMessage response);
    }

    /**
     * Ignores disabled values and taps made before setData has built the list. A tap toggles the
     * value, updates the other values through statusSkuTextView, and then recomputes submit.
     */
    private OnClickListener skuTextViewListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                TextView textView = (TextView) v;
                if (textView.isEnabled()) {
                    if (skuTextViewList != null && product != null) {
                        if (textView.isSelected()) {
                            textView.setSelected(false);
                            statusSkuTextView(textView, false);
                        } else {
                            textView.setSelected(true);
                            statusSkuTextView(textView, true);
                        }
                        submitButton.setEnabled(isSubmitReday());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };



}
