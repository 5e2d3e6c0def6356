package com.cyrotix.common;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.cyrotix.android.R;

public class TipViewManager {

	/**
	 * Shows the tip block inside view and hides it again after five seconds. The block must
	 * contain children tagged "title" and "tip".
	 */
	public static void showTipView(View view, String title, String tip) {
		if (view == null) {
			return;
		} else {
			View rlView = view.findViewById(R.id.tip_View);
			rlView.setVisibility(View.VISIBLE);
			TextView top = (TextView) rlView.findViewWithTag("title");
			top.setText(title);
			TextView bottom = (TextView) rlView.findViewWithTag("tip");
			bottom.setText(tip);
			// 5秒后自动隐藏
			Object previous = rlView.getTag(R.id.tip_View);
			if (previous instanceof TimeCount) {
				((TimeCount) previous).cancel();
			}
			TimeCount time = new TimeCount(5000L, 1000L);
			time.setTipView(rlView);
			rlView.setTag(R.id.tip_View, time);
			time.start();
		}
	}

	public static void hideTipView(View view) {
		if (view == null) {
			return;
		} else {
			View rlView = view.findViewById(R.id.tip_View);
			rlView.setVisibility(View.GONE);
		}
	}

	/**
	 * Each showTipView starts its own timer and cancels the one started earlier for the same
	 * tip block.
	 */
	public static class TimeCount extends CountDownTimer {

		private View view;

		public void setTipView(View view) {
			this.view = view;
		}

		/**
		 * @param millisInFuture
		 *            The number of millis in the future from the call to
		 *            {@link #start()} until the countdown is done and
		 *            {@link #onFinish()} is called.
		 * @param countDownInterval
		 *            The interval along the way to receive
		 *            {@link #onTick(long)} callbacks.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
		}
	}
}
