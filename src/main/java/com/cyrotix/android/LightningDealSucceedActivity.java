/*
 * Shows a lightning-deal success screen built from the launching intent's snapshot image, title
 * and price. The picture is sized to three fifths of the display width, keeping the snapshot's
 * aspect ratio. It is loaded through PicassoCore, or a default drawable is loaded when the
 * snapshot is missing or not enabled. Checkout opens the shopping cart, and share sends the title,
 * the formatted price and a link through a chooser. The back button and the system back key both
 * open an exit dialog, and its dismiss listener picks the next screen from the result the dialog
 * recorded.
 */
package com.cyrotix.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyrotix.bean.SnapshotBean;
import com.cyrotix.common.PicassoCore;
import com.cyrotix.common.Urls;
import com.cyrotix.util.DispalayMetricsUtil;
import com.cyrotix.view.LightingDealSucceedExitDialog;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class LightningDealSucceedActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Application singleton, used to register this activity with the activity manager and as the
     * context for image loading.
     */
    private AppAllBuy app;

    private LightingDealSucceedExitDialog mExitDialog;

    /**
     * Title and two-decimal price from the intent, kept so the share text can be built later in
     * onClick.
     */
    private String mTitle;

    private String mPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lighnting_deal_succeed);

        this.app = AppAllBuy.getResource();
        this.app.getActivityManager().addActivity(this);

        ImageView mPictureImageView = (ImageView) findViewById(R.id.picture_ImageView);
        findViewById(R.id.back_ImageButton).setOnClickListener(this);
        findViewById(R.id.checkOut_TextView).setOnClickListener(this);
        findViewById(R.id.share_TextView).setOnClickListener(this);

        SnapshotBean snapshot = getIntent().getParcelableExtra("Snapshot");
        this.mTitle = getIntent().getStringExtra("Title");
        // The "Price" extra must be a decimal string: new BigDecimal throws on null or malformed
        // text, which fails onCreate. The "0.00" pattern pads and trims to two decimals, e.g.
        // "12.5" becomes "12.50".
        this.mPrice = getIntent().getStringExtra("Price");
        DecimalFormat fomart = new DecimalFormat("0.00");
        this.mPrice = fomart.format(new BigDecimal(this.mPrice));

        if (snapshot != null && snapshot.enabled())
        {
            DispalayMetricsUtil util = new DispalayMetricsUtil();
            int mDisplayWidth = util.getDisplayWidth(this);
            // Division happens before multiplication, so the remainder is dropped first: a width
            // of 1082 gives 1082 / 5 = 216, then 216 * 3 = 648.
            mDisplayWidth = mDisplayWidth / 5 * 3;

            // Scales the snapshot height by the same factor as its width. For example, a 800x600
            // snapshot shown 648 wide gets a height of 600 * 648 / 800 = 486.
            int height = (int) (snapshot.height * mDisplayWidth / snapshot.width);

            ViewGroup.LayoutParams params = mPictureImageView.getLayoutParams();
            params.height = height;
            mPictureImageView.setLayoutParams(params);

            PicassoCore.init(this.app, snapshot.url, mPictureImageView);
        }
        else
        {
            PicassoCore.init(this.app, R.drawable.ic_default_picture_bg, mPictureImageView);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.back_ImageButton:
            showExitDialog();
            break;
        case R.id.checkOut_TextView:
            Intent intent = new Intent();
            intent.setClass(this, ShoppingCartActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
            break;
        case R.id.share_TextView:
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String shareLink = Urls.getH5LightningDeal();
            String shareContent = getString(R.string.lightning_deal_succeed_share_content, this.mTitle, this.mPrice);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent + "\n" + shareLink);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_with)));
            break;
        }
    }

    @Override
    public void onBackPressed()
    {
        showExitDialog();
    }

    /**
     * Each call builds a new dialog and replaces mExitDialog, so dismissExitDialog always acts on
     * the most recent one.
     */
    public void showExitDialog()
    {
        mExitDialog = new LightingDealSucceedExitDialog(this);

        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                // The positive button leaves the finished result unset, so onDismiss takes the
                // else branch and only finishes.
                case R.id.positive_Button:
                    dismissExitDialog();
                    break;
                case R.id.negative_Button:
                    // The result must be recorded before dismissing, because onDismiss reads it to
                    // choose the shopping-cart route.
                    mExitDialog.setFinishedResult(v.getId());
                    dismissExitDialog();
                    break;
                }
            }
        };

        mExitDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Runs on every dismissal of the dialog. Only a recorded negative-button id leads
                // to the cart; any other dismissal just finishes.
                if (mExitDialog.getFinishedResult() == R.id.negative_Button)
                {
                    Intent intent = new Intent();
                    intent.setClass(LightningDealSucceedActivity.this, ShoppingCartActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
                }
                else
                {
                    finish();
                }
            }
        });

        mExitDialog.setOnClickListener(clickListener);
        mExitDialog.show();
    }

    public void dismissExitDialog()
    {
        if (mExitDialog != null)
        {
            mExitDialog.dismiss();
        }
    }

    /**
     * Overridden so that every finish, including those from the dialog and checkout, applies the
     * slide-back animation.
     */
    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
    }
}
