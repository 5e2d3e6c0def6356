/*
 * Registers a new account from first name, last name, user name and password, or hands off to
 * Facebook login instead. postRegister checks the fields, shows a progress dialog and posts the
 * request with the password hashed. PostResponse stores the returned user in UserInfoBean and
 * moves on to GuideActivity, unless the activity was started with both an order id and a payer id;
 * then it first posts a relate-order request, and that request's listeners finish the flow.
 * mLoginingOrNot blocks repeat submissions while a request runs, and mRegistered makes a retry
 * after a failed relate call skip registering again.
 */
package com.cyrotix.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotix.bean.BasicMessage;
import com.cyrotix.bean.Register;
import com.cyrotix.bean.UserInfoBean;
import com.cyrotix.common.AdjustCore;
import com.cyrotix.common.GoogleAnalyticsCore;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.HttpMethod.HttpPostEntity;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.util.FacebookLoginUtil;
import com.cyrotix.util.MD5;
import com.cyrotix.util.StringUtil;
import com.cyrotix.view.FocusDialog;
import com.cyrotix.view.SimpleToast;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.Session;

import java.security.NoSuchAlgorithmException;

public class RegisterActivity extends BaseActivity implements
        View.OnClickListener,
        FacebookLoginUtil.IFacebookResult{
    
    public final String TAG = RegisterActivity.class.getName();
    /**
     * Tag for the register request; TAG_REQUEST_CANCEL_2 tags the relate-order request.
     */
    public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
    public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";
    
    private AppAllBuy app;
    
    private InputMethodManager imm;
	
	//编辑的个人信息
	private EditText firsrnameEditText, lastnameEditText, usernameEditText, passwordEditText;
	private Button registerButton;
	private TextView facebooklogin;
	
	/**
	 * Shared by all four fields; it greys the register button's text until every field has text.
	 */
	private TextWatcher textWatcher;
	
	/**
	 * Set to 1 when Facebook login starts so onActivityResult forwards results to the Facebook
	 * session; 0 until then.
	 */
	private int thirdPartLoginSource = 0;
	
	/**
	 * True from the start of a submission until its response or error arrives; postRegister sends
	 * nothing while it is set.
	 */
	private boolean mLoginingOrNot = false;
	/**
	 * Set after registration succeeds but before the order is related, so a retry only repeats the
	 * relate call.
	 */
	private boolean mRegistered = false;
	/**
	 * Read from the Launcher extra and passed on to Facebook login and to GuideActivity.
	 */
	private boolean isFromLauncher = false;
	
	/**
	 * Order and payer ids from the starting intent; when both are non-empty, a successful
	 * registration also relates that order to the new account.
	 */
	private String mOrderId;
	private String mPayerId;
	
	/**
     * load progress
     */
    private FocusDialog mLoginDialog;
	
	private TextView policyTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		app = AppAllBuy.getResource();
		// The app-level activity manager tracks this screen; gotoNextPage uses the same manager to
		// finish LoginActivity by class.
		app.getActivityManager().addActivity(this);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		
		findViewById(R.id.back_ImageButton).setOnClickListener(this);
		firsrnameEditText = (EditText) findViewById(R.id.firstname_EditText);
		lastnameEditText = (EditText) findViewById(R.id.lastname_EditText);
		usernameEditText = (EditText) findViewById(R.id.username_EditText);
		passwordEditText = (EditText) findViewById(R.id.password_EditText);
		registerButton = (Button) findViewById(R.id.register_Button);
		facebooklogin = (TextView)findViewById(R.id.facebooklogin);
		facebooklogin.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		policyTextView = (TextView)findViewById(R.id.policy_TextView);
		
		 // A space separates the existing text from the policy link. The span covers the whole
		 // policy string, and LinkMovementMethod is what lets a ClickableSpan respond to taps.
		 policyTextView.append(" ");
	        SpannableString spStr = new SpannableString(this.
	                getString(R.string.policy));
	        ClickableSpan clickSpan = new PolicyClickSpan();
	        spStr.setSpan(clickSpan, 0, spStr.length(), 
	                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	        policyTextView.append(spStr);
	        policyTextView.setMovementMethod(LinkMovementMethod.getInstance());
		
		new GoogleAnalyticsCore().setupAppview(app, "RegisterActivity");
		new PiwikCore().viewRegister();
		
		textWatcher =  new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // A field counts as filled when its text is non-null and non-empty, so whitespace
                // alone counts. Only the text colour changes; the button stays clickable and
                // postRegister repeats the checks.
                if(usernameEditText.getText() == null || 
                    passwordEditText.getText() == null || 
                    firsrnameEditText.getText() == null || 
                    lastnameEditText.getText() == null ||
                    usernameEditText.getText().toString().length() <= 0 || 
                    passwordEditText.getText().toString().length() <= 0 || 
                    firsrnameEditText.getText().toString().length() <= 0 || 
                    lastnameEditText.getText().toString().length() <= 0) {
                    registerButton.setTextColor(getResources().getColor(
                            R.color.edittext_noselected));    
                }else {
                    registerButton.setTextColor(getResources().getColor(
                            R.color.white));   
                }
            }
        };
        
        usernameEditText.addTextChangedListener(textWatcher);
        passwordEditText.addTextChangedListener(textWatcher);
        firsrnameEditText.addTextChangedListener(textWatcher);
        lastnameEditText.addTextChangedListener(textWatcher);
        
		// The extras are optional; without an intent the defaults stay: not from the launcher and
		// no order.
		Intent intent = getIntent();
		if(intent != null) {
		    isFromLauncher = intent.getBooleanExtra("Launcher", false);
	        mOrderId = intent.getStringExtra("OrderId");
	        mPayerId = intent.getStringExtra("PayerId");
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
		switch(v.getId())  {
		case R.id.back_ImageButton:
			finish();
			break;
		case R.id.register_Button:
            new PiwikCore().goalRegister();
			try {
				postRegister();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			break;
		case R.id.facebooklogin:
			new PiwikCore().eventLoginOnClickFacebook();
			// Marks the Facebook flow so onActivityResult passes the login result to the Facebook
			// session.
			thirdPartLoginSource = 1;
			FacebookLoginUtil facebook = new FacebookLoginUtil(app, 
			        this, mOrderId, mPayerId);
			facebook.setLauncher(isFromLauncher);
			facebook.facebookLogin(this);
			break;
		}
	}
	
	/**
	 * Checks the fields in the order user name, password, first name, last name, and only the
	 * first empty one is highlighted and toasted. Text is not trimmed, so a single space passes.
	 * NoSuchAlgorithmException from the MD5 helper propagates to onClick, which prints it.
	 */
	public void postRegister() throws NoSuchAlgorithmException {
		String userName = usernameEditText.getText().toString();
		if(userName.equals("")) {
			usernameEditText.setBackgroundResource(R.drawable.edittext_errorcolor);
			SimpleToast.showErrorToast(this, R.string.toast_email_null, Toast.LENGTH_SHORT);
			return;
		}
		
		String password = passwordEditText.getText().toString();
		if(password.equals("")) {
			passwordEditText.setBackgroundResource(R.drawable.edittext_errorcolor);
			SimpleToast.showErrorToast(this, R.string.toast_password_null, Toast.LENGTH_SHORT);
			return;
		}
		
		String firstname = firsrnameEditText.getText().toString();
		if(firstname.equals("")) {
			firsrnameEditText.setBackgroundResource(R.drawable.edittext_errorcolor);
			SimpleToast.showErrorToast(this, R.string.toast_first_name_null, Toast.LENGTH_SHORT);
			return;
		}
		
		String lastname = lastnameEditText.getText().toString();
		if(lastname.equals("")) {
			lastnameEditText.setBackgroundResource(R.drawable.edittext_errorcolor);
			SimpleToast.showErrorToast(this, R.string.toast_last_name_null, Toast.LENGTH_SHORT);
			return;
		}
		
		//隐藏键盘
        imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
        
        // A tap while a request is running stops after the checks above. If registration already
        // succeeded, only the relate-order call is sent again.
        if(!mLoginingOrNot)  {
            mLoginingOrNot = true;
            showLoginDialog();
            if(mRegistered) {
                postRelateExpressOrder(mOrderId, mPayerId);
                return;
            }
    		HttpMethod method =new HttpMethod();
    		HttpPostEntity entity = method.postRegister(
    		        firstname, lastname, userName, MD5.getMD5(password));
    		PostResponse r = new PostResponse();
    		PostError e = new PostError();
    		GsonRequest<Register> request = new GsonRequest<Register>(
    		        Method.POST, 
    		        entity.getUrl(), 
    		        entity.getParams(), 
    		        Register.class, 
    		        r, 
    		        e);
    		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
        }
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/**
		 * 如果是Facebook登录特需的
		 */
		if(thirdPartLoginSource == 1) {
			Session session = Session.getActiveSession();
			if (session != null) {
				session.onActivityResult(this, requestCode, resultCode,
						data);
			}
		}
	}

	
	/**
	 * Posts the relate request; OrderResponse and OrderError both clear the busy flag and the
	 * dialog.
	 */
	public void postRelateExpressOrder(String orderId, String thirdPartId) {
        HttpMethod method =new HttpMethod();
        HttpPostEntity entity = method.RelateExpressOrder(orderId, thirdPartId);
        OrderResponse r = new OrderResponse();
        OrderError e = new OrderError();
        GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(
                Method.POST, 
                entity.getUrl(), 
                entity.getParams(), 
                BasicMessage.class, 
                r, 
                e);
        app.addToRequestQueue(request, TAG_REQUEST_CANCEL_2);
	}
	@Override
	public void finish() {
		super.finish();
		// Applies the slide-out transition on every finish, including the one in gotoNextPage.
		overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
	}
	
    private class PolicyClickSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Light grey for the policy link, set after super so it replaces the default link
            // colour.
            int color = Color.rgb(204, 204, 204);
            ds.setColor(color);
        }
        
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent();
            intent.setClass(RegisterActivity.this, WebViewActivity.class);
            intent.putExtra("Url", "http://m.store.example/terms-of-use");
            // The title is passed as a string resource id, not as text.
            intent.putExtra("Title", R.string.privacy_policy);
            startActivity(intent);
            overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
        }
        
    }
	 public class PostResponse implements Response.Listener<Register> {

        @Override
        public void onResponse(Register response) {
            // Any exception while handling, including a null response making isError throw, clears
            // the busy flag and the dialog so the user can tap again.
            try {
                if(!response.isError()) {
                    UserInfoBean user = UserInfoBean.getResource(app);
                    user.setUserId(response.getId());
                    user.setFirstname(response.getFirstName());
                    user.setLastname(response.getLastName());
                    user.setUsername(response.getAccount());
                    user.setToken(response.getToken());
                    
                    UserInfoBean.saveSelfToDiskCache(app); 
                    new AdjustCore().register();
                    // With both ids present, the flow continues through the relate call, which
                    // leaves the dialog up and the flag set until that call completes.
                    if(!StringUtil.isNull(mOrderId) && !StringUtil.isNull(mPayerId)) {
                        mRegistered = true;
                        postRelateExpressOrder(mOrderId, mPayerId);
                    } else {
                        mLoginingOrNot = false;
                        dismissLoginDialog();
                        gotoNextPage();
                    }
                } else {
                    mLoginingOrNot = false;
                    dismissLoginDialog();
                    // The server's message is shown only when it is non-empty; otherwise the form
                    // just becomes usable again without a toast.
                    if(!StringUtil.isNull(response.getMessage()))
                        SimpleToast.showErrorToast(RegisterActivity.this, 
                                response.getMessage(), Toast.LENGTH_SHORT);
            }
            } catch (Exception e) {
                e.printStackTrace();
                mLoginingOrNot = false;
                dismissLoginDialog();
            }
        }
	     
	 }
	 
    public class PostError implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // A network failure only releases the form; no message is shown.
            mLoginingOrNot = false;
            dismissLoginDialog();
        }
         
     }
    
    public class OrderResponse implements Response.Listener<BasicMessage> {

        @Override
        public void onResponse(BasicMessage response) {
            // Moves on whatever the response body says; only a transport error stops the flow.
            mLoginingOrNot = false;
            dismissLoginDialog();
            gotoNextPage();
        }
    }
     
    public class OrderError implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // mRegistered stays true here, so the next register tap retries just the relate call.
            mLoginingOrNot = false;
            dismissLoginDialog();
            SimpleToast.showErrorToast(RegisterActivity.this, R.string.relate_order_failed,
                    Toast.LENGTH_SHORT);
        }
         
     }
    
    /**
     * Opens the guide screen with the launcher flag, closes this screen, and asks the app's
     * activity manager to finish LoginActivity.
     */
    public void gotoNextPage() {
        Intent it = new Intent();
        it.setClass(this, GuideActivity.class);
        it.putExtra("Launcher", isFromLauncher);
        startActivity(it);
        finish();
        app.getActivityManager().finishActivity(LoginActivity.class);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any progress dialog still showing so it does not outlive the activity.
        dismissLoginDialog();
    }
    
    /**
     * show login progress
     */
    private synchronized void showLoginDialog() {
        // A new dialog is created only when none is showing, so repeated calls do not stack
        // dialogs.
        if (mLoginDialog == null || !mLoginDialog.isShowing()) {
            mLoginDialog = new FocusDialog(
                    RegisterActivity.this, 
                    R.string.authenticating);
            mLoginDialog.show();
        }
    }

    /**
     * hide login progress
     */
    private synchronized void dismissLoginDialog() {
        if (mLoginDialog != null && mLoginDialog.isShowing()) {
            mLoginDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next show creates a fresh one.
        mLoginDialog = null;
    }
    
    /**
     * The Facebook login callbacks drive the same progress dialog as registration but do not touch
     * mLoginingOrNot.
     */
    @Override
    public void onFacebookStart() {
        showLoginDialog();
    }

    @Override
    public void onFacebookComplete() {
        dismissLoginDialog();
    }

    @Override
    public void onFacebookError() {
        dismissLoginDialog();
    }
}
