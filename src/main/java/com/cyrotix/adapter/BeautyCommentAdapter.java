/*
 * Backs a ListView for a beauty article detail screen with six row kinds in fixed order: a header,
 * the article's text and image blocks, a products title, product rows holding two products each, a
 * comments title, and one row per comment. setData stores the article, products and comments, and
 * init rebuilds a position-to-type map plus the first position of each type. getView and the bind
 * methods subtract that first position to turn a list position into a data index. Follow, like and
 * save clicks send Volley POST requests whose listeners update the beans and redraw the rows. Save
 * and remove requests share the saveRelativeLayout field with the click that started them.
 */
package com.cyrotix.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.BeautyDetailActivity;
import com.cyrotix.android.ForceLoginActivity;
import com.cyrotix.android.ProductDetailsActivity;
import com.cyrotix.android.R;
import com.cyrotix.bean.BasicMessage;
import com.cyrotix.bean.BeautyCommentBean;
import com.cyrotix.bean.BeautyDeatailItemBean;
import com.cyrotix.bean.BeautyDetailBean;
import com.cyrotix.bean.ProductBean;
import com.cyrotix.bean.UserInfoBean;
import com.cyrotix.common.CircleTransform;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.HttpMethod.HttpPostEntity;
import com.cyrotix.common.PicassoCore;
import com.cyrotix.common.PiwikCore;
import com.cyrotix.util.DispalayMetricsUtil;
import com.cyrotix.util.ResponseUtil;
import com.cyrotix.util.StringUtil;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;

/**
 * Also acts as the click listener for each comment's reply button; see onClick.
 */
