/*
 * Sends a password-reset email through two chained requests. After the entered text passes an
 * empty check and an email-pattern check, a GET asks whether the address is available, and only
 * when the server reports it taken does a POST ask for the reset mail. The resetingPasswordOrNot
 * flag blocks a second chain while one is in flight. Every response and error path except the
 * hand-off to resetPassword clears that flag, so the button works again afterwards. Both requests
 * go into the application's shared queue under tags built from TAG.
 */
package com.cyrotix.android;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.cyrotix.bean.BasicMessage;
import com.cyrotix.bean.ResetPaaword;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.util.PatternUtil;
import com.cyrotix.view.SimpleToast;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private AppAllBuy app;

    private ImageButton backImageButton;
    private Button resetButton;
    private EditText resetEditText;

    public final String TAG = LightningDealActivity.class.getName();
    /**
     * The suffixes $1 and $2 tell the account-check request and the reset request apart in the
     * shared queue.
     */
    public final String TAG_REQUEST_CANCEL_1 = TAG + "$" + 1;
    public final String TAG_REQUEST_CANCEL_2 = TAG + "$" + 2;

    /**
     * True from the start of the account check until the reset request answers or any step fails.
     */
    private boolean resetingPasswordOrNot = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpassword);
        app = AppAllBuy.getResource();
        app.getActivityManager().addActivity(this);
        this.initView();
        this.initListener();
    }

    private void initView() {
        resetButton = (Button) this.findViewById(R.id.reset_Button);
        resetEditText = (EditText) this.findViewById(R.id.reset_EditText);
        backImageButton = (ImageButton) this.findViewById(R.id.back_ImageButton);
    }

    private void initListener() {
        resetButton.setOnClickListener(this);
        backImageButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.back_ImageButton:
            finish();
            break;
        case R.id.reset_Button:
            PiwikCore piwik = new PiwikCore();
            // The tracking event is sent on every tap, even when validation then rejects the
            // input.
            piwik.viewResetPassword();
            this.isAvailableAccount();
            break;
        }
    }

    private void isAvailableAccount() {
        String email = resetEditText.getText().toString();
        // The text is not trimmed, so a lone space passes this check and is left to the pattern
        // test.
        if (email.equals("")) {
            SimpleToast.showErrorToast(this, R.string.enter_email_tip, 0);
        } else if (!PatternUtil.isEmail(email)) {
            SimpleToast.showErrorToast(this, R.string.enter_vaild_email_tip, 0);
        } else {
            // While a chain is in flight, further taps are dropped without any message.
            if (!resetingPasswordOrNot) {
                resetingPasswordOrNot = true;
                HttpMethod method = new HttpMethod();

                // The email is carried into the listener so the follow-up reset uses exactly the
                // address that was checked.
                AccountResponse r = new AccountResponse(email);
                AccountError e = new AccountError();

                HttpMethod.HttpGetEntity entity = method.getIsAvailableAccount(email);
                GsonRequest<ResetPaaword> request = new GsonRequest<>(Request.Method.GET, entity.getUrl(), ResetPaaword.class, r, e);

                app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
            }
        }
    }

    private class AccountResponse implements Response.Listener<ResetPaaword> {

        private String email;

        public AccountResponse(String email) {
            this.email = email;
        }

        @Override
        public void onResponse(ResetPaaword response) {
            try {
                // "Available" means no account uses the address, so it is reported as not
                // registered; the flag is cleared here because no second request follows, while
                // the else branch leaves it set for resetPassword's listeners to clear.
                if (response.isError() || response.isAvailable()) {
                    resetingPasswordOrNot = false;
                    SimpleToast.showErrorToast(ForgetPasswordActivity.this, R.string.the_email_not_registered, 0);
                } else {
                    resetPassword(email);
                }
            } catch (Exception e) {
                // If reading the response throws, for example on a null response, the guard is
                // still released so the user can try again.
                resetingPasswordOrNot = false;
                e.printStackTrace();
            }
        }
    }

    private class AccountError implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A network or parse failure ends the chain silently; only the guard is reset.
            resetingPasswordOrNot = false;
        }
    }

    /**
     * Reached only from AccountResponse once the address is known to be registered; the guard
     * stays set until PasswordResponse or PasswordError runs.
     */
    private void resetPassword(String email) {
        HttpMethod method = new HttpMethod();
        HttpMethod.HttpPostEntity entity = method.postResetPassword(email);

        PasswordResponse r = new PasswordResponse();
        PasswordError e = new PasswordError();

        GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(Request.Method.POST, entity.getUrl(), entity.getParams(), BasicMessage.class, r, e);

        app.addToRequestQueue(request, TAG_REQUEST_CANCEL_2);
    }

    private class PasswordResponse implements Response.Listener<BasicMessage> {

        @Override
        public void onResponse(BasicMessage response) {
            try {
                if (response.isError()) {
                    SimpleToast.showErrorToast(ForgetPasswordActivity.this, R.string.the_email_not_registered, 0);
                } else {
                    SimpleToast.showTipToast(ForgetPasswordActivity.this, R.string.reset_password_mail_sent, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                // finally resets the guard whether the toast succeeds or reading the response
                // throws.
                resetingPasswordOrNot = false;
            }
        }
    }

    private class PasswordError implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            resetingPasswordOrNot = false;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish() call plays the reverse of the slide-in transition.
        overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
    }
}
