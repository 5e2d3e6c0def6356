/*
 * Dialog that shows a store's logo, name, description and three product counts from a
 * ProviderBean, with an animation when it opens and when it closes. The constructor loads both
 * animations and hooks the closing one so that the real dismissal runs only after it ends.
 * onCreate fills the views and captures the content frame that onStart and dismiss animate. Clicks
 * can be forwarded to a listener given through setOnClickListener.
 */
package com.cyrotix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotix.android.R;
import com.cyrotix.bean.ProviderBean;
import com.cyrotix.common.CircleTransform;
import com.cyrotix.util.NumberUtil;
import com.squareup.picasso.Picasso;

public class StoreDescriptiomDialog extends Dialog implements View.OnClickListener {

	private ProviderBean bean;
	private View.OnClickListener onClickListener;
	private View mDialogView;

	private Animation mScaleInAnim;
	private Animation mScaleOutAnim;

	/**
	 * bean must be non-null, because onCreate reads its fields without a check. Back key and
	 * outside touches both cancel the dialog, and cancelling goes through dismiss, so the closing
	 * animation plays.
	 */
	public StoreDescriptiomDialog(Context context, ProviderBean bean) {
		super(context, R.style.AlertDialog);

		setCancelable(true);
		setCanceledOnTouchOutside(true);
		mScaleInAnim = AnimationUtils.loadAnimation(context, R.anim.dialog_store_description_in);
		mScaleOutAnim = AnimationUtils.loadAnimation(context, R.anim.dialog_store_description_out);
		mScaleOutAnim.setAnimationListener(new Animation.AnimationListener() {

					@Override public void onAnimationStart(Animation animation) {
					}

					@Override public void onAnimationRepeat(Animation animation) {
					}

					@Override public void onAnimationEnd(Animation animation) {
						mDialogView.setVisibility(View.GONE);
						// Posting holds back the real dismissal until this animation callback has
						// returned, instead of tearing the window down from inside it.
						mDialogView.post(new Runnable() {
							@Override public void run() {
								StoreDescriptiomDialog.super.dismiss();
							}
						});
					}
				});
		this.bean = bean;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_store_description);
		// The content frame holds the whole layout, so animating it animates the dialog. onStart
		// and dismiss use this view once onCreate has run.
		mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);

		// Without a logo URL, the image view keeps whatever the layout gives it.
		if (bean.logo!=null && bean.logo.url!=null) {
			ImageView logoImageView = (ImageView) findViewById(R.id.logo_ImageView);
			Picasso.with(getContext()).load(bean.logo.url).transform(new CircleTransform()).into(logoImageView);
		}
		TextView textView = (TextView) findViewById(R.id.name_TextView);
		textView.setText(bean.shopName);

		textView = (TextView) findViewById(R.id.description_TextView);
		textView.setText(bean.description);

		textView = (TextView) findViewById(R.id.hot_TextView);
		// Each count goes to NumberUtil.addComma as its decimal string.
		textView.setText(NumberUtil.addComma(String.valueOf(bean.hotProductQuantity)));
		
		textView = (TextView) findViewById(R.id.new_TextView);
		textView.setText(NumberUtil.addComma(String.valueOf(bean.newProductQuantity)));
		
		textView = (TextView) findViewById(R.id.super_TextView);
		textView.setText(NumberUtil.addComma(String.valueOf(bean.superDealProductQuantity)));
	}

	@Override protected void onStart() {
		mDialogView.setVisibility(View.VISIBLE);
		mDialogView.startAnimation(mScaleInAnim);
	}

	/**
	 * Before onCreate has run there is no view to animate, so the dialog closes at once. Otherwise
	 * this only starts the closing animation, and its listener finishes the dismissal.
	 */
	@Override public void dismiss() {
		if (mDialogView == null) {
			super.dismiss();
			return;
		}
		mDialogView.startAnimation(mScaleOutAnim);
	}

	public void setOnClickListener(final View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * Only forwards the click and does not close the dialog; does nothing when no listener is set.
	 */
	@Override public void onClick(View v) {
		if (onClickListener!=null) {
			onClickListener.onClick(v);
		}
	}

}