public class BeautyCommentAdapter extends BaseAdapter implements
		OnClickListener {
	/**
	 * Row type codes. getItemTyppe returns 0, the header type, for any position init did not map.
	 */
	public final static int TYPE_BEAUTY_TOP_TITLE = 0;
	public final static int TYPE_BEAUTY_CONTENT = 1;
	public final static int TYPE_BEAUTY_PRODUCT_TITLE = 2;
	public final static int TYPE_BEAUTY_PRODUCT = 3;
	public final static int TYPE_BEAUTY_COMMENT_TITLE = 4;
	public final static int TYPE_BEAUTY_COMMENT = 5;
	public final String TAG = BeautyCommentAdapter.class.getName();
	/**
	 * Each request kind is queued under its own tag: 1 save, 2 remove, 3 follow, 4 unfollow, 5
	 * like, 6 unlike.
	 */
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
	public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";
	public final String TAG_REQUEST_CANCEL_3 = TAG + "$3";
	public final String TAG_REQUEST_CANCEL_4 = TAG + "$4";
	public final String TAG_REQUEST_CANCEL_5 = TAG + "$5";
	public final String TAG_REQUEST_CANCEL_6 = TAG + "$6";
	private LayoutInflater mLayoutInflater;
	private TextAppearanceSpan titleSapn;
	private AppAllBuy app;
	private BeautyDetailActivity activity;
	/**
	 * Maps each position from 0 to totalSize - 1 to its row type; filled by init.
	 */
	private SparseIntArray itemTypeArray = new SparseIntArray();
	/**
	 * Maps a row type to the lowest position holding it. Bind methods subtract this from a
	 * position to get an index into the matching data list.
	 */
	private TreeMap<Integer, Integer> itemTypeFirstPosition = new TreeMap<Integer, Integer>();
	/**
	 * Row count returned by getCount, rebuilt by init.
	 */
	private int totalSize = 0;
	private BeautyDetailBean detailBean;
	private List<ProductBean> productList;
	private ArrayList<BeautyCommentBean> commentList;
	// UI
	private int displayWidth;
	/**
	 * Width and height in pixels of a product picture: half the screen width left after the margin
	 * between the two cells.
	 */
	private double pictureWidth;
	/**
	 * Formats createTime for the header and comment rows; Locale.US gives English month
	 * abbreviations.
	 */
	private SimpleDateFormat formatDate = new SimpleDateFormat(
			"MMM d, yyyy HH:mm", Locale.US);
	// Save
	private RelativeLayout saveRelativeLayout;

	/**
	 * Screen width is read once here, and every picture size in this adapter derives from it.
	 */
	public BeautyCommentAdapter(AppAllBuy app, BeautyDetailActivity activity) {
		mLayoutInflater = LayoutInflater.from(activity);
		titleSapn = new TextAppearanceSpan(app, R.style.BeautyCommentTitle);
		DispalayMetricsUtil util = new DispalayMetricsUtil();
		displayWidth = util.getDisplayWidth(activity);
		double margin = activity.getResources().getDimension(
				R.dimen.staggered_item_margin);
		// Example: width 1080 and margin 20 give (1080 - 20) / 2 = 530 pixels per product picture.
		pictureWidth = (displayWidth - margin) / 2;
		this.app = app;
		this.activity = activity;
	}

	/**
	 * Replaces all three data sources and rebuilds the position map. It does not call
	 * notifyDataSetChanged, so the caller must do that for the list to redraw.
	 */
	public void setData(BeautyDetailBean detailBean,
			List<ProductBean> productList, ArrayList<BeautyCommentBean> commentList) {
		this.detailBean = detailBean;
		this.productList = productList;
		this.commentList = commentList;
		init();
	}

	public void clearItemTypeFirstPosition() {
		if (itemTypeFirstPosition != null) {
			itemTypeFirstPosition.clear();
		}
	}

	/**
	 * Keeps only the first position recorded for a type. init records positions in ascending
	 * order, so this is the lowest one.
	 */
	public void putItemTypeFirstPosition(int type, int position) {
		if (!itemTypeFirstPosition.containsKey(type)) {
			itemTypeFirstPosition.put(type, position);
		}
	}

	/**
	 * Precondition: the type must be present. TreeMap.get returns null for a missing key, and
	 * unboxing that null to int throws NullPointerException.
	 */
	public int getItemTypeFirstPosition(int type) {
		return itemTypeFirstPosition.get(type);
	}

	/**
	 * Counts the distinct row types present. After init this is at least 2, because the products
	 * title and comments title rows are always added.
	 */
	public int getItemTypSize() {
		return itemTypeFirstPosition != null ? itemTypeFirstPosition.size() : 0;
	}

	/**
	 * Tells getView whether a recycled view's holder matches the row type. A null holder or an
	 * unknown type gives false, which forces a fresh inflation.
	 */
	public boolean isCorrectHolder(int type, IHolder holder) {
		boolean isCorrectHolder = false;
		if (holder != null) {
			if (type == TYPE_BEAUTY_TOP_TITLE) {
				isCorrectHolder = (holder instanceof TopTitleViewHolder);
			} else if (type == TYPE_BEAUTY_CONTENT) {
				isCorrectHolder = (holder instanceof ContentViewHolder);
			} else if (type == TYPE_BEAUTY_PRODUCT_TITLE) {
				isCorrectHolder = (holder instanceof ProductTitleViewHolder);
			} else if (type == TYPE_BEAUTY_PRODUCT) {
				isCorrectHolder = (holder instanceof ProductViewHolder);
			} else if (type == TYPE_BEAUTY_COMMENT_TITLE) {
				isCorrectHolder = (holder instanceof CommentTitleViewHolder);
			} else if (type == TYPE_BEAUTY_COMMENT) {
				isCorrectHolder = (holder instanceof CommentViewHolder);
			}
		}
		return isCorrectHolder;
	}

	/**
	 * The order of the sections here fixes the row order. Example: 3 blocks, 5 products and 2
	 * comments give 0 header, 1-3 content, 4 products title, 5-7 product rows (5 / 2 = 2 full rows
	 * plus 1 for the odd product), 8 comments title and 9-10 comments, so totalSize is 11.
	 */
	public void init() {
		itemTypeArray.clear();
		clearItemTypeFirstPosition();
		totalSize = 0;
		// Top
		if (detailBean != null) {
			totalSize++;
			itemTypeArray.put(totalSize - 1, TYPE_BEAUTY_TOP_TITLE);
			putItemTypeFirstPosition(TYPE_BEAUTY_TOP_TITLE, totalSize - 1);
			// Content
			if (detailBean.itemList != null) {
				int listSize = detailBean.itemList.size();
				for (int i = 0; i < listSize; i++) {
					totalSize++;
					itemTypeArray.put(totalSize - 1, TYPE_BEAUTY_CONTENT);
					putItemTypeFirstPosition(TYPE_BEAUTY_CONTENT, totalSize - 1);
				}
			}
		}
		// Product Title
		totalSize++;
		itemTypeArray.put(totalSize - 1, TYPE_BEAUTY_PRODUCT_TITLE);
		putItemTypeFirstPosition(TYPE_BEAUTY_PRODUCT_TITLE, totalSize - 1);
		// Product
		if (productList != null) {
			// Products are paired two per row. An odd count adds one more row that holds only a
			// left product.
			int listSize = productList.size() / 2;
			for (int i = 0; i < listSize; i++) {
				totalSize++;
				itemTypeArray.put(totalSize - 1, TYPE_BEAUTY_PRODUCT);
				putItemTypeFirstPosition(TYPE_BEAUTY_PRODUCT, totalSize - 1);
			}
			if (productList.size() % 2 > 0) {
				totalSize++;
				itemTypeArray.put(totalSize - 1, TYPE_BEAUTY_PRODUCT);
				putItemTypeFirstPosition(TYPE_BEAUTY_PRODUCT, totalSize - 1);
			}
		}
        // Comment Title
        totalSize++;
        // The comments title row is added even when there are no comments, so the like and comment
        // counts always show.
        itemTypeArray.put(totalSize - 1, TYPE_BEAUTY_COMMENT_TITLE);
        putItemTypeFirstPosition(TYPE_BEAUTY_COMMENT_TITLE, totalSize - 1);
        // Comment
        if (commentList != null) {
            int listSize = commentList.size();
            for (int i = 0; i < listSize; i++) {
                totalSize++;
                itemTypeArray.put(totalSize - 1, TYPE_BEAUTY_COMMENT);
                putItemTypeFirstPosition(TYPE_BEAUTY_COMMENT, totalSize - 1);
            }
        }
	}

	@Override
	public int getCount() {
		return totalSize;
	}

	/**
	 * Unmapped positions yield 0, the header type.
	 */
	public int getItemTyppe(int position) {
		return itemTypeArray.get(position, 0);
	}

	/**
	 * Only comment rows have an item; every other row returns null. Example: with comments
	 * starting at position 9, position 10 returns commentList entry 1.
	 */
	@Override
	public BeautyCommentBean getItem(int position) {
		BeautyCommentBean data = null;
		if (itemTypeArray.get(position) == TYPE_BEAUTY_COMMENT) {
			int firstPosition = getItemTypeFirstPosition(TYPE_BEAUTY_COMMENT);
			data = commentList.get(position - firstPosition);
		}
		return data;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		int type = getItemTyppe(position);
		// A recycled view may have been built for another row type. It is reused only when its tag
		// holder matches; otherwise a new layout is inflated and tagged with a fresh holder.
		if (convertView == null
				|| !isCorrectHolder(type, (IHolder) convertView.getTag())) {
			if (type == TYPE_BEAUTY_TOP_TITLE) {
				view = mLayoutInflater.inflate(
						R.layout.adapter_beauty_top_title, parent, false);
				TopTitleViewHolder topTitle = new TopTitleViewHolder(view);
				view.setTag(topTitle);
			} else if (type == TYPE_BEAUTY_CONTENT) {
				view = mLayoutInflater.inflate(R.layout.adapter_beauty_content,
						parent, false);
				ContentViewHolder content = new ContentViewHolder(view);
				view.setTag(content);
			} else if (type == TYPE_BEAUTY_PRODUCT_TITLE) {
				view = mLayoutInflater.inflate(
						R.layout.adapter_beauty_product_title, parent, false);
				// The products title layout needs no view lookups, so its holder holds nothing.
				ProductTitleViewHolder productTitle = new ProductTitleViewHolder();
				view.setTag(productTitle);
			} else if (type == TYPE_BEAUTY_PRODUCT) {
				view = mLayoutInflater.inflate(R.layout.adapter_beauty_product,
						parent, false);
				ProductViewHolder product = new ProductViewHolder(view);
				view.setTag(product);
			} else if (type == TYPE_BEAUTY_COMMENT_TITLE) {
				view = mLayoutInflater.inflate(
						R.layout.adapter_beauty_comment_title, parent, false);
				CommentTitleViewHolder commentTitle = new CommentTitleViewHolder(
						view);
				view.setTag(commentTitle);
			} else if (type == TYPE_BEAUTY_COMMENT) {
				view = mLayoutInflater.inflate(
						R.layout.adapter_beauty_comment_item, parent, false);
				CommentViewHolder comment = new CommentViewHolder(view);
				view.setTag(comment);
			}
		} else {
			view = convertView;
		}
		// Binding runs for both new and reused views, so each bind method has to reset every view
		// state it changes.
		if (type == TYPE_BEAUTY_TOP_TITLE) {
			bindTopTitleView(position, view, parent);
		} else if (type == TYPE_BEAUTY_CONTENT) {
			bindContentView(position, view, parent);
		} else if (type == TYPE_BEAUTY_PRODUCT_TITLE) {
			// Product title has nothing to bind
		} else if (type == TYPE_BEAUTY_PRODUCT) {
			bindProductView(position, view, parent);
		} else if (type == TYPE_BEAUTY_COMMENT_TITLE) {
			bindCommentTitleView(position, view, parent);
		} else if (type == TYPE_BEAUTY_COMMENT) {
			bindCommentView(position, view, parent);
		}
		return view;
	}

	/**
	 * Reads detailBean without a null check; the header row exists only when detailBean is set.
	 */
	public void bindTopTitleView(int position, View view, ViewGroup parent) {
		final TopTitleViewHolder holder = (TopTitleViewHolder) view.getTag();
		// Portrait
		if (detailBean.creatorAvatar != null
				&& detailBean.creatorAvatar.enabled()) {
			// The avatar is loaded through CircleTransform. Without an enabled avatar, a
			// placeholder drawable is shown instead.
			PicassoCore.init(app, detailBean.creatorAvatar.url,
					new CircleTransform(), holder.portrait);
		} else {
			PicassoCore.init(app, R.drawable.ic_review_comment_portrait_bg,
					holder.portrait);
		}
		// Content
		holder.name.setText(detailBean.creatorName);
		// Image
		if (detailBean.coverImage != null && detailBean.coverImage.enabled()) {
			holder.picture.setVisibility(View.VISIBLE);
			// Scales the cover to the full screen width, keeping its aspect ratio. Example: an 800
			// by 600 cover on a 1080-wide screen gets 600 * 1080 / 800 = 810 pixels of height.
			int pictureHeight = (int) (detailBean.coverImage.height
					* displayWidth / detailBean.coverImage.width);
			ViewGroup.LayoutParams pictureParams = holder.picture
					.getLayoutParams();
			pictureParams.height = pictureHeight;
			holder.picture.setLayoutParams(pictureParams);
			PicassoCore.init(app, detailBean.coverImage.url, holder.picture);
		} else {
			holder.picture.setVisibility(View.GONE);
		}
		// Title
		holder.title.setText(detailBean.title);
		// createTime is read as milliseconds since the epoch, which is what the Date constructor
		// expects.
		Date date = new Date(detailBean.createTime);
		String dateStr = formatDate.format(date);
		holder.time.setText(dateStr);
		String like = activity.getString(R.string.get_var_like,
				String.valueOf(detailBean.totalLike));
		holder.like.setText(like);
		// Follow
		holder.followLinearLayout.setOnClickListener(followClickListener);
		// Followed shows the sel background, white text and an ok icon. Not followed shows the nor
		// background, green text and an add icon.
		if (detailBean.follow) {
			holder.followLinearLayout
					.setBackgroundResource(R.drawable.ic_beauty_follow_sel);
			holder.followTextView.setTextColor(Color.WHITE);
			holder.followTextView.setText(R.string.following);
			holder.followImageView
					.setImageResource(R.drawable.ic_beauty_follow_ok);
		} else {
			holder.followLinearLayout
					.setBackgroundResource(R.drawable.ic_beauty_follow_nor);
			int followTextColor = Color.rgb(153, 204, 102);
			holder.followTextView.setTextColor(followTextColor);
			holder.followTextView.setText(R.string.follow);
			holder.followImageView
					.setImageResource(R.drawable.ic_beauty_follow_add);
		}
	}

	/**
	 * Subtracts the first content position to get the block index. Example: with content starting
	 * at 1, position 2 is block 1.
	 */
	public void bindContentView(int position, View view, ViewGroup parent) {
		ContentViewHolder holder = (ContentViewHolder) view.getTag();
		int firstPosition = getItemTypeFirstPosition(TYPE_BEAUTY_CONTENT);
		BeautyDeatailItemBean itemBean = detailBean.itemList.get(position
				- firstPosition);
		// itemType is matched ignoring case. Any other value leaves the recycled views exactly as
		// they were.
		if (!StringUtil.isNull(itemBean.itemType)
				&& itemBean.itemType.equalsIgnoreCase("text")) {
			holder.title.setVisibility(View.VISIBLE);
			holder.pictureFrameLayout.setVisibility(View.GONE);
			holder.title.setText(itemBean.textValue);
		} else if (!StringUtil.isNull(itemBean.itemType)
				&& itemBean.itemType.equalsIgnoreCase("image")) {
			holder.title.setVisibility(View.GONE);
			holder.pictureFrameLayout.setVisibility(View.VISIBLE);
			if (itemBean.image != null && itemBean.image.enabled()) {
				holder.pictureImageView.setVisibility(View.VISIBLE);
				// Same full-width, aspect-preserving height as the cover image.
				int pictureHeight = (int) (itemBean.image.height * displayWidth / itemBean.image.width);
				ViewGroup.LayoutParams pictureParams = holder.pictureImageView
						.getLayoutParams();
				pictureParams.height = pictureHeight;
				holder.pictureImageView.setLayoutParams(pictureParams);
				Picasso.with(app).load(itemBean.image.url)
						.into(holder.pictureImageView);
			} else {
				holder.pictureImageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Each product row shows products dataIndex and dataIndex + 1. Example: with rows starting at
	 * 5, position 7 gives dataIndex 4. With 5 products, index 5 is past the end, so the right cell
	 * is hidden.
	 */
	public void bindProductView(int position, View view, ViewGroup parent) {
		ProductViewHolder holder = (ProductViewHolder) view.getTag();
		int firstPosition = getItemTypeFirstPosition(TYPE_BEAUTY_PRODUCT);
		int dataIndex = (position - firstPosition) * 2;
		ProductBean productBean = productList.get(dataIndex);
		bindProductItemView(dataIndex, holder.left, holder, productBean);
		if (dataIndex + 1 >= productList.size()) {
			// INVISIBLE rather than GONE keeps the right cell's space in the layout.
			holder.right.setVisibility(View.INVISIBLE);
		} else {
			holder.right.setVisibility(View.VISIBLE);
			ProductBean rightProductBean = productList.get(dataIndex + 1);
			// Both cells receive the same dataIndex, so the divider decision is the same for left
			// and right.
			bindProductItemView(dataIndex, holder.right, holder,
					rightProductBean);
		}
	}

	/**
	 * position here is the row's dataIndex, not a list position. The divider is hidden only on the
	 * first product row, where it is 0.
	 */
	public void bindProductItemView(int position, View view,
			final ProductViewHolder holder, ProductBean bean) {
		final ImageView picture = (ImageView) view
				.findViewById(R.id.picture_ImageView);
		View discountLinearLayout = view
				.findViewById(R.id.discount_LinearLayout);
		TextView discount = (TextView) view.findViewById(R.id.dicount_TextView);
		TextView price = (TextView) view.findViewById(R.id.price_TextView);
		TextView originPrice = (TextView) view
				.findViewById(R.id.originPrice_TextView);
		// This local shadows the saveRelativeLayout field, which is set only by a click.
		RelativeLayout saveRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.save_RelativeLayout);
		ImageView saveImageView = (ImageView) saveRelativeLayout
				.findViewById(R.id.save_ImageView);
		TextView saveTextView = (TextView) saveRelativeLayout
				.findViewById(R.id.save_TextView);
		// Divider
		if (position == 0) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}
		// Picture
		ViewGroup.LayoutParams pictureParams = picture
				.getLayoutParams();
		// The picture is square, pictureWidth on each side.
		pictureParams.height = (int) pictureWidth;
		picture.setLayoutParams(pictureParams);
		if (bean.snapshot != null && bean.snapshot.enabled()) {
			picture.setVisibility(View.VISIBLE);
			Picasso.with(app).load(bean.snapshot.url).into(picture);
		} else {
			picture.setVisibility(View.INVISIBLE);
		}
		// Prices are the app's currency symbol followed by the bean's value, shown unchanged.
		price.setText(app.getSymbol() + bean.finalLowestPrice);
		originPrice.setText(app.getSymbol() + bean.originLowestPrice);
		saveRelativeLayout.setTag(bean);
		saveRelativeLayout.setOnClickListener(saveClickListener);
		// discount is parsed from a string, and Double.valueOf throws NumberFormatException if it
		// is not numeric. A zero discount hides the badge.
		double discountValue = Double.valueOf(bean.discount);
		if (discountValue == 0) {
			discountLinearLayout.setVisibility(View.INVISIBLE);
			originPrice.setVisibility(View.GONE);
		} else {
			// Turns the fraction into a whole percent: 0.35 becomes 35 and shows as 35%. intValue
			// truncates, so 0.355 also shows 35%.
			BigDecimal percent = BigDecimal.valueOf(Double.parseDouble(bean.discount)).movePointRight(2);
			discount.setText(percent.intValue() + "%");
			discountLinearLayout.setVisibility(View.VISIBLE);
			originPrice.setVisibility(View.GONE);
		}
		// Save
		if (bean.extWishlist) {
			saveImageView.setImageResource(R.drawable.ic_collected_bg);
			saveTextView.setText(R.string.saved);
		} else {
			saveImageView.setImageResource(R.drawable.ic_collect_bg);
			saveTextView.setText(R.string.save);
		}
		// The cell's tag is its product, which productClick reads to open the details screen.
		view.setTag(bean);
		view.setOnClickListener(productClick);
	}

    /**
     * Like state and both counts come from detailBean, which the like responses update before
     * notifying.
     */
    public void bindCommentTitleView(int position, View view, ViewGroup parent) {
        CommentTitleViewHolder holder = (CommentTitleViewHolder) view.getTag();
        holder.likeLinearLayout.setOnClickListener(likeClickListener);
        // Liked shows the sel background with white text; otherwise the nor background with blue
        // text. The like count is shown in both cases.
        if (detailBean.like) {
            holder.likeLinearLayout
                    .setBackgroundResource(R.drawable.ic_beauty_like_sel);
            holder.likeImageView.setImageResource(R.drawable.ic_beauty_heart_sel);
            holder.likeTextView.setTextColor(Color.WHITE);
            holder.likeTextView.setText(String.valueOf(detailBean.totalLike));
        } else {
            holder.likeLinearLayout
                    .setBackgroundResource(R.drawable.ic_beauty_like_nor);
            holder.likeImageView.setImageResource(R.drawable.ic_beauty_heart_nor);
            int followTextColor = Color.rgb(79, 193, 233);
            holder.likeTextView.setTextColor(followTextColor);
            holder.likeTextView.setText(String.valueOf(detailBean.totalLike));
        }
        holder.comment.setText(String.valueOf(detailBean.totalComment));
	}

	/**
	 * Comment index is the position minus the first comment position.
	 */
	public void bindCommentView(int position, View view, ViewGroup parent) {
		CommentViewHolder holder = (CommentViewHolder) view.getTag();
		int firstPosition = getItemTypeFirstPosition(TYPE_BEAUTY_COMMENT);
		BeautyCommentBean itemBean = commentList.get(position - firstPosition);
		// Portrait
		if (itemBean.image != null && itemBean.image.enabled()) {
			PicassoCore.init(app, itemBean.image.url, new CircleTransform(),
					holder.portrait);
		} else {
			PicassoCore.init(app, R.drawable.ic_review_comment_portrait_bg,
					holder.portrait);
		}
		holder.name.setText(itemBean.creatrorName);
		Date date = new Date(itemBean.createTime);
		String dateStr = formatDate.format(date);
		holder.time.setText(dateStr);
		// A comment with toCommentId is a reply: its text gets an "@" and target-name prefix
		// styled by titleSapn. Example: name abc and content hi give "@abc hi", with the span
		// covering characters 0 to 4.
		if (StringUtil.isNull(itemBean.toCommentId)) {
			holder.content.setText(itemBean.content);
		} else {
			String contentStr = "@" + itemBean.toUserName;
			int contentPlainStart = contentStr.length();
			contentStr += " " + itemBean.content;
			SpannableString contentSpannable = new SpannableString(contentStr);
			// INCLUSIVE_EXCLUSIVE: text inserted at the span's end is left unstyled.
			contentSpannable.setSpan(titleSapn, 0, contentPlainStart,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.content.setText(contentSpannable);
		}
		// The reply button carries its comment so that onClick knows which one was tapped.
		holder.reply.setTag(itemBean);
		holder.reply.setOnClickListener(this);
	}

	/**
	 * In this class only reply buttons get this listener, so the tag read here is their comment
	 * bean.
	 */
	@Override
	public void onClick(View v) {
		// Reply
		BeautyCommentBean data = (BeautyCommentBean) v.getTag();
		// Hands the comment to the activity as the reply target, then switches the activity to
		// input mode.
		activity.setToCommentVisible(data);
		activity.setInputMode();
	}

	/**
	 * Picks the request from the current follow flag. Nothing is sent when there is no article or
	 * the activity reports that a login is needed.
	 */
	private OnClickListener followClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (detailBean == null || activity.isNeedToLogin()) {
				return;
			}
			if (detailBean.follow) {
				// post unfollow
				postUnFollow();
			} else {
				// post follow
				new PiwikCore().eventAdvertorialDetailOnClickFollow();
				postFollow();
			}
		}
	};

	/**
	 * Logged-in users toggle the product's wishlist state; everyone else is sent to
	 * ForceLoginActivity.
	 */
	private OnClickListener saveClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			UserInfoBean bean = UserInfoBean.getResource(app);
			if (bean != null && bean.isLogined()) {
				// Keeps the clicked button; the response built for this request holds on to it.
				saveRelativeLayout = (RelativeLayout) v;
				ProductBean item = (ProductBean) v.getTag();
				// The request is chosen from the flag at click time. The flag itself changes only
				// after the server confirms.
				if (item.extWishlist) {
					postRemove(item);
				} else {
					new PiwikCore().eventAdvertorialDetailOnAddToWishlist();
					postSave(item);
				}
			} else {
				Intent intent = new Intent();
				intent.setClass(activity,
						ForceLoginActivity.class);
				activity.startActivity(intent);
			}
		}
	};

	/**
	 * Opens ProductDetailsActivity for the cell's product, passed as the "GoodBean" extra, using
	 * the side_right_in and side_left_out animations.
	 */
	private OnClickListener productClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			new PiwikCore().eventAdvertorialDetailOnShowProductDetail();
			ProductBean bean = (ProductBean) v.getTag();
			Intent intent = new Intent();
			intent.setClass(activity,
					ProductDetailsActivity.class);
			// This putExtra overload compiles only because ProductBean is Serializable or
			// Parcelable.
			intent.putExtra("GoodBean", bean);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.side_right_in,
					R.anim.side_left_out);
		}
	};

	/**
	 * Mirrors the follow listener, using detailBean.like and the like requests.
	 */
	private OnClickListener likeClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(detailBean == null || activity.isNeedToLogin()) {
				return;
			}
			if(detailBean.like) {
				// Post Unlike
				postUnlike();
			} else {
				// Post Like
				new PiwikCore().eventAdvertorialDetailClickFavorite();
				postLike();
			}
		}
	};

	/**
	 * Marker type for every row holder, so getView can check a recycled tag with isCorrectHolder.
	 */
	public interface IHolder {

	}

	/**
	 * Views of the header row, looked up once when the layout is inflated.
	 */
	public final class TopTitleViewHolder implements BeautyCommentAdapter.IHolder {
		public View followLinearLayout;
		public ImageView followImageView;
		public TextView followTextView;
		public ImageView portrait;
		public TextView name;
		public TextView time;
		public TextView like;
		public ImageView picture;
		public TextView title;

		public TopTitleViewHolder(View converView) {
			followLinearLayout = converView
					.findViewById(R.id.follow_LinearLayout);
			followImageView = (ImageView) converView
					.findViewById(R.id.follow_ImageView);
			followTextView = (TextView) converView
					.findViewById(R.id.follow_TextView);
			portrait = (ImageView) converView
					.findViewById(R.id.portrait_ImageView);
			name = (TextView) converView.findViewById(R.id.name_TextView);
			time = (TextView) converView.findViewById(R.id.time_TextView);
			like = (TextView) converView.findViewById(R.id.like_TextView);
			picture = (ImageView) converView
					.findViewById(R.id.picture_ImageView);
			title = (TextView) converView.findViewById(R.id.title_TextView);
		}
	}

	public final class ContentViewHolder implements BeautyCommentAdapter.IHolder {
		public TextView title;
		public View pictureFrameLayout;
		public ImageView pictureImageView;

		public ContentViewHolder(View converView) {
			title = (TextView) converView.findViewById(R.id.title_TextView);
			pictureFrameLayout = converView
					.findViewById(R.id.picture_FrameLayout);
			pictureImageView = (ImageView) converView
					.findViewById(R.id.picture_ImageView);
		}
	}

	public final class ProductTitleViewHolder implements BeautyCommentAdapter.IHolder {

	}

	/**
	 * Holds a product row's divider and its left and right cells. The views inside each cell are
	 * looked up again on every bind.
	 */
	public final class ProductViewHolder implements BeautyCommentAdapter.IHolder {
		public View divider;
		public View left;
		public View right;

		public ProductViewHolder(View converView) {
			divider = converView.findViewById(R.id.divider_View);
			left = converView.findViewById(R.id.left_View);
			right = converView.findViewById(R.id.right_View);
		}
	}

    public final class CommentTitleViewHolder implements BeautyCommentAdapter.IHolder {
		public View likeLinearLayout;
		public ImageView likeImageView;
        public TextView likeTextView;
		public TextView comment;

		public CommentTitleViewHolder(View converView) {
			likeLinearLayout = converView.findViewById(R.id.like_LinearLayout);
			likeImageView = (ImageView) converView.findViewById(R.id.like_ImageView);
			likeTextView = (TextView) converView.findViewById(R.id.like_TextView);
			comment = (TextView) converView.findViewById(R.id.comment_TextView);
		}
	}

	/**
	 * Views of one comment row, including the reply button that onClick serves.
	 */
	public final class CommentViewHolder implements BeautyCommentAdapter.IHolder {
		public ImageView portrait;
		public View reply;
		public TextView name;
		public TextView time;
		public TextView content;

		public CommentViewHolder(View converView) {
			portrait = (ImageView) converView
					.findViewById(R.id.portrait_ImageView);
			reply = converView.findViewById(R.id.reply_Button);
			name = (TextView) converView.findViewById(R.id.name_TextView);
			time = (TextView) converView.findViewById(R.id.time_TextView);
			content = (TextView) converView.findViewById(R.id.conent_TextView);
		}
	}

	/**
	 * Post Follow
	 */
	public void postFollow() {
		// Follows the article's creator, using its id and type. FollowResponse marks the creator
		// as followed and redraws.
		HttpMethod method = new HttpMethod();
		HttpPostEntity post = method.postFollowAdvertorial(detailBean.creatorId, detailBean.creatorType);
		FollowResponse response = new FollowResponse();
		FollowError error = new FollowError();
		GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(
				Method.POST, post.getUrl(), post.getParams(),
				BasicMessage.class, response, error);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_3);
	}

	/**
	 * On success, sets follow and redraws. On an error message, ResponseUtil decides whether to
	 * open ForceLoginActivity.
	 */
	public class FollowResponse implements Response.Listener<BasicMessage> {

		@Override
		public void onResponse(BasicMessage response) {
			try {
				// A success that arrives with no article takes the else branch, where only the
				// login check runs.
				if (!response.isError() && detailBean != null) {
					detailBean.follow = true;
					notifyDataSetChanged();
				} else {
					if (activity != null) {
						if (ResponseUtil.needToLogin(activity, response)) {
							Intent intent = new Intent();
							intent.setClass(activity,
									ForceLoginActivity.class);
							activity.startActivity(intent);
						}
					}
				}
			} catch (NullPointerException e) {
				// A NullPointerException, for example from a null response, is printed and
				// otherwise ignored.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Network errors change nothing, and the follow button keeps its previous state.
	 */
	public class FollowError implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
		}
	}

	/**
	 * Post UnFollow
	 */
	public void postUnFollow() {
		// Mirror of postFollow, queued under tag 4; on success UnFollowResponse clears the follow
		// flag.
		HttpMethod method = new HttpMethod();
		HttpPostEntity post = method.postUnFollowAdvertorial(detailBean.creatorId, detailBean.creatorType);
		UnFollowResponse response = new UnFollowResponse();
		UnFollowError error = new UnFollowError();
		GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(
				Method.POST, post.getUrl(), post.getParams(),
				BasicMessage.class, response, error);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_4);
	}

	public class UnFollowResponse implements Response.Listener<BasicMessage> {

		@Override
		public void onResponse(BasicMessage response) {
			try {
				if (!response.isError()) {
					detailBean.follow = false;
					notifyDataSetChanged();
				} else {
					if (activity != null) {
						if (ResponseUtil.needToLogin(activity, response)) {
							Intent intent = new Intent();
							intent.setClass(activity,
									ForceLoginActivity.class);
							activity.startActivity(intent);
						}
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	public class UnFollowError implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
		}
	}

	/**
	 * Post Save
	 */
	@SuppressWarnings("deprecation")
	public void postSave(ProductBean productBean) {
		// Adds the product to the wishlist, queued under tag 1.
		HttpMethod method = new HttpMethod();
		HttpPostEntity post = method.postAddToWishList(app, productBean.productId);
		// Must be constructed after the click sets saveRelativeLayout, because SaveResponse's
		// field initializer reads it at this moment.
		SaveResponse response = new SaveResponse(productBean);
		SaveError error = new SaveError();
		GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(
				Method.POST, post.getUrl(), post.getParams(),
				BasicMessage.class, response, error);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
	}

	public class SaveResponse implements Response.Listener<BasicMessage> {

		private ProductBean bean;

		/**
		 * Copied at construction, so a later click that replaces the shared field does not
		 * redirect this response.
		 */
		private RelativeLayout saveLayout = saveRelativeLayout;

		public SaveResponse(ProductBean bean) {
			this.bean = bean;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onResponse(BasicMessage response) {
			try {
				// On success the wishlist flag is updated, and the clicked button too while it
				// still shows this product.
				if (!response.isError() && saveLayout != null) {
					// Reference comparison: list recycling may have rebound this button to another
					// product, whose tag would then differ.
					if (saveLayout.getTag() == bean) {
						ImageView saveImageView = (ImageView) saveLayout
								.findViewById(R.id.save_ImageView);
						TextView saveTextView = (TextView) saveLayout
								.findViewById(R.id.save_TextView);
						saveImageView.setImageResource(R.drawable.ic_collected_bg);
						// The icon grows from nothing to 120% of its size around its centre over
						// 500 ms.
						ScaleAnimation animation = new ScaleAnimation(0f, 1.2f, 0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,  Animation.RELATIVE_TO_SELF, 0.5f);
						animation.setDuration(500);
						saveImageView.startAnimation(animation);
						saveTextView.setText(R.string.saved);
					}
					// Setting the flag means any later bind of a row showing this product draws it
					// as saved.
					bean.extWishlist = true;
				} else {
					if (activity != null) {
						if (ResponseUtil.needToLogin(activity, response)) {
							Intent intent = new Intent();
							intent.setClass(activity,
									ForceLoginActivity.class);
							activity.startActivity(intent);
						}
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} finally {
				// Cleared after every response, whether it succeeded or not.
				saveRelativeLayout = null;
			}
		}
	}

	public class SaveError implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			// A failure only clears the shared button; the flag and icon stay unchanged.
			saveRelativeLayout = null;
		}
	}

	/**
	 * Post Remove
	 */
	@SuppressWarnings("deprecation")
	public void postRemove(ProductBean productBean) {
		// The remove endpoint takes a JSON array of product ids; here it holds a single id.
		JSONArray ids = new JSONArray();
		ids.put(productBean.productId);
		HttpMethod method = new HttpMethod();
		HttpPostEntity post = method.postRemoveWishList(app, ids.toString());
		RemoveResponse response = new RemoveResponse(productBean);
		RemovError error = new RemovError();
		GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(
				Method.POST, post.getUrl(), post.getParams(),
				BasicMessage.class, response, error);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_2);
	}

	public class RemoveResponse implements Response.Listener<BasicMessage> {

		private ProductBean bean;

		private RelativeLayout saveLayout = saveRelativeLayout;

		public RemoveResponse(ProductBean bean) {
			this.bean = bean;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onResponse(BasicMessage response) {
			try {
				if (!response.isError() && saveLayout != null) {
					// Same identity check and animation as SaveResponse, but it restores the save
					// icon and label.
					if (saveLayout.getTag() == bean) {
						ImageView saveImageView = (ImageView) saveLayout
								.findViewById(R.id.save_ImageView);
						TextView saveTextView = (TextView) saveLayout
								.findViewById(R.id.save_TextView);
						saveImageView.setImageResource(R.drawable.ic_collect_bg);
						ScaleAnimation animation = new ScaleAnimation(0f, 1.2f, 0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,  Animation.RELATIVE_TO_SELF, 0.5f);
						animation.setDuration(500);
						saveImageView.startAnimation(animation);
						saveTextView.setText(R.string.save);
					}
					// Clearing the flag makes later binds draw the product as not saved.
					bean.extWishlist = false;
				} else {
					if (activity != null) {
						if (ResponseUtil.needToLogin(activity, response)) {
							Intent intent = new Intent();
							intent.setClass(activity,
									ForceLoginActivity.class);
							activity.startActivity(intent);
						}
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} finally {
				// Cleared after every response, whether it succeeded or not.
				saveRelativeLayout = null;
			}
		}
	}

	public class RemovError implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			// A failure only clears the shared button; the flag and icon stay unchanged.
			saveRelativeLayout = null;
		}
	}
	
	/**
	 * Post Like
	 */
	public void postLike() {
		HttpMethod method = new HttpMethod();
		// Like targets the article's id, not its creator.
		HttpPostEntity post = method.postLikeAdvertorial(app, detailBean.id);
		LikeResponse response = new LikeResponse();
		LikeError error = new LikeError();
		GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(
				Method.POST, post.getUrl(), post.getParams(),
				BasicMessage.class, response, error);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_5);
	}

	public class LikeResponse implements Response.Listener<BasicMessage> {

		@Override
		public void onResponse(BasicMessage response) {
			try {
				if (!response.isError()) {
					detailBean.like = true;
					// The count is raised locally instead of being read back from the server.
					// notifyDataSetChanged redraws both the header and the comments title, which
					// show it.
					detailBean.totalLike++;
					notifyDataSetChanged();
				} else {
					if (activity != null) {
						if (ResponseUtil.needToLogin(activity, response)) {
							Intent intent = new Intent();
							intent.setClass(activity,
									ForceLoginActivity.class);
							activity.startActivity(intent);
						}
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				// Any other exception is also printed and ignored.
				e.printStackTrace();
			}
		}
	}

	public class LikeError implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
		}
	}
	
	/**
	 * Post UnLike
	 */
	public void postUnlike() {
		HttpMethod method = new HttpMethod();
		HttpPostEntity post = method.postUnlikeAdvertorial(app, detailBean.id);
		UnlikeResponse response = new UnlikeResponse();
		UnlikeError error = new UnlikeError();
		GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(
				Method.POST, post.getUrl(), post.getParams(),
				BasicMessage.class, response, error);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_6);
	}

	public class UnlikeResponse implements Response.Listener<BasicMessage> {

		@Override
		public void onResponse(BasicMessage response) {
			try {
				if (!response.isError()) {
					detailBean.like = false;
					// Clamped at zero so the shown count never goes negative.
					detailBean.totalLike--;
					if(detailBean.totalLike < 0) {
						detailBean.totalLike = 0;
					}
					notifyDataSetChanged();
				} else {
					if (activity != null) {
						if (ResponseUtil.needToLogin(activity, response)) {
							Intent intent = new Intent();
							intent.setClass(activity,
									ForceLoginActivity.class);
							activity.startActivity(intent);
						}
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Failures are ignored, and the like state stays as it was.
	 */
	public class UnlikeError implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
		}
	}
}
