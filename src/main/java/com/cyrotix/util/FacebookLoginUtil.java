/*
 * Drives a Facebook sign-in and the server login after it, reporting start, completion or error to
 * an IFacebookResult listener. facebookLogin hands control to FacebookCore. Once the Graph user
 * arrives, the liked pages and the profile picture are requested. The picture callback posts a
 * third-party login, and every answer to that post leads to getUserInfo. The user info response
 * fills and saves the UserInfoBean cache, then either relates an express order or opens the next
 * page. The inner callback classes share the listener, the activity and the liked-pages JSON
 * through this object's fields.
 */
package com.cyrotix.util;

import android.app.Activity;
import android.content.Intent;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.ForceLoginActivity;
import com.cyrotix.android.LauncherActivity;
import com.cyrotix.android.MainActivity;
import com.cyrotix.android.R;
import com.cyrotix.bean.BasicMessage;
import com.cyrotix.bean.ThirdPartLogin;
import com.cyrotix.bean.UserBean;
import com.cyrotix.bean.UserInfoBean;
import com.cyrotix.common.AdjustCore;
import com.cyrotix.common.FacebookCore;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.PiwikCore;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.Request;
import com.facebook.model.GraphUser;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookLoginUtil {

    /**
     * Set by facebookLogin; every callback checks it for null before notifying.
     */
    private IFacebookResult mListener;

    private final String TAG = FacebookLoginUtil.class.getName();
    /**
     * There is one Volley tag per request kind: 1 for the third-party login, 2 for user info, 3
     * for the likes upload and 4 for the order relation.
     */
    public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
    public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";
    public final String TAG_REQUEST_CANCEL_3 = TAG + "$3";
    public final String TAG_REQUEST_CANCEL_4 = TAG + "$4";
    private String mOrderId; // 手动输入一笔快递单号，登录的时候需要带动去关联起来
    private String mPayerId; // 手动输入一笔快递单号，登录的时候需要带动去关联起来
    private AppAllBuy app;
    private Activity activity;
    /**
     * Created on the first facebookLogin call and reused by later calls.
     */
    private FacebookCore facebook;
    /**
     * Raw JSON array text from the likes response, written just before postUserLikes reads it.
     */
    private String facebookUserLikes;



    /**
     * Start fires once the Graph user is fetched, complete after the next page is handled, and
     * error on a failed server step.
     */
    public interface IFacebookResult {
        public void onFacebookComplete();

        public void onFacebookStart();

        public void onFacebookError();
    }

    /**
     * Whether the login was started from the launcher page
     */
    private boolean isFromLauncher = false;

    public void setLauncher(boolean isLauncher) {
        this.isFromLauncher = isLauncher;
    }

    public boolean getLauncher() {
        return this.isFromLauncher;
    }


    /**
     * The order and payer ids are used only if both are present when user info arrives.
     */
    public FacebookLoginUtil(AppAllBuy app, Activity activity, String orderId, String payerId) {
        super();
        this.app = app;
        this.activity = activity;
        mOrderId = orderId;
        mPayerId = payerId;
    }


    /*
     * Facebook 登录过程 1.初始化 2.调用login() 3.获取UserInfo
     * 4.获取UserPhoto 5.获取UserLikes 6.第三方登录后得到token
     * 7.根据token得到userInfo,存储userInfo
     */
    public void facebookLogin(IFacebookResult l) {

        if (facebook == null) {
            facebook = new FacebookCore(activity);
        }
        mListener = l;
        // Each call replaces the user-info callback and the listener, so only the latest caller is
        // notified.
        facebook.setUserInfoChangedCallback(new FacebookCore.UserInfoChangedCallback() {
            @SuppressWarnings("deprecation")
            @Override
            public void onUserInfoFetched(GraphUser user) {
                // A null user triggers nothing, so the listener gets neither start nor error.
                if (null != user) {
                    if (mListener != null) {
                        mListener.onFacebookStart();
                    }
                    // The likes run on their own, and their result never reaches the listener.
                    facebook.fetchUserLikes(new UserLikesCallback());// Like page
                    facebook.fetchUserPicture(new PictureCallback(user));
                }
            }
        });
        facebook.login();
    }


    /**
     * Posts the Facebook profile as a third-party login
     */
    public void onComplete(GraphUser user, String avatarLink) {

        // Name and id come from GraphUser getters, while email and gender come from the raw JSON,
        // where optString gives an empty string for a missing field.
        String firstName = user.getFirstName();
        String lastName = user.getLastName();
        String thirdPartId = user.getId();
        String email = user.getInnerJSONObject().optString("email");
        String gender = user.getInnerJSONObject().optString("gender");

        HttpMethod httpMethod = new HttpMethod();
        HttpMethod.HttpPostEntity entiy = httpMethod.postThridPartLogin(thirdPartId, firstName, lastName,
                gender, avatarLink, email, 1);
        // The handler keeps the posted parameter map so it can copy the profile into the cache by
        // the keys it reads.
        ThirdResponse r = new ThirdResponse(entiy.getParams());
        ThirdError e = new ThirdError();
        GsonRequest<ThirdPartLogin> request =
                new GsonRequest<ThirdPartLogin>(1, entiy.getUrl(),
                        entiy.getParams(), ThirdPartLogin.class, r, e);
        app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
    }


    /**
     * Request user information
     * 获取用户信息
     */
    public void getUserInfo() {
        HttpMethod httpMethod = new HttpMethod();
        HttpMethod.HttpGetEntity entity = httpMethod.getUserInfo();
        UserResponse r = new UserResponse();
        UserError e = new UserError();
        GsonRequest<UserBean.UserInfo> request =
                new GsonRequest<UserBean.UserInfo>(0, entity.getUrl(),
                        UserBean.UserInfo.class, r, e);
        app.addToRequestQueue(request, TAG_REQUEST_CANCEL_2);
    }


    /**
     * Associated with a express order
     * 关联一笔快递单
     */
    public void postRelateExpressOrder(String orderId, String payerId) {
        HttpMethod httpMethod = new HttpMethod();
        HttpMethod.HttpPostEntity entity = httpMethod.RelateExpressOrder(orderId, payerId);
        OrderResponse r = new OrderResponse();
        OrderError e = new OrderError();
        GsonRequest<BasicMessage> request =
                new GsonRequest<BasicMessage>(1, entity.getUrl(),
                        entity.getParams(), BasicMessage.class, r, e);
        app.addToRequestQueue(request, TAG_REQUEST_CANCEL_4);
    }

    /**
     * Each step up after successful login and user information request
     * complete, jump to the next page
     * 每步骤登录成功用户信息请求完成后，默认跳转到下一页面
     */
    public void gotoNextPage() {
        // From the launcher, MainActivity opens with a slide transition and the launcher closes;
        // otherwise no page opens and only the force-login screen is closed, in the same two ways.
        if (isFromLauncher) {
            Intent intent = new Intent(activity, MainActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
            if (activity instanceof LauncherActivity) {
                activity.finish();
            } else {
                // Here the launcher lies further back, so it is closed through the app's activity
                // manager before this activity finishes.
                app.getActivityManager().finishActivity(LauncherActivity.class);
                activity.finish();
            }
        } else {
            if (activity instanceof ForceLoginActivity) {
                activity.finish();
            } else {
                app.getActivityManager().finishActivity(ForceLoginActivity.class);
                activity.finish();
            }
        }
    }

    /**
     * Batch upload user Like
     * 批量上传用户Like
     */
    public void postUserLikes() {
        HttpMethod httpMethod = new HttpMethod();
        // Sends the field set by UserLikesCallback; LikeResponse and LikeError ignore the outcome.
        HttpMethod.HttpPostEntity entiy = httpMethod.postUserFacebookLikes(app, facebookUserLikes);
        GsonRequest<BasicMessage> request =
                new GsonRequest<BasicMessage>(1, entiy.getUrl(),
                        entiy.getParams(), BasicMessage.class, new LikeResponse(), new LikeError());
        app.addToRequestQueue(request, TAG_REQUEST_CANCEL_3);
    }

    public class UserError implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (mListener != null) {
                mListener.onFacebookError();
            }
        }

    }

    public class UserResponse implements Response.Listener<UserBean.UserInfo> {

        @Override
        public void onResponse(UserBean.UserInfo response) {
            // Copies the server profile into the cached UserInfoBean and saves it before any
            // navigation.
            try {
                UserInfoBean entity = UserInfoBean.getResource(app);
                UserBean bean = response.getUserInfo();
                entity.setUserId(bean.getId());
                entity.setFirstname(bean.getFirstName());
                entity.setLastname(bean.getLastName());
                entity.setUsername(bean.getAccount());
                // Avatar fields are overwritten only when the server sends an avatar; otherwise
                // the earlier cached values stay.
                if (bean.getAvatar() != null) {
                    entity.setAvatarUrl(bean.getAvatar().url);
                    entity.setAvatarWidth(bean.getAvatar().width);
                    entity.setAvatarHeight(bean.getAvatar().height);
                }
                entity.setGender(bean.getGender());
                entity.setBirthday(bean.getBirthday());
                entity.setAlliance(bean.isAliance());
                UserInfoBean.saveSelfToDiskCache(app);

                new PiwikCore().goalFacebookLoginIn();

                // With both ids set, completion waits for OrderResponse, and an OrderError reports
                // an error with no page change.
                if (!StringUtil.isNull(mOrderId) && !StringUtil.isNull(mPayerId)) {
                    postRelateExpressOrder(mOrderId, mPayerId);
                } else {
                    gotoNextPage();
                    if (mListener != null) {
                        mListener.onFacebookComplete();
                    }
                }
            } catch (Exception e) {
                // An exception while copying or saving reports an error and skips navigation.
                e.printStackTrace();
                if (mListener != null) {
                    mListener.onFacebookError();
                }
            }

        }
    }


    public class OrderError implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (mListener != null) {
                mListener.onFacebookError();
            }
        }
    }

    public class OrderResponse implements Response.Listener<BasicMessage> {

        @Override
        public void onResponse(BasicMessage response) {
            gotoNextPage();
            if (mListener != null) {
                mListener.onFacebookComplete();
            }
        }
    }


    public class LikeError implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
        }
    }

    public class LikeResponse implements Response.Listener<BasicMessage> {
        @Override
        public void onResponse(BasicMessage response) {
        }
    }


    /**
     * Third-party login error, request user information
     * 第三方登陆失败，获取用户信息
     */
    public class ThirdError implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A failed third-party post falls through to the user info request, just as a success
            // does.
            getUserInfo();
        }
    }

    public class ThirdResponse implements Response.Listener<ThirdPartLogin> {

        /**
         * The parameters sent with the login post, read back by key after a successful answer.
         */
        private Map<String, String> map;

        public ThirdResponse(Map<String, String> map) {
            this.map = map;
        }

        @Override
        public void onResponse(ThirdPartLogin response) {
            try {
                // A server-reported error notifies the listener, yet, like a caught exception,
                // still falls through to getUserInfo below.
                if (response.isError()) {
                    if (mListener != null) {
                        mListener.onFacebookError();
                    }
                } else {
                    new AdjustCore().thirdLogin();
                    UserInfoBean bean = UserInfoBean.getResource(app);
                    bean.setFirstname(map.get("firstName"));
                    bean.setLastname(map.get("lastName"));
                    // The email serves as the cached username until user info replaces it with the
                    // account name.
                    bean.setUsername(map.get("email"));
                    bean.setGender(map.get("gender"));
                    bean.setAvatarUrl(map.get("avatarLink"));
                    bean.setToken(response.getToken());
                    UserInfoBean.saveSelfToDiskCache(app);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs for every outcome of this response, so user info is requested once the
            // third-party post answers.
            getUserInfo();
        }
    }


    /**
     * Fetches the Facebook avatar URL, then posts the third-party login
     * 获取facebook头像后进行第三方登录
     */
    @SuppressWarnings("deprecation")
    public class PictureCallback implements Request.Callback {

        public GraphUser user;

        public PictureCallback(GraphUser user) {
            this.user = user;
        }

        @Override
        public void onCompleted(com.facebook.Response response) {
            // Stays null if parsing fails.
            String avatarLink = null;
            try {
                JSONObject obj = new JSONObject(response.getRawResponse());
                // A missing data object makes optJSONObject return null and the chained call
                // throw, which the catch below handles.
                avatarLink = obj.optJSONObject("data").optString("url");
            } catch (Exception e) {
                e.printStackTrace();
                // The finally block still runs after this return, so onComplete is called with a
                // null avatar link on any parse failure.
                return;
            } finally {
                onComplete(user, avatarLink);
            }
        }
    }



    /**
     * Get Facebook user Likes request
     * 获取Facebook的User的Likes请求
     */
    public class UserLikesCallback implements Request.Callback {
        @Override
        public void onCompleted(com.facebook.Response response) {
            String s;
            try {
                s = response.getRawResponse();
                // Nothing is posted when the response is empty or its data array is missing or
                // empty.
                if (!StringUtil.isNull(s)) {
                    JSONObject obj = new JSONObject(s);
                    JSONArray ar = obj.optJSONArray("data");
                    if (ar != null && ar.length() > 0) {
                        // Stored before postUserLikes, which reads this field instead of taking an
                        // argument.
                        facebookUserLikes = ar.toString();
                        postUserLikes();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
