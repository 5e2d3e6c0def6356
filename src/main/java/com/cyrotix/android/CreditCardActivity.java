/*
 * Runs the credit-card payment page for one order, whose id, price, currency symbol and pay method
 * arrive as intent extras. On creation it loads the user's saved cards and then, whether or not
 * that succeeds, the card types. The form appears only when the types arrive, prefilled with the
 * first saved card if there is one. Pressing pay checks the typed fields, fetches the order's
 * payment info, merges it with the card data into a form map and posts it, opening the success
 * page on a positive reply. mSelectedCardBean and mSelectedTypeView are shared by the saved-card,
 * card-type and submit paths, and each request is kept in mRequests so onDestroy can cancel it.
 */
package com.cyrotix.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotix.bean.CardTypeBean;
import com.cyrotix.bean.CreditCardBean;
import com.cyrotix.bean.CreditCardResponse;
import com.cyrotix.bean.OrderBean;
import com.cyrotix.bean.PayInfoV1Bean;
import com.cyrotix.bean.SnapshotBean;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.NetworkLoadingManager;
import com.cyrotix.common.PicassoCore;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.util.DensityUtil;
import com.cyrotix.util.GsonUtil;
import com.cyrotix.util.StringUtil;
import com.cyrotix.view.FlowLayout;
import com.cyrotix.view.FocusDialog;
import com.cyrotix.view.SimpleAlertDialog;
import com.cyrotix.view.SimpleToast;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * (信用卡支付页面)
 *
 * @package com.cyrotix.android
 */
