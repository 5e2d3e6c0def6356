/*
 * Shows the signed-in user's profile (first and last name, gender, birthday, avatar) for editing
 * and offers logout. onCreate hides the form behind a loading view and queues a Volley request;
 * UserResponse copies the server profile into the shared UserInfoBean cache, saves it to disk and
 * fills the form, and the response or UserError then reveals the form. An avatar change passes
 * through several activity results: the choice from PictureSelectActivity leads to imageProcess,
 * which fixes timestamped file URIs, then to a camera capture plus crop or a gallery pick that
 * crops itself, and finally to a single upload guarded by updatingAvatarOrNot. postSave checks the
 * form and posts it, and SetResponse updates the cache only after the server accepts. Logout
 * clears local state first, queues a server logout, closes every registered activity and restarts
 * MainActivity.
 */
package com.cyrotix.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotix.bean.BasicMessage;
import com.cyrotix.bean.UserBean;
import com.cyrotix.bean.UserBean.UserInfo;
import com.cyrotix.bean.UserInfoBean;
import com.cyrotix.common.AdjustCore;
import com.cyrotix.common.CookieManager;
import com.cyrotix.common.FacebookCore;
import com.cyrotix.common.FileUtil;
import com.cyrotix.common.GoogleAnalyticsCore;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.HttpMethod.HttpGetEntity;
import com.cyrotix.common.HttpMethod.HttpPostEntity;
import com.cyrotix.common.NetworkLoadingManager;
import com.cyrotix.common.PicassoCore;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.common.UploadAsyncTask;
import com.cyrotix.util.ResponseUtil;
import com.cyrotix.util.StringUtil;
import com.cyrotix.view.CircleImageView;
import com.cyrotix.view.FocusDialog;
import com.cyrotix.view.SimpleToast;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalEditActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Each request tag is the class name plus a suffix, and is passed with its request to
	 * app.addToRequestQueue so requests are grouped by purpose.
	 */
	public final String TAG = PersonalEditActivity.class.getName();
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$" + 1; // Logout
	public final String TAG_REQUEST_CANCEL_2 = TAG + "$" + 2; // get userInfo
	public final String TAG_REQUEST_CANCEL_3 = TAG + "$" + 3; // update user
																// info

	private AppAllBuy app;

	/**
	 * Both are set together by imageProcess and name the crop output file; postAvater uploads the
	 * file at protraitPath, so imageProcess must have run before any upload.
	 */
	private File protraitFile;
	private String protraitPath;

	/**
	 * Side length in pixels of the crop output; with the 1:1 aspect extras the result is 300 by
	 * 300.
	 */
	private static final int CROP = 300;

	/**
	 * The request codes are distinct so onActivityResult can route each result: a gallery pick
	 * (already cropped) and a finished crop both upload, a camera shot starts a crop, the chooser
	 * result picks camera or gallery, and DateActivity returns the birthday.
	 */
	public static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 0;

	public static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;

	public static final int REQUEST_CODE_GETIMAGE_BYCROP = 2;
	public static final int REQUEST_CODE_GETIMAGE_BYELECT = 3;

	public static final int REQUEST_CODE_GET_BIRTHDAY = 4;

	/**
	 * Held as fields because the camera result arrives in a later callback that needs both URIs to
	 * start the crop.
	 */
	private Uri origUri;
	private Uri cropUri;

	private View mContentView;
	private View mLoadingView;

	private View portraitRelativeLayout;
	private CircleImageView portraitImageView;
	private EditText firstNameEditText;
	private EditText lastNameEditText;
	private TextView birthdayTextView;

	/**
	 * Birthday in milliseconds since the epoch, as taken by java.util.Date; 0 means unset and
	 * postSave refuses to send it.
	 */
	private long birthday = 0;
	/**
	 * True while an avatar upload runs; postUpdateAvatar sets it and both upload callbacks clear
	 * it, so only one upload is in flight at a time.
	 */
	private boolean updatingAvatarOrNot = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		app = AppAllBuy.getResource();
		// Registering here lets the logout branch close this screen through finishAllActivity.
		app.getActivityManager().addActivity(this);

		// Get View
		mContentView = findViewById(R.id.content_LinearLayout);
		mLoadingView = findViewById(R.id.loading_View);
		portraitRelativeLayout = findViewById(R.id.portrait_RelativeLayout);
		portraitImageView = (CircleImageView) findViewById(R.id.portrait_ImageView);
		firstNameEditText = (EditText) findViewById(R.id.firstname_EditText);
		lastNameEditText = (EditText) findViewById(R.id.lastname_EditText);
		birthdayTextView = (TextView) findViewById(R.id.birthday_TextView);

		// Event Listener
		portraitRelativeLayout.setOnClickListener(this);
		findViewById(R.id.back_ImageButton).setOnClickListener(this);
		findViewById(R.id.male_Button).setOnClickListener(this);
		findViewById(R.id.female_Button).setOnClickListener(this);
		findViewById(R.id.birthday_ImageButton).setOnClickListener(this);
		findViewById(R.id.save_Button).setOnClickListener(this);
		findViewById(R.id.logout_Button).setOnClickListener(this);

		// login check
		UserInfoBean infoBean = UserInfoBean.getResource(app);
		// A missing or logged-out bean only launches ForceLoginActivity; onCreate goes on and
		// still requests the profile.
		if (infoBean == null || !infoBean.isLogined()) {
			Intent intent = new Intent(PersonalEditActivity.this,
					ForceLoginActivity.class);
			startActivity(intent);
		}

		// The form stays invisible until UserResponse (in its finally block) or UserError shows it
		// again and hides the loading view.
		mContentView.setVisibility(View.INVISIBLE);
		NetworkLoadingManager.showLoadingView(mLoadingView);
		getUserInfo();

		// analytics
		new GoogleAnalyticsCore().setupAppview(app, "PersonalEditActivity");

		// add Piwik
		new PiwikCore().viewUserProfile();
	}

	/**
	 * Builds a GET from the URL supplied by HttpMethod; the body is parsed into UserInfo and
	 * handled by UserResponse or UserError.
	 */
	public void getUserInfo() {
		HttpMethod httpMethod = new HttpMethod();
		HttpGetEntity entity = httpMethod.getUserInfo();
		GsonRequest<UserInfo> gsonRequest = new GsonRequest<UserInfo>(
				Method.GET, entity.getUrl(), UserInfo.class, new UserResponse(),
				new UserError());
		app.addToRequestQueue(gsonRequest, TAG_REQUEST_CANCEL_2);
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
		switch (v.getId()) {
		case R.id.save_Button:
			postSave();
			break;
		case R.id.back_ImageButton:
			finish();
			break;

		// Opens the picture chooser; its answer comes back under REQUEST_CODE_GETIMAGE_BYELECT.
		case R.id.portrait_RelativeLayout:
			Intent intent = new Intent();
			intent.setClass(PersonalEditActivity.this, PictureSelectActivity.class);
			startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYELECT);
			this.overridePendingTransition(R.anim.dialog_enter, 0);
			break;

		// The two gender buttons act as a pair: selecting one clears the other, and their selected
		// state is the only place gender is kept until postSave reads it.
		case R.id.male_Button:
			v.setSelected(true);
			findViewById(R.id.female_Button).setSelected(false);
			break;

		case R.id.female_Button:
			v.setSelected(true);
			findViewById(R.id.male_Button).setSelected(false);
			break;

		case R.id.birthday_ImageButton:
			Intent birthdayIntent = new Intent();
			birthdayIntent.setClass(PersonalEditActivity.this, DateActivity.class);
			startActivityForResult(birthdayIntent, REQUEST_CODE_GET_BIRTHDAY);
			PersonalEditActivity.this.overridePendingTransition(R.anim.dialog_enter, 0);
			break;
		// Local state goes first: the cached user is cleared and saved to disk and cookies are
		// dropped, then the server logout is queued and the activity stack is replaced by a fresh
		// MainActivity.
		case R.id.logout_Button:
			AdjustCore adjust = new AdjustCore();
			adjust.logout();
			// clear userInfo
			UserInfoBean userBean = UserInfoBean.getResource(app);
			userBean.clear();
			UserInfoBean.saveSelfToDiskCache(app);

			CookieManager.getInstance(app).clearCookies();
			postLogout();
			app.getActivityManager().finishAllActivity();
			Intent intents = new Intent();
			intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intents.setClass(PersonalEditActivity.this, MainActivity.class);
			intents.putExtra("IsFoeceLogin", false);
			startActivity(intents);

			overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);

			FacebookCore facebook = new FacebookCore(this);
			facebook.logout();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any cancelled or failed result is ignored, so nothing is uploaded and the fields keep
		// their values.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		// The gallery pick already wrote the cropped image to cropUri, so it goes straight to
		// upload.
		case REQUEST_CODE_GETIMAGE_BYSDCARD:
			postUpdateAvatar();
			break;

		// The camera wrote the full photo to origUri; cropping it into cropUri returns under
		// REQUEST_CODE_GETIMAGE_BYCROP, which then uploads.
		case REQUEST_CODE_GETIMAGE_BYCAMERA:
			startActionCrop(origUri, cropUri);
			break;

		case REQUEST_CODE_GETIMAGE_BYCROP:
			postUpdateAvatar();
			break;

		case REQUEST_CODE_GETIMAGE_BYELECT:
			// 101: take a photo, 100: pick a local picture
			int type = data.getIntExtra("Type", 0);
			if (type == 101) {
				imageProcess(1);
			} else if (type == 100) {
				imageProcess(0);
			}
			break;
		case REQUEST_CODE_GET_BIRTHDAY:
			// Only a nonzero value updates the label, shown as an abbreviated English month, day
			// and year in the device time zone.
			birthday = data.getLongExtra("Time", 0);
			if (birthday != 0) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.US);
				java.util.Date birthdayDate = new java.util.Date(birthday);
				String birthdays = dateFormat.format(birthdayDate);
				birthdayTextView.setText(birthdays);
			}

			break;
		}
	}

	/**
	 * Type 0 starts a gallery pick with crop, type 1 the camera; both file names share one
	 * second-resolution key, as in "allbuy_<key>.jpg" and "allbuy_crop_<key>.jpg", so the camera
	 * file and its crop can be matched.
	 */
	private void imageProcess(int type) {
		File dir = FileUtil.with("/allbuy/temp/");
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		String key = dateFormat.format(new java.util.Date());
		String name = "allbuy_" + key + ".jpg";
		String cropName = "allbuy_crop_" + key + ".jpg";
		File fromFile = new File(dir.getPath(), name);
		protraitPath = dir.getPath() + "/" + cropName;
		protraitFile = new File(protraitPath);
		origUri = Uri.fromFile(fromFile);
		cropUri = Uri.fromFile(protraitFile);
		if (type == 0) {
			startActionPickCrop(cropUri);
		} else if (type == 1) {
			startActionCamera(origUri);
		}
	}

	private void startActionCamera(Uri outUri) {
		// With EXTRA_OUTPUT set, the camera app writes the full image to outUri, and the result
		// intent carries no image.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);

		int backCameraType = 0;
		intent.putExtra("camerasensortype", backCameraType);
		intent.putExtra("autofocus", true);
		intent.putExtra("fullScreen", true);
		intent.putExtra("showActionIcons", false);
		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCAMERA);
	}

	private void startActionPickCrop(Uri outUri) {
		// Asks the gallery to crop the chosen image itself and write it to outUri, so this path
		// needs no separate crop step.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", CROP);
		intent.putExtra("outputY", CROP);
		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYSDCARD);
	}

	private void startActionCrop(Uri inUri, Uri outUri) {
		// Takes the photo at inUri as input and writes the square crop to outUri.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(inUri, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", CROP);
		intent.putExtra("outputY", CROP);
		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCROP);
	}

	/**
	 * The finally block reveals the form even when the response is an error or copying throws, so
	 * the screen never stays stuck on the loading view.
	 */
	public class UserResponse implements Listener<UserInfo> {
		@Override
		public void onResponse(UserInfo response) {
			try {
				// force login
				if (ResponseUtil.needToLogin(PersonalEditActivity.this, response)) {
					Intent intent = new Intent();
					intent.setClass(PersonalEditActivity.this, ForceLoginActivity.class);
					startActivity(intent);
				}

				if (!response.isError()) {
					// save the userInfo
					UserInfoBean userBean = UserInfoBean.getResource(app);
					UserBean user = response.getUserInfo();
					userBean.setUsername(user.getAccount());
					userBean.setGender(user.getGender());
					userBean.setFirstname(user.getFirstName());
					userBean.setLastname(user.getLastName());
					userBean.setAlliance(user.isAliance());
					userBean.setBirthday(user.getBirthday());
					// The avatar is optional; the image is loaded into the portrait only when its
					// URL is non-empty according to StringUtil.isNull.
					if (user.getAvatar() != null) {
						userBean.setAvatarUrl(user.getAvatar().url);
						userBean.setAvatarWidth(user.getAvatar().width);
						userBean.setAvatarHeight(user.getAvatar().height);
						if (!StringUtil.isNull(userBean.getAvatarUrl())) {
							PicassoCore.init(app, userBean.getAvatarUrl(), portraitImageView);
						}
					}
					UserInfoBean.saveSelfToDiskCache(app);

					// update UI
					firstNameEditText.setText(userBean.getFirstname());
					lastNameEditText.setText(userBean.getLastname());
					// Gender arrives as "female"/"1" or "male"/"0"; any other value leaves both
					// buttons unselected, and postSave will then ask for a gender.
					if (userBean.getGender() != null) {
						if (userBean.getGender().equals("female") || userBean.getGender().equals("1")) {
							findViewById(R.id.female_Button).setSelected(true);
						} else if (userBean.getGender().equals("male") || userBean.getGender().equals("0")) {
							findViewById(R.id.male_Button).setSelected(true);
						}
					}
					// A stored nonzero birthday is copied into the field, so saving works without
					// picking the date again.
					if (userBean.getBirthday() != 0) {
						birthday = userBean.getBirthday();
						String birthdays;

						SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.US);

						java.util.Date birthdayDate = new java.util.Date(userBean.getBirthday());
						birthdays = dateFormat.format(birthdayDate);
						birthdayTextView.setText(birthdays);

					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mContentView.setVisibility(View.VISIBLE);
				NetworkLoadingManager.hideLoadingView(mLoadingView);
			}
		}
	}

	/**
	 * On a network error the form is shown empty, with no message.
	 */
	public class UserError implements ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			mContentView.setVisibility(View.VISIBLE);
			NetworkLoadingManager.hideLoadingView(mLoadingView);
		}
	}

	/**
	 * Checks run in order (login, first name, last name, gender, birthday) and the first failure
	 * shows its toast and stops. Names are trimmed, so whitespace alone counts as empty. Gender is
	 * sent as "0" or "1" and the birthday as a decimal millisecond string; for example, female
	 * with no birthday chosen stops at select_birthday_tip.
	 */
	public void postSave() {
		UserInfoBean userBean = UserInfoBean.getResource(app);
		if (userBean == null || !userBean.isLogined()) {
			Intent intent = new Intent(PersonalEditActivity.this,
					ForceLoginActivity.class);
			startActivity(intent);
			return;
		}

		String firstname = firstNameEditText.getText().toString().trim();
		String lastname = lastNameEditText.getText().toString().trim();

		if (firstname.equals("")) {
			firstNameEditText.setBackgroundResource(R.drawable.ic_input_angle_err);
			SimpleToast.showErrorToast(this, R.string.toast_first_name_null, Toast.LENGTH_SHORT);
			return;
		}
		if (lastname.equals("")) {
			lastNameEditText.setBackgroundResource(R.drawable.ic_input_angle_err);
			SimpleToast.showErrorToast(this, R.string.toast_last_name_null, Toast.LENGTH_SHORT);
			return;
		}
		// -1 : not select
		// 0 : male
		// 1: female
		int gender = -1;
		if (findViewById(R.id.male_Button).isSelected()) {
			gender = 0;
		}
		if (findViewById(R.id.female_Button).isSelected()) {
			gender = 1;
		}
		if (gender == -1) {
			SimpleToast.showErrorToast(this, R.string.select_gender_tip, Toast.LENGTH_SHORT);
			return;
		}
		if (birthday == 0) {
			SimpleToast.showErrorToast(this, R.string.select_birthday_tip, Toast.LENGTH_SHORT);
			return;
		}

		HttpMethod httpMethod = new HttpMethod();
		HttpPostEntity entity = httpMethod.postUpdateUserProfile(firstname,
				lastname, String.valueOf(gender), String.valueOf(birthday));
		// SetResponse carries the submitted values so the cached profile changes only after the
		// server accepts them. SetError shows an error toast and leaves the activity open with
		// the edits in place.
		GsonRequest<BasicMessage> gsonRequest = new GsonRequest<BasicMessage>(Method.POST,
				entity.getUrl(), entity.getParams(), BasicMessage.class,
				new SetResponse(firstname, lastname, String.valueOf(gender),
						birthday), new SetError());

		app.addToRequestQueue(gsonRequest, TAG_REQUEST_CANCEL_3);
	}

	/**
	 * A second crop result that arrives while an upload is running is dropped instead of starting
	 * another upload.
	 */
	public void postUpdateAvatar() {
		UserInfoBean userBean = UserInfoBean.getResource(app);
		if (userBean == null || !userBean.isLogined()) {
			Intent intent = new Intent(PersonalEditActivity.this,
					ForceLoginActivity.class);
			startActivity(intent);
			return;
		}
		if (updatingAvatarOrNot) {
			return;
		}
		updatingAvatarOrNot = true;
		postAvater(userBean);
	}

	/**
	 * The FocusDialog stays up until a callback dismisses it. The file goes out as multipart field
	 * "avatar", read from protraitPath.
	 */
	public void postAvater(final UserInfoBean userBean) {
		final FocusDialog dialog = new FocusDialog(this, R.string.setting);
		dialog.show();

		HttpMethod httpMethod = new HttpMethod();
		HttpGetEntity entity = httpMethod.getUpdateAvatar();
		UploadAsyncTask.UploadFileListener listener = new UploadAsyncTask.UploadFileListener() {
			@Override
			public void onError(Exception e) {
				if (dialog!=null && dialog.isShowing()) {
					dialog.dismiss();
				}
				updatingAvatarOrNot = false;
			}

			@Override
			public void onSuccess(String response) {
				try {
					// Returning here still runs the finally block, so the dialog closes and the
					// flag clears even on an empty body.
					if (response == null || response.equals("")) {
						return;
					}
					JSONObject resultJson = new JSONObject(response);
					// getBoolean throws JSONException when "error" is absent; the catch prints it,
					// and finally still cleans up.
					boolean isError = resultJson.getBoolean("error");
					if (isError) {
						SimpleToast.showErrorToast(PersonalEditActivity.this, R.string.update_avatar_error, Toast.LENGTH_SHORT);
					} else {
						JSONObject jsonObject = resultJson
								.getJSONObject("image");
						userBean.setAvatarUrl(jsonObject.getString("url"));
						userBean.setAvatarWidth(jsonObject.getInt("width"));
						userBean.setAvatarHeight(jsonObject.getInt("height"));
						UserInfoBean.saveSelfToDiskCache(app);
						// The preview comes from the local crop file, not from the returned URL,
						// so no download is needed.
						portraitImageView.setImageURI(cropUri);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					if (dialog!=null && dialog.isShowing()) {
						dialog.dismiss();
					}
					updatingAvatarOrNot = false;
				}
			}
		};
		Map<String, String> images = new HashMap<String, String>();
		images.put("avatar", this.protraitPath);
		UploadAsyncTask asyncTask = new UploadAsyncTask(entity.getUrl(),
				images, listener);
		asyncTask.execute();
	}

	public class SetError implements ErrorListener {
		@Override
		public void onErrorResponse(VolleyError resultInfo) {
			SimpleToast.showErrorToast(PersonalEditActivity.this, R.string.save_profile_failed,
					Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Saves the submitted values because the cache is written only when the server answers without
	 * error. The gender string "0" or "1" is one of the forms that UserResponse maps back to a
	 * button.
	 */
	public class SetResponse implements Listener<BasicMessage> {

		private String firstName;
		private String lastName;
		private String gender;
		private long birthday;

		public SetResponse(String firstName, String lastName, String gender,
				long birthday) {
			this.firstName = firstName;
			this.lastName = lastName;
			this.gender = gender;
			this.birthday = birthday;
		}

		@Override
		public void onResponse(BasicMessage resultInfo) {

			try {
				if (!resultInfo.isError()) {
					UserInfoBean userBean = UserInfoBean.getResource(app);
					userBean.setFirstname(firstName);
					userBean.setLastname(lastName);
					userBean.setGender(gender);
					userBean.setBirthday(birthday);
					UserInfoBean.saveSelfToDiskCache(app);

					// A successful save closes the editor; a server-side error leaves it open with
					// nothing shown.
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The outcome is ignored: both listeners are empty, and local logout has already happened.
	 */
	public void postLogout() {
		HttpMethod httpMethod = new HttpMethod();
		HttpPostEntity entity = httpMethod.postLogout();
		GsonRequest<BasicMessage> gsonRequest = new GsonRequest<BasicMessage>(
				Method.POST, entity.getUrl(), entity.getParams(),
				BasicMessage.class, new LogoutResponse(), new LogoutError());
		app.addToRequestQueue(gsonRequest, TAG_REQUEST_CANCEL_1);
	}

	public class LogoutResponse implements Listener<BasicMessage> {
		@Override
		public void onResponse(BasicMessage response) {

		}
	}

	public class LogoutError implements ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {

		}
	}

	@Override
	public void finish() {
		super.finish();
		// Overriding finish gives the slide-out animation to every way of leaving: the back
		// button, a successful save and logout.
		overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
	}
}
