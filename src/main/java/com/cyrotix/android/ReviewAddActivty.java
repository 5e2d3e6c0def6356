/*
 * Collects a review for one order item (a star rating of at least 1, a title, body text and
 * optional photos) and submits it. Photos come from the camera, followed by a separate crop step,
 * or from the gallery with cropping requested. Either way they land as square files in a temp
 * folder, and their paths go into the grid adapter whose header holds the form. On the done
 * button, photos are uploaded one at a time through a callback chain that advances a shared
 * position counter and collects the returned file ids. The chain then posts the comment with those
 * ids through the app's request queue. A successful post returns the order item id to the caller
 * and closes the screen.
 */
package com.cyrotix.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyrotix.adapter.RatingAdapter;
import com.cyrotix.bean.CommentResponseBean;
import com.cyrotix.bean.SnapshotBean;
import com.cyrotix.common.FileUtil;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.PicassoCore;
import com.cyrotix.common.UploadAsyncTask;
import com.cyrotix.util.StringUtil;
import com.cyrotix.view.FocusDialog;
import com.cyrotix.view.HeaderGridView;
import com.cyrotix.view.MuliAlertDialog;
import com.cyrotix.view.SimpleToast;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewAddActivty extends BaseActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {

	public final String TAG = ReviewAddActivty.class.getSimpleName();
	/**
	 * Tag the comment post is queued under in the app's request queue.
	 */
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";

	private TextView mNameTextView;
	private TextView mPriceTextView;

	private MuliAlertDialog mExitDialog;

	/**
	 * Order item being reviewed, read from the "Id" extra; the done button does nothing while it
	 * is null or empty, and it is echoed back in the success result.
	 */
	private String mOrderItemId;
	private RatingBar mRatingBar;
	private EditText mTitleEditText;
	private TextView mContentEditText;
	private TextView mLeftCountTextView;

	/**
	 * Request codes read by onActivityResult: camera capture, crop of that capture, a picker
	 * result whose "Type" extra chooses the source, and gallery pick with crop.
	 */
	public final static int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;
	public final static int REQUEST_CODE_GETIMAGE_BYCROP = 2;
	public final static int REQUEST_CODE_GETIMAGE_BYELECT = 3;
	public final static int REQUEST_CODE_GETIMAGE_BYSDCARD = 0;

	/**
	 * State of the current capture, reset by imageProcess: the crop file path is what ends up in
	 * the adapter, origUri is where the camera writes, cropUri where the cropped square goes.
	 */
	private File protraitFile;
	private String protraitPath;
	private Uri origUri;
	private Uri cropUri;
	private ImageView mPictureImageView;
	/**
	 * Cropped output is CROP by CROP pixels, 300x300, with a 1:1 aspect.
	 */
	private final static int CROP = 300;

	private FocusDialog mFocusDialog;
	private AppAllBuy app;

	private HeaderGridView mGrdiView;
	private RatingAdapter mAdapter;

	/**
	 * Adapter index of the next picture to upload; reset to 0 per submit and advanced by each
	 * upload callback.
	 */
	private int mUploadPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review_add);

		app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);

		findViewById(R.id.cancel_Button).setOnClickListener(this);
		findViewById(R.id.done_Button).setOnClickListener(this);

		mGrdiView = (HeaderGridView) findViewById(R.id.grid);
		View headerView = getLayoutInflater().inflate(R.layout.view_review_add_header, mGrdiView, false);
		mPictureImageView = (ImageView) headerView.findViewById(R.id.picture_ImageView);
		mNameTextView = (TextView) headerView.findViewById(R.id.name_TextView);
		mPriceTextView = (TextView) headerView.findViewById(R.id.price_TextView);
		mRatingBar = (RatingBar) headerView.findViewById(R.id.ratingBar);
		mRatingBar.setOnRatingBarChangeListener(this);
		// Runs the clamp once so the bar starts at 1 or more even if the layout gives it zero.
		onRatingChanged(mRatingBar, mRatingBar.getRating(), false);

		mTitleEditText = (EditText) headerView.findViewById(R.id.title_EditText);
		mLeftCountTextView = (TextView) headerView.findViewById(R.id.leftCount_TextView);
		mContentEditText = (TextView) headerView.findViewById(R.id.content_EditText);

		mGrdiView.addHeaderView(headerView);
		mAdapter = new RatingAdapter(this);

		mTitleEditText.addTextChangedListener(titleTextWatcher);

		// Same 50 the title watcher subtracts from, shown before any text is typed.
		mLeftCountTextView.setText("50");

		mGrdiView.setAdapter(mAdapter);

		Intent intent = getIntent();
		if (intent != null) {
			mOrderItemId = intent.getStringExtra("Id");
			mNameTextView.setText(intent.getStringExtra("Name"));
			// Currency symbol and price are joined with no separator.
			mPriceTextView.setText(intent.getStringExtra("Symbol") + intent.getStringExtra("Price"));
			SnapshotBean snapshot = intent.getParcelableExtra("Snnapshot");
			// The header picture loads only if a snapshot was passed and reports itself enabled.
			if (snapshot != null && snapshot.enabled()) {
				PicassoCore.init(app, snapshot.url, mPictureImageView);
			}
		}
	}

	private TextWatcher titleTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Remaining count is 50 minus the title length, so a 12-character title shows 38.
			mLeftCountTextView.setText(String.valueOf(50 - mTitleEditText.length()));
		}
	};

	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	public void showExitDialog() {
		mExitDialog = new MuliAlertDialog(this, R.string.delete_ratings_picture_tip,
				R.string.the_review_not_saved, R.string.stay, R.string.leave);

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The positive button only closes the dialog; the negative one also flags it so
				// the dismiss listener finishes the activity.
				switch (v.getId()) {

				case R.id.positive_Button:
					dismissExitDialog();
					break;
				case R.id.negative_Button:
					dismissExitDialog();
					mExitDialog.setFinishParent(true);
					break;
				}
			}
		};

		mExitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mExitDialog.isFinishParent()) {
					finish();
				}
			}
		});

		mExitDialog.setOnClickListener(clickListener);
		mExitDialog.show();
	}

	public void dismissExitDialog() {
		if (mExitDialog != null) {
			mExitDialog.dismiss();
		}
	}

	public void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * hide virtual key board
	 */
	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mTitleEditText.getWindowToken(), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, leaving the picture list unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_GETIMAGE_BYCAMERA:
				// Camera output at origUri is cropped into cropUri; that result comes back as
				// REQUEST_CODE_GETIMAGE_BYCROP.
				startActionCrop(origUri, cropUri);// 裁剪图片
				break;
			case REQUEST_CODE_GETIMAGE_BYCROP:
				mAdapter.addItem(protraitPath);
				mAdapter.notifyDataSetChanged();
				break;
			// The gallery pick was asked to crop straight into cropUri, so protraitPath already
			// names the result.
			case REQUEST_CODE_GETIMAGE_BYSDCARD:
				mAdapter.addItem(protraitPath);
				mAdapter.notifyDataSetChanged();
				break;
			case REQUEST_CODE_GETIMAGE_BYELECT:
				// 101 means take a photo, 100 means pick from the gallery; any other value does
				// nothing.
				int type = data.getIntExtra("Type", 0);
				if (type == 101) {
					imageProcess(1);
				} else if (type == 100) {
					imageProcess(0);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds fresh file names sharing one timestamp in the app's temp folder, stores them in the
	 * capture fields, and launches the chosen source: 0 for gallery with crop, 1 for camera. Only
	 * the crop path is kept in protraitPath, since both routes end with a cropped file there.
	 */
	private void imageProcess(int which) {
		File sdcardTempFile = FileUtil.with("/allbuy/temp/");
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		String timeDate = dateFormat.format(new Date());
		String origPath = "allbuy_" + timeDate + ".jpg";
		String cropPath = "allbuy_crop_" + timeDate + ".jpg";
		File sourceFile = new File(sdcardTempFile.getPath(), origPath);
		protraitPath = sdcardTempFile.getPath() + "/" + cropPath;

		protraitFile = new File(protraitPath);
		origUri = Uri.fromFile(sourceFile);
		cropUri = Uri.fromFile(protraitFile);

		if (which == 0) {
			startActionPickCrop(cropUri);// 选图后裁剪
		} else if (which == 1) {
			startActionCamera(origUri);// 拍照后裁剪
		}
	}

	/**
	 * 启动手机附带的拍照功能
	 *
	 */
	private void startActionCamera(Uri output) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("camerasensortype", 0);
		intent.putExtra("autofocus", true); // 自动对焦
		intent.putExtra("fullScreen", true); // 全屏
		intent.putExtra("showActionIcons", false);
		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCAMERA);
	}

	/**
	 * 选择图片裁剪
	 */
	private void startActionPickCrop(Uri output) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP);
		intent.putExtra("outputY", CROP);
		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYSDCARD);
	}

	/**
	 * 拍照后裁剪
	 */
	private void startActionCrop(Uri data, Uri output) {
		// Uses the platform camera app's crop action, with the captured file as input and cropUri
		// as output.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP);
		intent.putExtra("outputY", CROP);
		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCROP);
	}

	public void showFocusDialog() {
		// A new progress dialog is created only when none is showing, so repeated calls don't
		// stack dialogs.
		if (mFocusDialog == null || !mFocusDialog.isShowing()) {
			mFocusDialog = new FocusDialog(this, R.string.authenticating);
			mFocusDialog.show();
		}
	}

	public void dismissFocusDialog() {
		if (mFocusDialog != null) {
			mFocusDialog.dismiss();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Every finish, including from the exit dialog and after a successful post, plays this
		// slide transition.
		this.overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_Button:
			showExitDialog();
			break;
		case R.id.done_Button:
			// Order id, trimmed title and trimmed content must each be non-empty; if any is
			// missing the tap does nothing and shows no message.
			if (!StringUtil.isNull(mOrderItemId)) {
				String title = mTitleEditText.getText().toString().trim();
				if (!StringUtil.isNull(title)) {
					String content = mContentEditText.getText().toString().trim();
					if (!StringUtil.isNull(content)) {
						try {
							// The progress dialog stays up through all uploads and the post; the
							// comment callbacks or the catch below dismiss it.
							showFocusDialog();

							postUploadCommentImage(title, content);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							dismissFocusDialog();
						}
					}
				}
			}

			break;
		}
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		if (ratingBar.getRating() < 1) {
			ratingBar.setRating(1);
		}
	}

	/**
	 * Starts a fresh upload chain with an empty id list and position 0, passing the upload URL on
	 * to upload.
	 */
	public void postUploadCommentImage(final String title, final String content) throws UnsupportedEncodingException {
		final HttpMethod method = new HttpMethod();
		HttpMethod.HttpGetEntity entity = method.getUploadCommentImage();

		final JSONArray imageIds = new JSONArray();
		mUploadPosition = 0;

		upload(entity.getUrl(), title, content, imageIds);
	}

	public void upload(final String url, final String title, final String content, final JSONArray imageIds) {

		// The chain ends when the adapter yields null at the current position; with two pictures
		// it uploads positions 0 and 1, then at 2 posts the comment.
		if (mAdapter.getItem(mUploadPosition) == null) {
			postAddComment(title, content, imageIds);
		} else {
			Map<String, String> file = new HashMap<String, String>();
			file.put("file", mAdapter.getItem(mUploadPosition));
			UploadAsyncTask task = new UploadAsyncTask(url, null, file, new UploadAsyncTask.UploadFileListener() {

				@Override
				public void onSuccess(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						String id = jsonObject.optString("fileId");
						// Only non-empty fileId values are kept; a reply that fails to parse still
						// advances to the next picture.
						if (!StringUtil.isNull(id)) {
							imageIds.put(id);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					mUploadPosition++;
					upload(url, title, content, imageIds);
				}

				@Override
				public void onError(Exception error) {
					// A failed upload is skipped, not retried, and the comment is still posted
					// with whatever ids were collected.
					mUploadPosition++;
					upload(url, title, content, imageIds);
				};
			});
			task.execute();
		}
	}

	public void postAddComment(String title, String content, JSONArray imageIds) {
		// Score is the bar value as text, so a four-star rating gives "4.0".
		String score = String.valueOf(mRatingBar.getRating());
		String images = null;
		if (imageIds != null) {
			// Ids go out as a JSON array string, or "[]" when no picture uploaded.
			images = imageIds.toString();
		}

		HttpMethod method = new HttpMethod();
		HttpMethod.HttpPostEntity entity = method.postComment(mOrderItemId, title, content, score, images);

		CommentResponse r = new CommentResponse();
		CommentError e = new CommentError();
		GsonRequest<CommentResponseBean.Comment> request = new GsonRequest<CommentResponseBean.Comment>(Request.Method.POST, entity.getUrl(),
				entity.getParams(), CommentResponseBean.Comment.class, r, e);

		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the progress dialog along with the activity.
		dismissFocusDialog();
	}

	/**
	 * A failed comment post ends the progress and shows a generic failure toast; the screen stays
	 * open so the user can tap done again.
	 */
	public class CommentError implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			dismissFocusDialog();
			SimpleToast.showTipToast(app, R.string.comment_failed, 0);
		}
	}

	public class CommentResponse implements Response.Listener<CommentResponseBean.Comment> {

		@Override
		public void onResponse(CommentResponseBean.Comment response) {
			dismissFocusDialog();
			// A server-reported error shows the server's message and leaves the screen open.
			if (response.isError()) {
				SimpleToast.showErrorToast(app, response.getMessage(), 0);
				return;
			}
			try {
				SimpleToast.showTipToast(app, R.string.comment_success, 1);
				Intent intent = new Intent();
				// Hands the reviewed order item id back with RESULT_OK so the caller knows which
				// item now has a review.
				intent.putExtra("Id", mOrderItemId);
				setResult(RESULT_OK, intent);
				finish();
			} catch (NullPointerException e) {
				e.printStackTrace();
				SimpleToast.showTipToast(app, R.string.comment_failed, 0);
			}
		}
	}
}