public class CreditCardActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the saved-card picker; onActivityResult reacts only to results that carry
	 * this code together with RESULT_OK.
	 */
	public static final int REQUEST_CODE_CARD_LIST = 100;

	/** (项目上下文) */
	private AppAllBuy app;

	/** (订单ID) */
	private String mOrderId;

	/** (订单支付方式) */
	private String mPayMethod;

	/** (退出时是否只关闭当前页面) */
	private boolean mIsFinishSelf;

	/** (当前页面的弹出框) */
	private SimpleAlertDialog mExitDialog;

	/** (选中的信用卡对象) */
	private CreditCardBean mSelectedCardBean;

	/** (我的信用卡列表) */
	private ArrayList<CreditCardBean> mCreditCardList;

	/** (信用卡类型列表) */
	private List<CardTypeBean> mCardTypeList;

	/**
	 * Holds one inflated view per card type, each tagged with its CardTypeBean;
	 * setSelectedCardType and validatePayParms read those tags back.
	 */
	private FlowLayout mCardFlowLayout;

	/** (选中的卡类型的布局对象) */
	private View mSelectedTypeView;

	/**
	 * Hidden by bindContentView and shown only when two or more saved cards exist; clicking it
	 * opens the card picker.
	 */
	private TextView mChangeCardTextView;

	/**
	 * Shows a masked saved number and is disabled while a saved card is selected.
	 */
	private EditText mNumberEditText;

	/**
	 * Month and year take the two halves of a saved four-character expiry; validation needs at
	 * least two characters in each.
	 */
	private EditText mMonthEditText;

	private EditText mYearEditText;

	/**
	 * Always typed by the user, even with a saved card; its value is sent as cvv.
	 */
	private EditText mSecurityCodeEditText;

	/**
	 * From onCreate until the card-type list arrives, the loading view shows while the content and
	 * pay button stay invisible.
	 */
	private View mLoadingView;

	private View mContentView;

	private View mPayButton;

	/**
	 * Read from the Price extra and shown after the currency symbol in onCreate.
	 */
	private String mActualPay;

	/** (信用卡号码) */
	private String mCardNumber;

	/** (信用卡类型) */
	private String mCardType;

	/** (信用卡到期时间-月) */
	private String mMonth;

	/** (信用卡到期时间-年) */
	private String mYear;

	/** (信用卡数证码) */
	private String mCVV;

	/** (加载框) */
	private FocusDialog mFocusDialog;

	/**
	 * Used for all three email keys in the payment form when the order info has no email.
	 */
	private final String DEFAULT_EMAIL = "support@mail.example";

	/**
	 * Queue tags, one per request kind: 1 saved cards, 2 card types, 3 order pay info, 4 payment
	 * post.
	 */
	public final String TAG = CreditCardActivity.class.getSimpleName();
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
	public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";
	public final String TAG_REQUEST_CANCEL_3 = TAG + "$3";
	public final String TAG_REQUEST_CANCEL_4 = TAG + "$4";

	/** Requests started by this page, cancelled when the page is destroyed. */
	private final List<Request<?>> mRequests = new ArrayList<Request<?>>();

	/**
	 * Registers with the app's activity manager, then reads extras; views are looked up and the
	 * first request started only when an intent exists.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_card);

		app = AppAllBuy.getResource();
		app.getActivityManager().addActivity(this);

		findViewById(R.id.cancel_Button).setOnClickListener(this);
		Intent intent = getIntent();
		if (intent != null) {
			mOrderId = intent.getStringExtra("Id");
			this.mPayMethod = intent.getStringExtra("PayMethod");
			mIsFinishSelf = intent.getBooleanExtra("IsFinishSelf", false);

			mActualPay = intent.getStringExtra("Price");
			TextView priceView = (TextView) findViewById(R.id.price_TextView);
			String symbol = intent.getStringExtra("Symbol");
			priceView.setText(symbol + mActualPay);
			mLoadingView = findViewById(R.id.loading_View);
			mContentView = findViewById(R.id.content_ScrollView);
			mNumberEditText = (EditText) findViewById(R.id.number_EditText);
			mMonthEditText = (EditText) findViewById(R.id.month_EditText);
			mYearEditText = (EditText) findViewById(R.id.year_EditText);
			mSecurityCodeEditText = (EditText) findViewById(R.id.securityCode_EditText);
			mCardFlowLayout = (FlowLayout) findViewById(R.id.card_FlowLayout);
			mPayButton = findViewById(R.id.pay_Button);
			mChangeCardTextView = (TextView) findViewById(R.id.changeCard_TextView);

			mPayButton.setOnClickListener(this);
			// Content stays hidden until CardTypeResponse has bound the data, so pay can't be
			// pressed before the card types are known.
			NetworkLoadingManager.showLoadingView(mLoadingView);
			mContentView.setVisibility(View.INVISIBLE);
			mPayButton.setVisibility(View.INVISIBLE);
			// Starts the chain: saved cards first, then card types.
			getMyCardList();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_Button:
			showExitDialog();
			break;
		case R.id.pay_Button:
			// Does nothing unless a card type is selected and all four fields pass validation.
			validatePayParms();
			break;
		case R.id.changeCard_TextView:
			Intent intent = new Intent();
			intent.setClass(this, MyCreditCardsActivity.class);
			// The id stays null when a new card is being typed; the picker gets it along with the
			// full saved-card list.
			String id = null;
			if (mSelectedCardBean != null) {
				id = mSelectedCardBean.getId();
			}
			intent.putExtra("Id", id);
			intent.putParcelableArrayListExtra("List", mCreditCardList);
			startActivityForResult(intent, REQUEST_CODE_CARD_LIST);
			overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Every finish, including the ones in the listeners below, gets the slide-back animation.
		overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_CARD_LIST && resultCode == Activity.RESULT_OK) {
			// The picked card replaces the current one; the fields are refilled and its type is
			// marked.
			mSelectedCardBean = (CreditCardBean) data.getParcelableExtra("Bean");
			onUseCreditCardListItem();
			setSelectedCardType();
		}
	}

	/**
	 * (信用卡选择点击事件)
	 */
	public void onUseCreditCardListItem() {
		// Does nothing when no card is selected.
		if (mSelectedCardBean != null) {
			String number = "";
			// Splits the number into chunks of four, with any remainder as a shorter last chunk,
			// then keeps the first and last chunks and masks each middle one: 4111222233334444
			// gives 4111 **** **** 4444, and the 13 characters 4111222233331 give 4111 **** ****
			// 1.
			if (mSelectedCardBean.getCardNo() != null) {
				int length = mSelectedCardBean.getCardNo().length();
				String s = "";
				ArrayList<String> numbers = new ArrayList<String>();
				for (int i = 0; i < length; i++) {
					s += mSelectedCardBean.getCardNo().charAt(i);
					if (s.length() == 4) {
						numbers.add(s);
						s = "";
					} else if (i == length - 1) {
						numbers.add(s);
						s = "";
					}
				}

				length = numbers.size();
				for (int i = 0; i < length; i++) {
					// With only one chunk the result is that chunk plus a trailing space; a null
					// card number leaves the field empty.
					if (i == 0) {
						number += numbers.get(i) + " ";
					} else if (i == length - 1) {
						number += numbers.get(i);
					} else {
						number += "**** ";
					}
				}
			}

			mNumberEditText.setText(number);
			// Disabled so the saved number can't be edited; cardTypeClick re-enables it through
			// initContentView.
			mNumberEditText.setEnabled(false);

			String expireDate = mSelectedCardBean.getExpireDate();
			if (!StringUtil.isNull(expireDate)) {
				// The expiry is read as year then month, so 2712 gives year 27 and month 12, the
				// same order buildPayEntity uses for typed cards; any other length leaves the date
				// fields as they were.
				if (expireDate.length() == 4) {
					mYearEditText.setText(expireDate.subSequence(0, 2));
					mYearEditText.setEnabled(false);

					mMonthEditText.setText(expireDate.subSequence(2, 4));
					mMonthEditText.setEnabled(false);
				}
			}

			// Cleared and focused because the security code has to be typed for every payment.
			mSecurityCodeEditText.setText("");
			mSecurityCodeEditText.requestFocus();
		}
	}

	/** (获取我的卡列表信息) */
	public void getMyCardList() {
		// Success and failure both continue to getCardTypeList, so the page still loads when the
		// saved cards can't be fetched.
		HttpMethod httpMethod = new HttpMethod();
		HttpMethod.HttpGetEntity entity = httpMethod.getMyCreditCardList();
		MyCardResponse response = new MyCardResponse();
		MyCardError errorListener = new MyCardError();
		GsonRequest<CreditCardBean.CreditCard> request = new GsonRequest<CreditCardBean.CreditCard>(Method.GET, entity.getUrl(),
				CreditCardBean.CreditCard.class, response, errorListener);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
		mRequests.add(request);
	}

	/** (我的卡列表信息返回成功监听) */
	public class MyCardResponse implements Response.Listener<CreditCardBean.CreditCard> {
		@Override
		public void onResponse(CreditCardBean.CreditCard response) {
			if (response != null) {
				// A null response leaves mCreditCardList unchanged, which is null on the first
				// load.
				mCreditCardList = response.getCreditCards();
			}
			getCardTypeList();
		}
	}

	/** (我的卡列表信息返回异常监听) */
	public class MyCardError implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			getCardTypeList();
		}
	}

	/** (获取信用卡类型) */
	public void getCardTypeList() {
		// Only a successful reply reveals the form; CardTypeError leaves the loading view as it
		// is.
		HttpMethod httpMethod = new HttpMethod();
		HttpMethod.HttpGetEntity entity = httpMethod.getCreditTypeList();
		CardTypeResponse response = new CardTypeResponse();
		CardTypeError errorListener = new CardTypeError();
		GsonRequest<CardTypeBean.CardTypeList> request = new GsonRequest<CardTypeBean.CardTypeList>(Method.GET, entity.getUrl(),
				CardTypeBean.CardTypeList.class, response, errorListener);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_2);
		mRequests.add(request);
	}

	/** (信用卡信息输入框初始化) */
	public void initContentView() {
		// Resets the fields after a saved card is dropped; the security code field is never
		// disabled, so only its text is cleared.
		mNumberEditText.setText("");
		mNumberEditText.setEnabled(true);

		mMonthEditText.setText("");
		mMonthEditText.setEnabled(true);

		mYearEditText.setText("");
		mYearEditText.setEnabled(true);

		mSecurityCodeEditText.setText("");
	}

	/** (信用卡类型信息返回成功监听) */
	public class CardTypeResponse implements Response.Listener<CardTypeBean.CardTypeList> {
		@Override
		public void onResponse(CardTypeBean.CardTypeList response) {
			try {
				if (response != null) {
					// bindContentView runs even for a null response, binding whatever lists are
					// already set; an exception is printed and leaves the content hidden.
					mCardTypeList = response.getObject();
				}
				bindContentView();
				NetworkLoadingManager.hideLoadingView(mLoadingView);
				mContentView.setVisibility(View.VISIBLE);
				mPayButton.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** (信用卡类型信息返回异常监听) */
	public class CardTypeError implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {}
	}

	/** (信用卡类型点击事件) */
	public View.OnClickListener cardTypeClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Choosing a type switches to manual entry: the saved card is dropped and the fields
			// are cleared.
			if (mSelectedCardBean != null) {
				initContentView();
				mSelectedCardBean = null;
			}

			// Only one type view shows its check mark: the previous one is hidden before v becomes
			// the selection.
			if (mSelectedTypeView != null) {
				ImageView listClearImageView = (ImageView) mSelectedTypeView.findViewById(R.id.select_ImageView);
				listClearImageView.setVisibility(View.INVISIBLE);
			}
			mSelectedTypeView = v;

			ImageView listSelectedImageView = (ImageView) mSelectedTypeView.findViewById(R.id.select_ImageView);
			listSelectedImageView.setVisibility(View.VISIBLE);
		}
	};

	/** (数据绑定) */
	public void bindContentView() {
		// Selects the first saved card, if any, before building the type views, so
		// setSelectedCardType at the end can mark its type.
		mChangeCardTextView.setVisibility(View.GONE);
		if (mCreditCardList != null && mCreditCardList.size() > 0) {
			mSelectedCardBean = mCreditCardList.get(0);
			onUseCreditCardListItem();

			if (mCreditCardList.size() >= 2) {
				mChangeCardTextView.setVisibility(View.VISIBLE);

				mChangeCardTextView.setText(R.string.change_card);
				mChangeCardTextView.append(" >");
				mChangeCardTextView.setOnClickListener(this);
			}
		}

		if (mCardTypeList != null && mCardTypeList.size() > 0) {
			// One shared params object, with a 3 dp margin on each side, is passed to every type
			// view.
			FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
					FlowLayout.LayoutParams.WRAP_CONTENT);
			int leftMargin = DensityUtil.dip2px(app, 3);
			int rightMargin = DensityUtil.dip2px(app, 3);
			int topMargin = DensityUtil.dip2px(app, 3);
			int bottomMargin = DensityUtil.dip2px(app, 3);
			params.leftMargin = leftMargin;
			params.rightMargin = rightMargin;
			params.topMargin = topMargin;
			params.bottomMargin = bottomMargin;

			LayoutInflater inflater = getLayoutInflater();

			for (int i = 0, size = mCardTypeList.size(); i < size; i++) {
				CardTypeBean cardTypeBean = mCardTypeList.get(i);
				// Inflated without attaching and then added with params; the tag carries the bean
				// used for selection and validation.
				View cardTypeView = inflater.inflate(R.layout.view_credit_card_type, mCardFlowLayout, false);
				cardTypeView.setTag(cardTypeBean);
				cardTypeView.setOnClickListener(cardTypeClick);
				mCardFlowLayout.addView(cardTypeView, params);

				ImageView pictureImageView = (ImageView) cardTypeView.findViewById(R.id.picture_ImageView);

				SnapshotBean snapshotBean = cardTypeBean.getSnapshotImage();
				// The type's image is loaded only when its snapshot exists and reports enabled.
				if (snapshotBean != null && snapshotBean.enabled()) {
					PicassoCore.init(app, snapshotBean.url, pictureImageView);
				}
			}

			setSelectedCardType();
		}
	}

	/** (选中的卡类型-视图状态处理) */
	public void setSelectedCardType() {
		// With no saved card the first type view is marked by default; an empty layout leaves
		// mSelectedTypeView null, and validatePayParms then does nothing.
		if (mSelectedCardBean == null) {
			mSelectedTypeView = mCardFlowLayout.getChildAt(0);

			if (mSelectedTypeView != null) {
				ImageView listSelectedImageView = (ImageView) mSelectedTypeView.findViewById(R.id.select_ImageView);
				listSelectedImageView.setVisibility(View.VISIBLE);
			}
		} else {
			// With a saved card, the previous mark is hidden and each child whose type id equals
			// the card's type is marked. If several match, the last one ends up in
			// mSelectedTypeView; if none match, it keeps the old view with its mark hidden.
			if (mSelectedTypeView != null) {
				mSelectedTypeView.findViewById(R.id.select_ImageView).setVisibility(View.INVISIBLE);
			}
			int cardTypesCount = mCardFlowLayout.getChildCount();
			for (int i = 0; i < cardTypesCount; i++) {
				View view = mCardFlowLayout.getChildAt(i);
				CardTypeBean bean = (CardTypeBean) view.getTag();
				if (bean.getId().equals(mSelectedCardBean.getCardType())) {
					mSelectedTypeView = view;
					ImageView listSelectedImageView = (ImageView) mSelectedTypeView.findViewById(R.id.select_ImageView);
					listSelectedImageView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/** (验证已输入的信息是否有误) */
	public void validatePayParms() {
		// Values are trimmed and stored in fields for buildPayEntity. Any blank value, or a month
		// or year shorter than two characters, returns without a message. With a saved card the
		// number field holds masked text, but buildPayEntity then sends the saved card's own
		// number.
		if (mSelectedTypeView != null && mSelectedTypeView.getTag() != null) {
			CardTypeBean cardTypeBean = (CardTypeBean) mSelectedTypeView.getTag();
			mCardType = cardTypeBean.getId();

			mCardNumber = mNumberEditText.getText().toString().trim();
			if (StringUtil.isNull(mCardNumber)) {
				return;
			}

			mMonth = mMonthEditText.getText().toString().trim();
			if (StringUtil.isNull(mMonth) || mMonth.length() < 2) {
				return;
			}

			mYear = mYearEditText.getText().toString().trim();
			if (StringUtil.isNull(mYear) || mYear.length() < 2) {
				return;
			}

			mCVV = mSecurityCodeEditText.getText().toString().trim();
			if (StringUtil.isNull(mCVV)) {
				return;
			}

			// The dialog stays up across both requests and is dismissed by whichever listener ends
			// the chain.
			showFocusDialog();
			getPayInfo();
		}
	}

	/** (获取当前订单详细信息) */
	public void getPayInfo() {
		HttpMethod httpMethod = new HttpMethod();
		// Fetches the order's billing, shipping and amount data that the payment form is built
		// from.
		HttpMethod.HttpGetEntity entity = httpMethod.getPayInfoV1(mOrderId);
		PayInfoResponse response = new PayInfoResponse();
		PayInfoError errorListener = new PayInfoError();
		GsonRequest<PayInfoV1Bean.PayInfo> request = new GsonRequest<PayInfoV1Bean.PayInfo>(Method.GET, entity.getUrl(),
				PayInfoV1Bean.PayInfo.class, response, errorListener);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_3);
		mRequests.add(request);
	}

	/** (当前订单详细信息返回成功监听) */
	public class PayInfoResponse implements Response.Listener<PayInfoV1Bean.PayInfo> {
		@Override
		public void onResponse(PayInfoV1Bean.PayInfo response) {
			try {
				// A null response, or any exception while building or posting, lands in the catch,
				// which closes the loading dialog without a message.
				PayInfoV1Bean payInfoV1Bean = response.getPayInfo();
				Map<String, String> postEntity = buildPayEntity(payInfoV1Bean);
				postPay(postEntity);
			} catch (Exception e) {
				e.printStackTrace();
				dismissFocusDialog();
			}
		}
	}

	/** (当前订单详细信息返回异常监听) */
	public class PayInfoError implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissFocusDialog();
			SimpleToast.showErrorToast(CreditCardActivity.this, R.string.pay_failed_tip, Toast.LENGTH_LONG);
		}
	}

	/**
	 * (组合请求参数)
	 */
	public Map<String, String> buildPayEntity(PayInfoV1Bean bean) {
		// Billing, shipping and card-holder address fields all come from the same order info. The
		// recipient name fills both first and last names for billing and shipping, while the
		// holder names use the order's own first and last names.
		Map<String, String> map = new HashMap<String, String>();
		map.put("transactionFlow", mOrderId);
		map.put("billToCity", bean.getCity());
		map.put("billToState", bean.getProvince());
		map.put("billToCountry", bean.getCountryCode());
		map.put("billToPhoneNumber", bean.getMobile());
		map.put("billToPostalCode", bean.getPostcode());

		// A blank email falls back to DEFAULT_EMAIL in all three email keys.
		if (StringUtil.isNull(bean.getEmail())) {
			map.put("billToEmail", DEFAULT_EMAIL);
			map.put("customerEmail", DEFAULT_EMAIL);
			map.put("shipToEmail", DEFAULT_EMAIL);
		} else {
			map.put("billToEmail", bean.getEmail());
			map.put("customerEmail", bean.getEmail());
			map.put("shipToEmail", bean.getEmail());
		}

		map.put("billToLastName", bean.getRecipients());
		map.put("billToFirstName", bean.getRecipients());
		map.put("billToStreet1", bean.getAddress());
		map.put("shipToCity", bean.getCity());
		map.put("shipToCountry", bean.getCountryCode());
		map.put("shipToFirstName", bean.getRecipients());
		map.put("shipToLastName", bean.getRecipients());
		map.put("shipToPhoneNumber", bean.getMobile());
		map.put("shipToPostalCode", bean.getPostcode());
		map.put("shipToState", bean.getProvince());
		map.put("shipToStreet1", bean.getAddress());
		map.put("amountLoc", bean.getActualPay());
		map.put("logisticsFee", bean.getLogisticsFee());
		map.put("logisticsMode", "Air Parcel Register");
		map.put("currencyCode", bean.getCurrencyCodeNumber());
		map.put("orderTime", String.valueOf(bean.getCreateTime()));
		map.put("cardHolderFirstName", bean.getFirstName());
		map.put("cardHolderLastName", bean.getLastName());
		map.put("cardCountry", bean.getCountryCode());
		map.put("cardState", bean.getProvince());
		map.put("cardCity", bean.getCity());
		map.put("addressLine1", bean.getAddress());
		map.put("postcode", bean.getPostcode());
		map.put("customerPhoneNumber", bean.getMobile());
		// The CVV is always the typed value, even for a saved card.
		map.put("cvv", mCVV);

		GsonUtil gsonUtil = new GsonUtil();
		// The order items are sent as a single JSON string.
		map.put("orderItems", gsonUtil.toJson(bean.getSkus()));

		// A saved card sends its id, stored number, type and expiry. Typed entry sends no cardId
		// and builds the expiry as year then month, so 27 and 12 give 2712.
		if (mSelectedCardBean != null) {
			map.put("cardId", mSelectedCardBean.getId());
			map.put("cardNo", mSelectedCardBean.getCardNo());
			map.put("cardType", mSelectedCardBean.getCardType());
			map.put("expirationDate", mSelectedCardBean.getExpireDate());
		} else {
			map.put("cardNo", mCardNumber);
			map.put("cardType", mCardType);
			map.put("expirationDate", mYear + mMonth);
		}

		return map;
	}

	/*
	 * 支付请求参数如下：
	 * 
	 * 
	 * transactionFlow:订单号；billToCity:账单所在城市
	 * 
	 * billToState：账单所在的省州；billToCountry:账单所在国家
	 * 
	 * billToPhoneNumber:买家手机；billToEmail:买家邮箱；billToLastName:买家名称；
	 * customerEmail:买家邮箱；
	 * 
	 * billToFirstName:买家名称；billToStreet1:买家详细地址； shipToCity:收货人所在城市；
	 * shipToCountry:收货人所在国家；
	 * 
	 * shipToFirstName:收货人名称；shipToLastName:收货人名称；
	 * shipToPhoneNumber:收货人手机；billToPostalCode:买家所在城市邮编；
	 * 
	 * shipToPostalCode:收货人所在城市邮编；shipToState:收货人所在州省；
	 * shipToStreet1:收货人详细地址；amountLoc:订单支付总价；
	 * 
	 * logisticsFee:运费；logisticsMode:物流方式；orderItems:商品列表；
	 * currencyCode:支付的币种编码
	 * 
	 * orderTime:下单时间；cardId：选择的卡的id；cardNo：选择的卡的卡号；
	 * cardType:选择的卡类型代码；
	 * 
	 * expirationDate：选择卡的有限期；cvv:输入的cvv值；
	 * 
	 * cardHolderFirstName:持卡人名称；cardHolderLastName:持卡人名称；
	 * 
	 * cardCountry:填写账单的国家；cardState:填写账单的省; cardCity:填写账单的城市；
	 * 
	 * addressLine1:填写账单的详细地址；postcode:填写账单邮编；
	 * customerPhoneNumber:收货人手机号码
	 */

	@Override
	public void onBackPressed() {
		// Back asks for confirmation through the exit dialog instead of closing the page.
		showExitDialog();
	}

	/**
	 * (支付信用卡支付)
	 */
	public void postPay(Map<String, String> params) {
		// Posts the form map; its tag and its entry in mRequests let it be cancelled.
		HttpMethod httpMethod = new HttpMethod();
		HttpMethod.HttpPostEntity entity = httpMethod.postSubmitEasyPay(params);
		PayResponse response = new PayResponse();
		PayError errorListener = new PayError();
		GsonRequest<CreditCardResponse> request = new GsonRequest<CreditCardResponse>(Method.POST, entity.getUrl(), entity.getParams(),
				CreditCardResponse.class, response, errorListener);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_4);
		mRequests.add(request);
	}

	/** (信用卡支付返回成功监听) */
	public class PayResponse implements Response.Listener<CreditCardResponse> {
		@Override
		public void onResponse(CreditCardResponse response) {
			// Dismissed first, so every outcome below leaves the loading dialog closed.
			dismissFocusDialog();
			try {
				// isObject true counts as a paid order; false shows the failure toast and records
				// a failed-payment view.
				if (response.isObject()) {
					PiwikCore piwikCore = new PiwikCore();

					piwikCore.goalPaySuccess();
					piwikCore.viewPaySuccess(mOrderId, mPayMethod);

					// The caller receives RESULT_OK before this page closes; the success page gets
					// the same order id and finish flag.
					setResult(RESULT_OK);
					Intent intent = new Intent(CreditCardActivity.this, PaySucceedActivity.class);
					intent.putExtra("Id", mOrderId);
					intent.putExtra("IsFinishSelf", mIsFinishSelf);
					startActivity(intent);

					finish();
					overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
				} else {
					SimpleToast.showErrorToast(CreditCardActivity.this, R.string.pay_failed_tip, Toast.LENGTH_LONG);
					PiwikCore piwikCore = new PiwikCore();
					piwikCore.viewPayFailed(mOrderId, mPayMethod);
				}
			} catch (Exception e) {
				// Exceptions, such as one from a null response, show the same failure toast.
				SimpleToast.showErrorToast(CreditCardActivity.this, R.string.pay_failed_tip, Toast.LENGTH_LONG);
				e.printStackTrace();
			}
		}
	}

	/** (信用卡支付返回异常监听) */
	public class PayError implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissFocusDialog();
		}
	}

	/** (显示loading框) */
	public void showFocusDialog() {
		// A new dialog is created only when none is showing, so repeated pay taps don't stack
		// dialogs.
		if (mFocusDialog == null || !mFocusDialog.isShowing()) {
			mFocusDialog = new FocusDialog(this, R.string.authenticating);
			mFocusDialog.show();
		}
	}

	/** (隐藏loading框) */
	public void dismissFocusDialog() {
		if (mFocusDialog != null && mFocusDialog.isShowing()) {
			mFocusDialog.dismiss();
		}
	}

	/** (退出提醒) */
	public void showExitDialog() {
		// A fresh dialog is built on each call and replaces mExitDialog.
		mExitDialog = new SimpleAlertDialog(this, R.string.cancel_pay_tip, R.string.pay_later, R.string.contin);
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.positive_Button:
					dismissExitDialog();
					// Only this button sets the finish flag that the dismiss listener checks; the
					// other button just closes the dialog.
					mExitDialog.setFinishParent(true);
					break;
				case R.id.negative_Button:
					dismissExitDialog();
					break;
				default:
					break;
				}
			}
		};

		mExitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// With the flag set, the page closes directly when IsFinishSelf was passed.
				// Otherwise it first opens the order details, passing the order id inside a new
				// OrderBean.
				if (mExitDialog.isFinishParent()) {
					if (mIsFinishSelf) {
						finish();
					} else {
						Intent intent = new Intent(CreditCardActivity.this, OrderDetailsActivity.class);

						OrderBean bean = new OrderBean();
						bean.orderId = mOrderId;

						intent.putExtra("bean", bean);

						startActivity(intent);

						finish();
						overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
					}
				}
			}
		});

		mExitDialog.setOnClickListener(onClickListener);
		mExitDialog.show();
	}

	/** (隐藏对话框) */
	public void dismissExitDialog() {
		if (mExitDialog != null) {
			mExitDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Closes any loading dialog and cancels each request this page started, so their listeners
		// aren't called after the page is gone.
		super.onDestroy();
		dismissFocusDialog();
		for (Request<?> request : mRequests) {
			request.cancel();
		}
		mRequests.clear();
	}
}
