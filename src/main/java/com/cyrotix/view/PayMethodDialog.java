/*
 * Lists payment methods in a cancelable dialog and reports the outcome through one callback once
 * the scale-out has finished. Tapping an item stores it in bean and dismisses the dialog; the
 * cancel button dismisses it with bean left null. In both cases the scale-out's end listener does
 * the real Dialog dismissal and then calls the OnCancelListener. That call passes the picked item
 * or null, along with the orderId, actualPay and symbol strings from the constructor, so one
 * callback serves both picking and cancelling.
 */
package com.cyrotix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyrotix.adapter.PaymentMethodsAdapter;
import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.R;
import com.cyrotix.bean.PayMethodBean;

import java.util.List;

/**
 * 描述：支付方式
 */

public class PayMethodDialog extends Dialog implements AdapterView.OnItemClickListener {
    private Animation mScaleInAnim;
    private Animation mScaleOutAnim;
    private View mDialogView;
    private OnCancelListener listener;
    private PayMethodBean bean;
    private List<PayMethodBean> list;

    /**
     * orderId, actualPay and symbol are used only to be passed back through the callback.
     */
    public PayMethodDialog(Context context, List<PayMethodBean> list,String orderId,String actualPay,String symbol) {
        super(context, R.style.AlertDialog);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
        mScaleInAnim = AnimationUtils.loadAnimation(context, R.anim.dialog_scale_in);
        mScaleOutAnim = AnimationUtils.loadAnimation(context, R.anim.dialog_scale_out);
        mScaleOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                mDialogView.setVisibility(View.GONE);
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        PayMethodDialog.super.dismiss();
                        // bean is the item picked during this show, or null if none was picked. It
                        // is cleared each time the dialog is shown.
                        if (listener != null) {
                            listener.onCancel(bean,orderId,actualPay,symbol);
                        }
                    }
                });

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The same list feeds the adapter and the onItemClick lookup, so an item's position in the
        // list matches the row that was tapped.
        this.list = list;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_payment_methods);

        mDialogView = this.getWindow().getDecorView()
                .findViewById(android.R.id.content);

        findViewById(R.id.cancel_ImageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ListView listview = (ListView) findViewById(R.id.listview);

        // The adapter is built on the application object from AppAllBuy.getResource() and receives
        // the list only after it is attached to the ListView.
        AppAllBuy app = AppAllBuy.getResource();
        PaymentMethodsAdapter adapter = new PaymentMethodsAdapter(app);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        adapter.onChange(list);

    }


    @Override
    protected void onStart() {
        // bean is reset on every show, so a cancel after an earlier pick reports null and not the
        // old item.
        bean = null;
        mDialogView.setVisibility(View.VISIBLE);
        mDialogView.startAnimation(mScaleInAnim);
    }


    @Override
    public void dismiss() {
        // Before onCreate() the dialog is dismissed at once; the OnCancelListener is not called on
        // this path, because only the scale-out end calls it.
        if (mDialogView == null) {
            super.dismiss();
            return;
        }
        mDialogView.startAnimation(mScaleOutAnim);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The pick is stored before dismiss(), so the callback that runs after the scale-out sees
        // it.
        bean = list.get(position);
        dismiss();
    }

    public void setOnCancelListener(OnCancelListener listener) {
        this.listener = listener;

    }

    /**
     * This callback runs after the dialog has closed. bean is null when the dialog closed without
     * a pick.
     */
    public interface OnCancelListener {
         void onCancel(PayMethodBean bean,String orderId,String actualPay,String symbol);
    }
}
