/*
 * Collects gender and birthday, posts them as a profile update, and on success stores them in the
 * cached UserInfoBean and leaves the flow. Gender exists only as the selected state of two
 * mutually exclusive buttons. Birthday comes back from DateActivity through onActivityResult as
 * epoch milliseconds. The "Launcher" extra decides where skip and a successful save lead: from the
 * launcher they close LauncherActivity and open MainActivity, otherwise they close
 * ForceLoginActivity, and either way this screen finishes.
 */
package com.cyrotix.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyrotix.bean.BasicMessage;
import com.cyrotix.bean.UserInfoBean;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.view.SimpleToast;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Lets a logged-in user set gender and birthday for the profile.
 * */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    private AppAllBuy app;
    private ImageButton birthdayImageButton;
    private TextView birthdayTextView;
    /**
     * 0 means no birthday has been chosen, and postSave refuses to send while it is 0.
     */
    private long birthday = 0;
    /**
     * Stays false when the intent has no "Launcher" extra.
     */
    private boolean isFromLauncher = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        app = AppAllBuy.getResource();
        app.getActivityManager().addActivity(this);

        findViewById(R.id.skip_Button).setOnClickListener(this);
        findViewById(R.id.male_Button).setOnClickListener(this);
        findViewById(R.id.female_Button).setOnClickListener(this);

        birthdayImageButton = (ImageButton) findViewById(R.id.birthday_ImageButton);
        birthdayImageButton.setOnClickListener(this);
        birthdayTextView = (TextView) findViewById(R.id.birthday_TextView);
        findViewById(R.id.save_Button).setOnClickListener(this);

        PiwikCore piwik = new PiwikCore();
        piwik.viewUserPersonalize();

        if (getIntent() != null) {
            isFromLauncher = getIntent().getBooleanExtra("Launcher", false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.skip_Button:
            if (isFromLauncher) {
            	// Both skip branches close the screen that led here as well as this one, through
            	// the app's activity manager.
            	app.getActivityManager().finishActivity(LauncherActivity.class);
            	Intent intentMain = new Intent(this, MainActivity.class);
            	startActivity(intentMain);
            	overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
            	finish();
            } else {
                app.getActivityManager().finishActivity(ForceLoginActivity.class);
                finish();
            }
            break;
        case R.id.male_Button:
            // Selecting one gender clears the other, so at most one button is ever selected.
            v.setSelected(true);
            findViewById(R.id.female_Button).setSelected(false);
            break;
        case R.id.female_Button:
            v.setSelected(true);
            findViewById(R.id.male_Button).setSelected(false);
            break;
        case R.id.birthday_ImageButton:
            Intent intent = new Intent();
            intent.setClass(this, DateActivity.class);
            // Request code 0 is never checked in onActivityResult; any RESULT_OK result is read as
            // a date.
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.dialog_enter, 0);
            break;
        case R.id.save_Button:
            this.postSave();
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // A non-zero Time is shown with a fixed US pattern, so the label reads like "Mar 5,
            // 1990" whatever the device language is.
            birthday = data.getLongExtra("Time", 0);
            if (birthday != 0) {
                SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy", Locale.US);
                Date date = new Date(birthday);
                String time = format.format(date);
                birthdayTextView.setText(time);
            }
        }
    }

    public void postSave() {
        UserInfoBean user = UserInfoBean.getResource(app);

        // With no logged-in user, nothing is sent and no message is shown.
        if (user == null || !user.isLogined()) {
            return;
        }

        // -1 means neither button is selected; otherwise male is sent as 0 and female as 1.
        int gender = -1;
        if (this.findViewById(R.id.male_Button).isSelected()) {
            gender = 0;
        }
        if (this.findViewById(R.id.female_Button).isSelected()) {
            gender = 1;
        }
        // Gender is checked before birthday, so when both are missing only the gender tip appears.
        if (gender == -1) {
            SimpleToast.showErrorToast(this, R.string.select_gender_tip, 0);
        } else if (birthday == 0) {
            SimpleToast.showErrorToast(this, R.string.select_birthday_tip, 0);
        } else {
            HttpMethod method = new HttpMethod();
            // Both values are sent as decimal strings, with the birthday as raw milliseconds.
            HttpMethod.HttpPostEntity entity = method.postUpdateUserProfile(String.valueOf(gender), String.valueOf(birthday));

            PostResponse r = new PostResponse();
            PostError e = new PostError();

            GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(Request.Method.POST, entity.getUrl(), entity.getParams(), BasicMessage.class, r, e);

            app.addToRequestQueue(request, PersonalEditActivity.class.toString());
        }
    }

    public class PostResponse implements Response.Listener<BasicMessage> {
        @Override
        public void onResponse(BasicMessage response) {
            try {
                // A response flagged as an error leaves the screen open with no message; only
                // transport failures reach PostError's toast.
                if (!response.isError()) {
                    UserInfoBean user = UserInfoBean.getResource(app);
                    // Gender is read again from the button state when the response arrives: "1"
                    // only if female is selected, otherwise "0".
                    user.setGender(findViewById(R.id.female_Button).isSelected() ? "1" : "0");
                    user.setBirthday(birthday);
                    UserInfoBean.saveSelfToDiskCache(app);
                    // These exits match the skip button's, so a successful save leaves the flow
                    // the same way skip does.
                    if (isFromLauncher) {
                    	app.getActivityManager().finishActivity(LauncherActivity.class);
                    	Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                    	GuideActivity.this.startActivity(intent);
                    	finish();
                    } else {
                        app.getActivityManager().finishActivity(ForceLoginActivity.class);
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class PostError implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            SimpleToast.showErrorToast(GuideActivity.this, R.string.save_profile_failed, 0);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
    }

    // Back is disabled; the user must save or skip.
    @Override
    public void onBackPressed() {
    }
}
