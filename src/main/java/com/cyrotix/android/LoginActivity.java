/*
 * Provides email/password and Facebook login. A password login is a chain of Volley requests: a
 * login GET carrying the MD5 of the password stores the returned token, and a user-info GET then
 * fills and saves UserInfoBean. If the intent carried both an order id and a payer id, a POST
 * relating that order follows, and only then does gotoNextPage run. The mLoginingOrNot flag and
 * the progress dialog stay set across the whole chain. Each error listener clears the flag and
 * dismisses the dialog, as do both response listeners' catch blocks. Every issued request is kept
 * in mRequests so onDestroy can cancel it, and Facebook login is handed to FacebookLoginUtil.
 */
package com.cyrotix.android;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotix.bean.BasicMessage;
import com.cyrotix.bean.Login;
import com.cyrotix.bean.UserBean;
import com.cyrotix.bean.UserInfoBean;
import com.cyrotix.common.AdjustCore;
import com.cyrotix.common.GoogleAnalyticsCore;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.util.FacebookLoginUtil;
import com.cyrotix.util.MD5;
import com.cyrotix.util.PatternUtil;
import com.cyrotix.util.StringUtil;
import com.cyrotix.view.FocusDialog;
import com.cyrotix.view.SimpleToast;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.Session;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener, FacebookLoginUtil.IFacebookResult
{
    public final String TAG = LoginActivity.class.getName();
    /**
     * Queue tags for the three request kinds: $1 is the login, $2 is the user info, $3 is the
     * order relation.
     */
    public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
    public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";
    public final String TAG_REQUEST_CANCEL_3 = TAG + "$3";
    private AppAllBuy app;

    private EditText usernameEditText,passwordEditText;
    private Button loginButton;
    private View backImageButton;
    private TextView facebookLogin;
    /**
     * Set when a password login is sent and cleared when the chain ends or fails. While it is
     * true, getLogin sends nothing new.
     */
    private boolean mLoginingOrNot = false;

    private FocusDialog loginDialog; //登录进度对话框

    private TextWatcher textWatcher; //输入框文本监听器

    /**
     * Set to 1 when Facebook login is chosen. onActivityResult forwards results to the Facebook
     * session only in that case.
     */
    private int thirdPartLoginSource = 0;

    /**
     * Comes from the "Launcher" intent extra and decides in gotoNextPage whether MainActivity is
     * opened.
     */
    private boolean isFromLauncher = false;

    /**
     * When both ids are non-empty, the order is related after user info is loaded. They are also
     * passed to FacebookLoginUtil.
     */
    private String mOrderId;
    private String mPayerId;

    /**
     * Every request added here is cancelled and the list cleared in onDestroy.
     */
    private final List<Request<?>> mRequests = new ArrayList<Request<?>>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        this.app = AppAllBuy.getResource();
        this.app.getActivityManager().addActivity(this);

        initView();
        initListener();
        new GoogleAnalyticsCore().setupAppview(app, LoginActivity.class);
        new PiwikCore().viewLogin();

        Intent intent = getIntent();
        if (intent != null)
        {
            this.isFromLauncher = intent.getBooleanExtra("Launcher", false);
            this.mOrderId = intent.getStringExtra("OrderId");
            this.mPayerId = intent.getStringExtra("PayerId");
        }
    }

    private void initView()
    {
        usernameEditText = (EditText) findViewById(R.id.username_EditText);
        usernameEditText.setText("");
        passwordEditText = (EditText) findViewById(R.id.password_EditText);
        passwordEditText.setText("");
        loginButton = (Button) findViewById(R.id.login_Button);
        backImageButton = findViewById(R.id.back_ImageButton);
        facebookLogin = (TextView) findViewById(R.id.facebookLogin);
    }

    private void initListener()
    {
        facebookLogin.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        backImageButton.setOnClickListener(this);

        passwordEditText.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Index 2 of getCompoundDrawables is the right-hand drawable (the order is left,
                // top, right, bottom).
                Drawable drawable = passwordEditText.getCompoundDrawables()[2];
                //如果右边没有图片，不再处理
                if (drawable != null && event.getAction() == MotionEvent.ACTION_UP)
                {
                    //判断触摸点是否在水平范围内
                    if (event.getX() > (passwordEditText.getWidth() - passwordEditText.getPaddingRight() - drawable.getIntrinsicWidth()))
                    {
                        // The touch counts as a tap on the right icon when x is past width minus
                        // right padding minus icon width. For example, with width 600, padding 20
                        // and icon 48, that means x > 532.
                        Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
                    }
                }
                // Returning false lets the EditText still handle the touch normally for focus and
                // cursor placement.
                return false;
            }
        });

        textWatcher = new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Only the text colour changes: white when both fields have text, grey otherwise.
                // The button stays clickable, and getLogin re-validates the input.
                if ((usernameEditText.getText() == null || passwordEditText.getText() == null) ||
                        usernameEditText.getText().toString().length() <= 0 ||
                        passwordEditText.getText().toString().length() <= 0)
                    loginButton.setTextColor(getResources().getColor(R.color.edittext_noselected));
                else
                    loginButton.setTextColor(getResources().getColor(R.color.white));
            }
        };
        usernameEditText.addTextChangedListener(textWatcher);
        passwordEditText.addTextChangedListener(textWatcher);
    }

    /**
     * 实现登录功能
     *
     * @throws NoSuchAlgorithmException
     */
    private void getLogin() throws NoSuchAlgorithmException
    {
        String username = usernameEditText.getText().toString();
        // Checks run in order (empty email, email pattern, empty password). The first failure
        // marks that field's background, shows a toast and stops.
        if (username.equals(""))
        {
            usernameEditText.setBackgroundResource(R.drawable.edittext_errorcolor);
            SimpleToast.showErrorToast(this, R.string.toast_email_null, Toast.LENGTH_SHORT);
            return;
        }
        if (!PatternUtil.isEmail(username))
        {
            usernameEditText.setBackgroundResource(R.drawable.edittext_errorcolor);
            SimpleToast.showErrorToast(this, R.string.enter_vaild_email_tip, Toast.LENGTH_SHORT);
            return;
        }
        String password = passwordEditText.getText().toString();
        if (password.equals(""))
        {
            passwordEditText.setBackgroundResource(R.drawable.edittext_errorcolor);
            SimpleToast.showErrorToast(this, R.string.toast_password_null, Toast.LENGTH_SHORT);
            return;
        }
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
        // Guards against double submission while a login chain is already in flight.
        if (!mLoginingOrNot)
        {
            mLoginingOrNot = true; //置为true不再允许点击登录按钮
            showLoginDialog();

            HttpMethod method = new HttpMethod();
            LoginResponse r = new LoginResponse();
            LoginActivity.LoginError e = new LoginError();
            // The password is hashed with MD5 before being handed to HttpMethod.
            HttpMethod.HttpGetEntity entity = method.getUserLogin(username, MD5.getMD5(password));
            GsonRequest<Login> request = new GsonRequest<Login>(Request.Method.GET, entity.getUrl(), Login.class, r, e);
            this.app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
            mRequests.add(request);
        }
    }

    /**
     * A server-reported error resets the state and shows the server's message. On success, the
     * token is stored and saved to disk before getUserInfo is issued. The flag and dialog stay set
     * so the chain can continue.
     */
    private class LoginResponse implements Response.Listener<Login>
    {
        @Override
        public void onResponse(Login response)
        {
            try
            {
                //获取数据成功.存储.
                if (response.isError())
                {
                    mLoginingOrNot = false;
                    dismissLoginDialog();
                    SimpleToast.showErrorToast(LoginActivity.this, response.getMessage(), Toast.LENGTH_SHORT);
                } else
                {
                    // Enable Adjust SDK event
                    new AdjustCore().login();

                    UserInfoBean entity = UserInfoBean.getResource(app);
                    entity.setToken(response.getToken());
                    UserInfoBean.saveSelfToDiskCache(app);
                    getUserInfo();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                mLoginingOrNot = false;
                dismissLoginDialog();
            }
        }
    }

    private class LoginError implements Response.ErrorListener
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            mLoginingOrNot = false;
            dismissLoginDialog();
        }
    }

    /**
     * A new dialog is created only when none is showing, so repeated calls such as onFacebookStart
     * do not stack dialogs.
     */
    private synchronized void showLoginDialog()
    {
        if (loginDialog == null || (loginDialog != null && !loginDialog.isShowing()))
        {
            loginDialog = new FocusDialog(this, R.string.authenticating);
            loginDialog.show();
        }
    }

    private synchronized void dismissLoginDialog()
    {
        if (loginDialog != null && loginDialog.isShowing())
        {
            loginDialog.dismiss();
        }
        // The field is always nulled, so the next showLoginDialog builds a fresh dialog.
        loginDialog = null;
    }

    public void getUserInfo()
    {
        HttpMethod method = new HttpMethod();
        HttpMethod.HttpGetEntity entity = method.getUserInfo();
        UserResponse r = new UserResponse();
        UserError e = new UserError();
        GsonRequest<UserBean.UserInfo> request = new GsonRequest<UserBean.UserInfo>(Request.Method.GET, entity.getUrl(), UserBean.UserInfo.class, r, e);
        this.app.addToRequestQueue(request, TAG_REQUEST_CANCEL_2);
        mRequests.add(request);
    }

    /**
     * Copies the server profile into the shared UserInfoBean and saves it. Avatar fields are set
     * only when an avatar is present; otherwise the previously stored values remain.
     */
    public class UserResponse implements Response.Listener<UserBean.UserInfo>
    {
        @Override
        public void onResponse(UserBean.UserInfo response)
        {
            try
            {
                UserInfoBean entity = UserInfoBean.getResource(app);
                UserBean bean = response.getUserInfo();
                entity.setUserId(bean.getId());
                entity.setFirstname(bean.getFirstName());
                entity.setLastname(bean.getLastName());
                entity.setUsername(bean.getAccount());
                if (bean.getAvatar() != null)
                {
                    entity.setAvatarUrl(bean.getAvatar().url);
                    entity.setAvatarWidth(bean.getAvatar().width);
                    entity.setAvatarHeight(bean.getAvatar().height);
                }
                entity.setGender(bean.getGender());
                entity.setBirthday(bean.getBirthday());
                entity.setAlliance(bean.isAliance());
                UserInfoBean.saveSelfToDiskCache(app);

                // With both ids present, the flag and dialog stay set for the order request, and
                // OrderResponse ends the chain instead.
                if (!StringUtil.isNull(mOrderId) && !StringUtil.isNull(mPayerId))
                {
                    postRelateExpressOrder(mOrderId, mPayerId);
                } else
                {
                    mLoginingOrNot = false;
                    dismissLoginDialog();
                    gotoNextPage();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                mLoginingOrNot = false;
                dismissLoginDialog();
            }
        }
    }

    public class UserError implements Response.ErrorListener
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            mLoginingOrNot = false;
            dismissLoginDialog();
        }
    }

    public void postRelateExpressOrder(String orderId, String thirdPartId)
    {
        HttpMethod method = new HttpMethod();
        HttpMethod.HttpPostEntity entity = method.RelateExpressOrder(orderId, thirdPartId);

        OrderResponse r = new OrderResponse();
        OrderError e = new OrderError();
        GsonRequest<BasicMessage> request = new GsonRequest<>(Request.Method.POST, entity.getUrl(), entity.getParams(), BasicMessage.class, r, e);

        app.addToRequestQueue(request, TAG_REQUEST_CANCEL_3);
        mRequests.add(request);
    }

    /**
     * Proceeds to the next page regardless of the BasicMessage content.
     */
    public class OrderResponse implements Response.Listener<BasicMessage>
    {
        @Override
        public void onResponse(BasicMessage response)
        {
            mLoginingOrNot = false;
            dismissLoginDialog();
            gotoNextPage();
        }
    }

    public class OrderError implements Response.ErrorListener
    {
        /**
         * Only resets state: the token and profile are already saved, but the user stays on this
         * screen.
         */
        @Override
        public void onErrorResponse(VolleyError error)
        {
            mLoginingOrNot = false;
            dismissLoginDialog();
        }
    }

    /**
     * From the launcher, this closes LauncherActivity and opens MainActivity. Otherwise it closes
     * ForceLoginActivity and returns to the activity beneath.
     */
    public void gotoNextPage()
    {
        if (isFromLauncher)
        {
            this.app.getActivityManager().finishActivity(LauncherActivity.class);
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else
        {
            this.app.getActivityManager().finishActivity(ForceLoginActivity.class);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (thirdPartLoginSource == 1)
        {
            // Facebook's login flow reports back through this result, and it must reach the active
            // session for the login to complete.
            Session session = Session.getActiveSession();
            if (session != null)
            {
                session.onActivityResult(this, requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back_ImageButton:
            {
                finish();
                break;
            }
            case R.id.login_Button:
            {
                try
                {
                    getLogin();
                }
                catch (NoSuchAlgorithmException e)
                {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.facebookLogin:
            {
                new PiwikCore().eventLoginOnClickFacebook();
                thirdPartLoginSource = 1;
                FacebookLoginUtil facebookLoginUtil = new FacebookLoginUtil(app, this, mOrderId, mPayerId);
                facebookLoginUtil.setLauncher(isFromLauncher);
                facebookLoginUtil.facebookLogin(this);
                break;
            }
        }
    }

    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
    }

    /**
     * Cancelling keeps Volley from delivering responses to callbacks after destruction. The dialog
     * is dismissed so its window does not outlive the activity.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        for (Request<?> request : mRequests)
        {
            request.cancel();
        }
        mRequests.clear();
        dismissLoginDialog();
    }

    /**
     * The Facebook callbacks only drive the progress dialog and leave mLoginingOrNot untouched.
     */
    @Override
    public void onFacebookStart()
    {
        showLoginDialog();
    }

    @Override
    public void onFacebookComplete()
    {
        dismissLoginDialog();
    }

    @Override
    public void onFacebookError()
    {
        dismissLoginDialog();
    }
}
