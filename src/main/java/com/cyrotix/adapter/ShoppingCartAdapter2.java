/*
 * Binds shopping-cart entries to list rows in one of two layouts: a plain row, or a flash-deal row
 * used while the entry's flash price is set and its local end time is still ahead. setDataSet
 * stores the caller's list and marks where each provider group starts. getView then picks and
 * binds a layout, and the row's click listeners change quantity, open details or shipping choice,
 * delete, or move to the wish list. Price changes go to the owning fragment, which keeps the
 * totals. Deletes and wish-list moves run through Volley callbacks that edit the list and refresh.
 */
package com.cyrotix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.ForceLoginActivity;
import com.cyrotix.android.ProductDetailsActivity;
import com.cyrotix.android.R;
import com.cyrotix.android.ShippingSelectActivity;
import com.cyrotix.android.ShoppingCartFragment2;
import com.cyrotix.bean.BasicMessage;
import com.cyrotix.bean.CountryBean;
import com.cyrotix.bean.DeliveryBean;
import com.cyrotix.bean.ProductBean;
import com.cyrotix.bean.ShoppingCartEntity;
import com.cyrotix.bean.SkuAttributeBean;
import com.cyrotix.common.GsonRequest;
import com.cyrotix.common.HttpMethod;
import com.cyrotix.common.PicassoCore;
import com.cyrotix.util.CountDownTimer;
import com.cyrotix.util.ResponseUtil;
import com.cyrotix.util.StringUtil;
import com.cyrotix.view.SimpleAlertDialog;
import com.cyrotix.view.SimpleToast;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ShoppingCartAdapter2 extends BaseAdapter
{
	public final String TAG = ShoppingCartAdapter2.class.getName();
	/**
	 * Request-queue tags built from the class name. deleteShoppingCart queues its requests under
	 * this one, and postSave queues under the next.
	 */
	public final String TAG_REQUEST_CANCEL_1 = TAG + "$1";
	public final String TAG_REQUEST_CANCEL_2 = TAG + "$2";
	public final String TAG_REQUEST_CANCEL_3 = TAG + "$3";

	/**
	 * Application object, used as the Context for inflation, strings and styles, as the source of
	 * the currency symbol, and as the holder of the shared request queue.
	 */
	private AppAllBuy app;
	/**
	 * The caller's own list, kept by reference. Deletions here remove entries from it, and
	 * setProviderTitleAndDivider writes its row flags into its entities. It is null until
	 * setDataSet is called.
	 */
	private ArrayList<ShoppingCartEntity> mList;
	private LayoutInflater mInflater;
	/**
	 * Two span objects with the same style are needed because one span instance can sit in a
	 * Spannable only once. Setting it again would move it, so the day range and the delivery type
	 * name each need their own.
	 */
	private TextAppearanceSpan mShippingTimeSpan;
	private TextAppearanceSpan mShippingNameSpan;
	/**
	 * Highlights the remaining time inside the flash-deal payment tip.
	 */
	private TextAppearanceSpan mLightingDealSpan;
	/**
	 * Owner of the price totals, the progress dialog and the empty view. Activities are started
	 * through it so that results come back to it, and timers check it so they stop once it is
	 * destroyed.
	 */
	private ShoppingCartFragment2 fragment;
	/**
	 * Formats a computed shipping total with exactly two decimals, so 7.5 becomes "7.50".
	 * DecimalFormat rounds half-even by default.
	 */
	private DecimalFormat format = new DecimalFormat("0.00");

	public ShoppingCartAdapter2(AppAllBuy app, ShoppingCartFragment2 fragment)
	{
		this.app = app;
		this.fragment = fragment;
		mInflater = LayoutInflater.from(app);
		// Each span is built once here and shared by every row bound with it.
		mShippingTimeSpan = new TextAppearanceSpan(app, R.style.ShoppingCartShipping);
		mShippingNameSpan = new TextAppearanceSpan(app, R.style.ShoppingCartShipping);
		mLightingDealSpan = new TextAppearanceSpan(app, R.style.ShoppingCartLightingDeal);
	}

	/**
	 * Replaces the shown list and recomputes the grouping flags before the refresh, so the first
	 * bind already sees them. A null list shows no rows, because getCount returns 0.
	 */
	public void setDataSet(ArrayList<ShoppingCartEntity> list)
	{
		this.mList = list;
		setProviderTitleAndDivider();
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mList != null ? mList.size() : 0;
	}

	/**
	 * Returns the position itself, not the entity, so callers needing the entity must read mList.
	 */
	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * The layout is chosen per bind, not through view types. Because the adapter declares none, a
	 * recycled view may come from the other layout. Its holder tag is therefore checked with
	 * instanceof before reuse, and a mismatch inflates a fresh view. A row counts as enabled only
	 * when available stock is above zero and the entry is on sale.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ShoppingCartEntity bean = mList.get(position);
		boolean isProductEnable;
		if(bean.getAvailableQuantity() > 0 && bean.isOnSale())
		{
			isProductEnable = true;		
		}
		else
		{
			isProductEnable = false;
		}
		// lightning deal still running
		if(bean.getFsCountDown() > 0 && !StringUtil.isNull(bean.getFsUnitPrice()) && bean.getLocalEndTime() > SystemClock.elapsedRealtime())
		{
			if(convertView == null || !(convertView.getTag() instanceof LightingDealViewHolder))
			{
				convertView = mInflater.inflate(R.layout.adapter_shopping_cart_lightning_deal, parent, false);
				LightingDealViewHolder holder = new LightingDealViewHolder(convertView);
				convertView.setTag(holder);
			}
			// Any failure while binding, such as a missing value on the entity, is printed. The
			// partly bound row is still returned instead of breaking the whole list.
			try
			{
				bindLightingDealView(position, convertView, parent, bean, isProductEnable);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}			
		}
		else
		{
			if(convertView == null || !(convertView.getTag() instanceof OrdinaryViewHolder))
			{
				convertView = mInflater.inflate(R.layout.adapter_shopping_cart_item2, parent, false);
				OrdinaryViewHolder holder = new OrdinaryViewHolder(convertView);
				convertView.setTag(holder);
			}
			try
			{
				bindOrdinaryView(position, convertView, parent, bean, isProductEnable);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return convertView;
	}

	/**
	 * Fills a plain row from its entity. Every view whose visibility, text or listener depends on
	 * the entry is set in both branches, because the holder may last have shown another entry. A
	 * disabled entry hides quantity, shipping, notes and remark, and offers only the
	 * move-to-wish-list action and delete.
	 */
	public void bindOrdinaryView(int position, View convertView, ViewGroup parent, ShoppingCartEntity bean, boolean isProductEnable) throws Exception
	{
		OrdinaryViewHolder holder = (OrdinaryViewHolder) convertView.getTag();
		if(isProductEnable)
		{
			holder.soldOut.setVisibility(View.GONE);
		}
		else
		{
			holder.soldOut.setVisibility(View.VISIBLE);	
		}		
		holder.store.setText(bean.getProviderName());
		holder.name.setEnabled(isProductEnable);
		holder.name.setText(bean.getTitle());
		if(bean.getSnapshotImage() != null && bean.getSnapshotImage().enabled())
		{
			PicassoCore.init(app, bean.getSnapshotImage().url, holder.picture);			
		}
		else
		{
			holder.picture.setImageResource(R.drawable.ic_default_picture_bg);
		}
		// Attribute lines are rebuilt from scratch on each bind, so a recycled row never keeps the
		// previous entry's attributes. For example, attributes Color and Size give two child rows
		// reading "Color: " and "Size: ", each followed by its value.
		holder.skuView.removeAllViews();
		if(bean.getSkuAttributes() != null && bean.getSkuAttributes().size() > 0)
		{
			for(SkuAttributeBean sku : bean.getSkuAttributes())
			{
				View skuView = mInflater.inflate(R.layout.adapter_shopping_cart_sku, holder.skuView, false);	
				TextView skuName = (TextView) skuView.findViewById(R.id.name_TextView);
				skuName.setText(sku.getName() + ": ");
				TextView skuValue = (TextView) skuView.findViewById(R.id.value_TextView);
				skuValue.setText(sku.getValue());
				skuName.setEnabled(isProductEnable);	
				skuValue.setEnabled(isProductEnable);
				holder.skuView.addView(skuView);
			}
		}
		// origin price
		if(bean.getOriginPrice().equals(bean.getFinalPrice()))
		{
			holder.origin.setVisibility(View.GONE);		
		}
		else
		{
			// The struck original price appears only when it is not equal to the final price.
			// setFlags replaces every paint flag, so anti-aliasing is switched back on right after
			// the strike-through is set.
			holder.origin.setVisibility(View.VISIBLE);			
			String str = app.getSymbol() + bean.getOriginPrice();
			holder.origin.setText(str);
			holder.origin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.origin.getPaint().setAntiAlias(true);			
		}
		holder.price.setEnabled(isProductEnable);	
		// Price text is the currency symbol joined directly to the stored final price, with no
		// further formatting.
		holder.price.setText(app.getSymbol() + bean.getFinalPrice());
		// OnClick
		holder.picture.setTag(bean);
		// The entity travels in each clickable view's tag, so the shared listeners know which
		// entry was touched.
		holder.picture.setOnClickListener(productClick); 
		holder.name.setTag(bean);
		holder.name.setOnClickListener(productClick);
		holder.delete.setTag(bean);
		holder.delete.setOnClickListener(deleteClick);
		if(isProductEnable)
		{
			// explainView starts hidden here and is shown again below only when a purchase-limit
			// or coupon note is displayed.
			holder.countView.setVisibility(View.VISIBLE);
			holder.moveToWishList.setVisibility(View.GONE);
			holder.shippingView.setVisibility(View.VISIBLE);
			holder.explainView.setVisibility(View.GONE);
			holder.userRemarkView.setVisibility(View.VISIBLE);		
			holder.input.setText(String.valueOf(bean.getQuantity()));
			holder.minus.setTag(bean);
			holder.minus.setOnClickListener(countClick);
			holder.plus.setTag(bean);
			holder.plus.setOnClickListener(countClick);
			// The shipping tag is cleared first and set back to the entity only when a delivery
			// exists, so shippingClick ignores a row without one.
			holder.shippingView.setTag(null);
			DeliveryBean delivery = bean.getDelivery();
			if(delivery == null)
			{	
				holder.shippingFee.setText("");
				holder.shippingTime.setText("");	
			}
			else
			{
				// shipping fee				
				if(Double.valueOf(delivery.shippingFee) <= 0)
				{
					// A fee of zero or less counts as free shipping. Otherwise the per-unit fee is
					// multiplied by the quantity: a fee of 2.5 with quantity 3 shows the symbol
					// followed by "7.50".
					holder.shippingFee.setText(app.getString(R.string.free_shipping));
				}
				else
				{
					double totalShippingFee = Double.valueOf(delivery.shippingFee) * bean.getQuantity();
					holder.shippingFee.setText(app.getSymbol() + format.format(totalShippingFee));	
				}  
				// shipping time
				String day = delivery.minDays + "-" + delivery.maxDays;
				// The arrival text is built from the template, and then the day range and the type
				// name are found in the result so they can be styled. For example, minDays 3 and
				// maxDays 7 give "3-7". indexOf takes the first match, so the styled range is the
				// first occurrence in the formatted text.
				String str = app.getString(R.string.arrives_in_var_via_var, day, delivery.typeName);
				SpannableStringBuilder style = new SpannableStringBuilder(str);
				int start = str.indexOf(day);
				int end = start + day.length();
				style.setSpan(mShippingTimeSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				start = str.indexOf(delivery.typeName);
				end = start + delivery.typeName.length();
				style.setSpan(mShippingNameSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.shippingTime.setText(style);
				holder.shippingView.setTag(bean);
			}
			// Shipping choice is offered only when more than one mode exists. The arrow and the
			// listener are set together, and the listener is removed otherwise so a recycled row
			// loses it.
			if(bean.getDeliveryModes() != null && bean.getDeliveryModes().size() > 1)
			{		
				holder.shippingArrow.setVisibility(View.VISIBLE);
				holder.shippingView.setOnClickListener(shippingClick);		
			}
			else
			{
				holder.shippingArrow.setVisibility(View.GONE);
				holder.shippingView.setOnClickListener(null);
			}
			// Purchase Limit
			holder.note.setText(app.getString(R.string.note) + ":  ");
			// A limit of zero or less means no limit and hides the line. A limit of 2 reads "2 "
			// followed by the item-per-customer text, and it also reveals explainView.
			if(bean.getPurchaseQuantityPerUserUpperLimit() > 0)
			{
				String s = app.getString(R.string.item_for_each_customer);
				holder.limit.setText(bean.getPurchaseQuantityPerUserUpperLimit() + " " + s);
				holder.limit.setVisibility(View.VISIBLE);
				holder.explainView.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.limit.setVisibility(View.GONE);
			}
			// Coupon
			if(bean.isCouponEnable())
			{
				// The coupon note is shown when coupons are not enabled for this entry, and
				// showing it reveals explainView.
				holder.coupon.setVisibility(View.GONE);
			}
			else
			{
				holder.coupon.setVisibility(View.VISIBLE);
				holder.explainView.setVisibility(View.VISIBLE);
			}		
			// a recycled row drops the watcher of the entity it showed before
			holder.userRemark.removeTextChangedListener((TextWatcher) holder.userRemark.getTag());
			// The remark text is loaded before the new watcher is attached, so loading it does not
			// write back into this entity.
			if(StringUtil.isNull(bean.getUserRemark()))
			{		
				holder.userRemark.setText("");
			}
			else
			{
				holder.userRemark.setText(bean.getUserRemark());	
			}
			// Keeps the entity's remark in step with the field, storing the trimmed text after
			// every edit. The watcher is kept in the field's tag so the next bind can detach it.
			TextWatcher remarkWatcher = new TextWatcher() 
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count){}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after){}
				@Override
				public void afterTextChanged(Editable s) 
				{
					bean.setUserRemark(s.toString().trim());
				}
			};
			holder.userRemark.addTextChangedListener(remarkWatcher);
			holder.userRemark.setTag(remarkWatcher);
		}
		else
		{
			// INVISIBLE, unlike GONE, keeps the quantity area's space in the layout for disabled
			// rows.
			holder.countView.setVisibility(View.INVISIBLE);
			holder.moveToWishList.setVisibility(View.VISIBLE);
			holder.shippingView.setVisibility(View.GONE);
			holder.explainView.setVisibility(View.GONE);
			holder.userRemarkView.setVisibility(View.GONE);
			holder.moveToWishList.setTag(bean);
			// Only disabled rows get the wish-list action, and the entity it moves comes from this
			// tag.
			holder.moveToWishList.setOnClickListener(wishListClick);
		}
		// divider
		if(bean.isShowTopDivider())
		{
			// Divider and store-header visibility come from the flags written by
			// setProviderTitleAndDivider.
			holder.topDivider.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.topDivider.setVisibility(View.GONE);
		}
		if(bean.isShowProviderTitile())
		{
			holder.storeView.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.storeView.setVisibility(View.GONE);
		}
		if(bean.isShowBottomDivider())
		{
			holder.bottomDivider.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.bottomDivider.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills a flash-deal row much like a plain one, with these differences. It prices the entry at
	 * the flash unit price, shows a fixed quantity label instead of plus and minus buttons, and
	 * has no store header. For an enabled entry it also starts a countdown to the deal's local end
	 * time.
	 */
	public void bindLightingDealView(int position, View convertView, ViewGroup parent, ShoppingCartEntity bean, boolean isProductEnable) throws Exception
	{
		LightingDealViewHolder holder = (LightingDealViewHolder) convertView.getTag();
		// The holder's earlier countdown is stopped first. Otherwise a recycled row would keep a
		// timer for a previous entry writing into it alongside the new one.
		if(holder.timer != null)
		{
			holder.timer.cancel();
		}
		if(isProductEnable)
		{
			holder.soldOut.setVisibility(View.GONE);
		}
		else
		{
			holder.soldOut.setVisibility(View.VISIBLE);	
		}	
		holder.name.setEnabled(isProductEnable);
		holder.name.setText(bean.getTitle());
		if(bean.getSnapshotImage() != null && bean.getSnapshotImage().enabled())
		{
			PicassoCore.init(app, bean.getSnapshotImage().url, holder.picture);			
		}
		else
		{
			holder.picture.setImageResource(R.drawable.ic_default_picture_bg);
		}
		holder.skuView.removeAllViews();
		if(bean.getSkuAttributes() != null && bean.getSkuAttributes().size() > 0)
		{
			for(SkuAttributeBean sku : bean.getSkuAttributes())
			{
				View skuView = mInflater.inflate(R.layout.adapter_shopping_cart_sku, holder.skuView, false);
				TextView skuName = (TextView) skuView.findViewById(R.id.name_TextView);
				skuName.setText(sku.getName() + ": ");
				TextView skuValue = (TextView) skuView.findViewById(R.id.value_TextView);
				skuValue.setText(sku.getValue());	
				skuName.setEnabled(isProductEnable);
				skuValue.setEnabled(isProductEnable);
				holder.skuView.addView(skuView);
			}
		}
		// origin price
		if(bean.getFsUnitPrice().equals(bean.getOriginPrice()))
		{
			holder.origin.setVisibility(View.GONE);		
		}
		else
		{
			// The struck original price appears only when it is not equal to the flash unit price.
			holder.origin.setVisibility(View.VISIBLE);			
			String str = app.getSymbol() + bean.getOriginPrice();
			holder.origin.setText(str);
			holder.origin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.origin.getPaint().setAntiAlias(true);				
		}
		holder.price.setEnabled(isProductEnable);	
		holder.price.setText(app.getSymbol() + bean.getFsUnitPrice());
		// OnClick
		holder.picture.setTag(bean);
		holder.picture.setOnClickListener(productClick); 
		holder.name.setTag(bean);
		holder.name.setOnClickListener(productClick);
		holder.delete.setTag(bean);
		holder.delete.setOnClickListener(deleteClick);
		if(isProductEnable)
		{
			holder.countView.setVisibility(View.VISIBLE);
			holder.moveToWishList.setVisibility(View.GONE);
			holder.shippingView.setVisibility(View.VISIBLE);
			holder.explainView.setVisibility(View.VISIBLE);
			holder.userRemarkView.setVisibility(View.VISIBLE);
			// Flash rows have no plus or minus buttons, and this label is always built from "1".
			holder.input.setText(app.getString(R.string.qty_var, "1"));
			holder.shippingView.setTag(null);
			DeliveryBean delivery = bean.getDelivery();
			if(delivery == null)
			{	
				holder.shippingFee.setText("");
				holder.shippingTime.setText("");	
			}
			else
			{
				// shipping fee				
				if(Double.valueOf(delivery.shippingFee) <= 0)
				{
					holder.shippingFee.setText(app.getString(R.string.free_shipping));
				}
				else
				{				
					// The shipping total still multiplies by the entity's stored quantity.
					double totalShippingFee = Double.valueOf(delivery.shippingFee) * bean.getQuantity();
					holder.shippingFee.setText(app.getSymbol() + format.format(totalShippingFee));	
				}
				// shipping time
				String day = delivery.minDays + "-" + delivery.maxDays;
				String str = app.getString(R.string.arrives_in_var_via_var, day, delivery.typeName);
				SpannableStringBuilder style = new SpannableStringBuilder(str);
				int start = str.indexOf(day);
				int end = start + day.length();
				style.setSpan(mShippingTimeSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				start = str.indexOf(delivery.typeName);
				end = start + delivery.typeName.length();
				style.setSpan(mShippingNameSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.shippingTime.setText(style);
				holder.shippingView.setTag(bean);
			}	
			if(bean.getDeliveryModes() != null && bean.getDeliveryModes().size() > 1)
			{
				holder.shippingArrow.setVisibility(View.VISIBLE);
				holder.shippingView.setOnClickListener(shippingClick);
			}
			else
			{
				holder.shippingArrow.setVisibility(View.GONE);
				holder.shippingView.setOnClickListener(null);
			}	
			// Purchase Limit
			holder.note.setText(app.getString(R.string.note) + ":  ");
			if(bean.getPurchaseQuantityPerUserUpperLimit() > 0)
			{
				String s = app.getString(R.string.item_for_each_customer);
				holder.limit.setText(bean.getPurchaseQuantityPerUserUpperLimit() + " " + s);
				holder.limit.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.limit.setVisibility(View.GONE);
			}
			// Coupon
			if(bean.isCouponEnable())
			{
				holder.coupon.setVisibility(View.GONE);
			}
			else
			{
				holder.coupon.setVisibility(View.VISIBLE);
			}	
			// a recycled row drops the watcher of the entity it showed before
			holder.userRemark.removeTextChangedListener((TextWatcher) holder.userRemark.getTag());
			if(StringUtil.isNull(bean.getUserRemark()))
			{		
				holder.userRemark.setText("");
			}
			else
			{
				holder.userRemark.setText(bean.getUserRemark());	
			}
			TextWatcher remarkWatcher = new TextWatcher() 
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count){}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after){}
				@Override
				public void afterTextChanged(Editable s) 
				{
					bean.setUserRemark(s.toString().trim());
				}
			};
			holder.userRemark.addTextChangedListener(remarkWatcher);
			holder.userRemark.setTag(remarkWatcher);		
			// timer
			long endTime = bean.getLocalEndTime() - SystemClock.elapsedRealtime();
			// Remaining time is the stored local end time minus the current elapsed-realtime
			// clock. Both are measured on the same boot-relative clock, and getView only reaches
			// this point while the difference is positive.
			bindTimerView(convertView, holder, bean, endTime);
		}
		else
		{
			holder.countView.setVisibility(View.INVISIBLE);
			holder.moveToWishList.setVisibility(View.VISIBLE);
			holder.shippingView.setVisibility(View.GONE);
			holder.explainView.setVisibility(View.GONE);
			holder.userRemarkView.setVisibility(View.GONE);
			holder.moveToWishList.setTag(bean);
			holder.moveToWishList.setOnClickListener(wishListClick);			
		}
		if(bean.isShowTopDivider())
		{
			holder.topDivider.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.topDivider.setVisibility(View.GONE);
		}
		if(bean.isShowBottomDivider())
		{
			holder.bottomDivider.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.bottomDivider.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts a countdown of the given milliseconds that ticks once a second, and stores it on the
	 * holder so the next bind of this view can cancel it. While the entity is still in the list,
	 * each tick writes two-digit hours, minutes and seconds into the row and refreshes the payment
	 * tip.
	 */
	public void bindTimerView(final View view, final LightingDealViewHolder holder, final ShoppingCartEntity bean, long time)
	{
		CountDownTimer timer = new CountDownTimer(time, 1000)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				// A missing or destroyed fragment stops the timer.
				if(fragment == null || fragment.hasBeenDestroyed())
				{
					cancel();
				}
				// The row is updated only while the entity is still in the list. Once the entity
				// was deleted or the list was replaced, the timer cancels itself.
				if(view != null && mList != null && mList.indexOf(bean) != -1)
				{
					// Splits the remaining time into whole days, then hours, minutes and seconds
					// within them. For example, 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1
					// second, shown as 01, 01 and 01; the day count itself is not displayed.
					long day = millisUntilFinished / (24 * 60 * 60 * 1000);
					long hour = (millisUntilFinished / (60 * 60 * 1000) - day * 24);
					long min = ((millisUntilFinished / (60 * 1000)) - day * 24 * 60 - hour * 60);
					long sec = (millisUntilFinished / 1000) - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60;
					// Values below 10 get a leading zero, so 5 seconds shows as "05".
					String hourStr = String.valueOf(hour);
					if(hour < 10)
					{
						hourStr = "0" + hourStr;
					}
					String minStr = String.valueOf(min);
					if(min < 10)
					{
						minStr = "0" + minStr;
					}
					String secStr = String.valueOf(sec);
					if(sec < 10)
					{
						secStr = "0" + secStr;
					}
					// Each time view is null-checked because findViewById returns null when the
					// inflated layout lacks that id.
					if(holder.hour != null)
					{
						holder.hour.setText(hourStr);
					}
					if(holder.minute != null)
					{
						holder.minute.setText(minStr);
					}
					if(holder.second != null)
					{
						holder.second.setText(secStr);
					}
					if(holder.lightingDeal != null)
					{
						String time;
						// The tip uses hh:mm:ss while the hours part is above zero and mm:ss
						// otherwise. For example, 65 seconds gives "01:05".
						if(hour > 0)
						{
							time = hourStr + ":" + minStr + ":" + secStr;	
						}
						else
						{
							time = minStr + ":" + secStr;	
						}
						// The time string is located inside the formatted tip so the highlight
						// covers exactly that range.
						String str = app.getString(R.string.complete_payment_var_tip, time);
						SpannableStringBuilder style = new SpannableStringBuilder(str);
						int start = str.indexOf(time);
						int end = start + time.length();
						style.setSpan(mLightingDealSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						holder.lightingDeal.setText(style);	
					}			
				}
				else
				{
					cancel();
				}
			}

			@Override
			public void onFinish()
			{
				// When the countdown ends, a refresh makes getView test the deal again. Since the
				// end time has passed, the row is rebound with the plain layout and its regular
				// price.
				if(view != null && mList != null && mList.indexOf(bean) != -1)
				{
					if(fragment != null && !fragment.hasBeenDestroyed())
					{
						notifyDataSetChanged();
					}
				}
			}
		};
		timer.start();
		holder.timer = timer;
	}

	/**
	 * Adds only synchronization on the adapter instance around the base refresh.
	 */
	@Override
	public synchronized void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}

	/**
	 * Handles plus and minus, which exist only on plain rows. Each accepted step changes the
	 * quantity by one and reports one unit's final price and one unit's shipping fee to the
	 * fragment's totals. The row is then refreshed and the checkout state is rechecked.
	 */
	private View.OnClickListener countClick = new OnClickListener()
	{		
		@Override
		public void onClick(View v)
		{
			ShoppingCartEntity bean = (ShoppingCartEntity) v.getTag();
			BigDecimal originPrice = BigDecimal.ZERO;
			BigDecimal shippingFee = BigDecimal.ZERO;
			switch (v.getId()) 
			{
			case R.id.plus_TextView:
			{								
				// A quantity of zero or less is reset to 1 without changing the totals.
				if(bean.getQuantity() <= 0)
				{
					bean.setQuantity(1);
				}
				else
				{
					int count = bean.getQuantity();
					// Plus stops at the per-user limit when one is set, and at the available
					// stock. With limit 3, stock 5 and quantity 3, the click returns early, before
					// any refresh.
					if(bean.getPurchaseQuantityPerUserUpperLimit() > 0 && count >= bean.getPurchaseQuantityPerUserUpperLimit())
					{
						return;
					}
					if(count >= bean.getAvailableQuantity())
					{
						return;
					}
					count++;		
					bean.setQuantity(count); 
					originPrice = new BigDecimal(bean.getFinalPrice());
					if(bean.getDelivery() != null)
					{
						// With no delivery, the shipping delta stays zero.
						shippingFee = new BigDecimal(bean.getDelivery().shippingFee);
					}	
					
					fragment.addPrice(originPrice, shippingFee);									
				}	
			}		
				break;
			case R.id.minus_TextView:
			{
				if(bean.getQuantity() <= 0)
				{
					bean.setQuantity(1);
				}
				else
				{														
					int count = bean.getQuantity();
					count--;
					// Minus never goes below 1. From quantity 1 the count would reach 0, so
					// nothing changes except the refresh.
					if(count > 0)
					{
						bean.setQuantity(count);
						originPrice = new BigDecimal(bean.getFinalPrice());
						if(bean.getDelivery() != null)
						{
							shippingFee = new BigDecimal(bean.getDelivery().shippingFee);
						}				
						fragment.subtractPrice(originPrice, shippingFee);
					}
				}			
			}			
				break;
			default:
				break;
			}
			notifyDataSetChanged();
			fragment.canCheckOut();
		}
	};

	/**
	 * Opens product details with a ProductBean that carries only the product id. The activity is
	 * started through the fragment, with a slide transition on the fragment's activity.
	 */
	private View.OnClickListener productClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Activity activity = fragment.getActivity();
			ShoppingCartEntity item = (ShoppingCartEntity) v.getTag();
			ProductBean b = new ProductBean();
			b.productId = item.getProductId();			
			// product details 
			Intent intent = new Intent();
			intent.setClass(activity, ProductDetailsActivity.class);
			intent.putExtra("GoodBean", b);			
			fragment.startActivity(intent);
			activity.overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
		}
	};

	/**
	 * Serves both the row's delete button and the confirm dialog's buttons, told apart by view id.
	 * The delete button stores the entity and the dialog in this listener's fields, so a dialog
	 * click acts on the entity from the most recent delete press.
	 */
	private View.OnClickListener deleteClick = new OnClickListener()
	{
		private ShoppingCartEntity bean;
		private SimpleAlertDialog dialog;
		
		@Override
		public void onClick(View v)
		{
			switch (v.getId()) 
			{
			case R.id.delete_ImageButton:
			{
				bean = (ShoppingCartEntity) v.getTag();
				// The dialog sends its button clicks back to this same listener.
				dialog = new SimpleAlertDialog(fragment.getActivity(), R.string.delete_product_tip, R.string.cancel, R.string.remove);		
				dialog.setOnClickListener(this);
				dialog.show();
			}
				break;
			// The positive button only closes the dialog and leaves the cart as it is.
			case R.id.positive_Button:
			{
				if(dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
				}
			}
				break;
			// The negative button closes the dialog, shows the progress dialog and sends the
			// delete request for the stored entity.
			case R.id.negative_Button:
			{
				if(dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
				}
				fragment.showFocusDialog();
				deleteShoppingCart(bean);
			}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Shows the progress dialog and posts the wish-list request. The entry leaves the cart only
	 * after the server accepts it, or reports that it is already in the wish list.
	 */
	public View.OnClickListener wishListClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{			
			fragment.showFocusDialog();
			ShoppingCartEntity bean = (ShoppingCartEntity) v.getTag();
			postSave(bean);
		}
	};

	/**
	 * Builds the add-to-wish-list post for the product id. Replies go to SaveResponse and failures
	 * go to SaveError.
	 */
	public void postSave(final ShoppingCartEntity bean)
	{
		HttpMethod method = new HttpMethod();
		HttpMethod.HttpPostEntity entity = method.postAddToWishList(app, bean.getProductId());
		// success
		SaveResponse r = new SaveResponse(bean);
		// error
		SaveError e = new SaveError();
		GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(
				Request.Method.POST, 
				entity.getUrl(), 
				entity.getParams(), 
				BasicMessage.class, 
				r, 
				e);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_2);
	}

	/**
	 * Handles the wish-list reply for one entity. Success, or an already-in-wish-list reply, goes
	 * on to delete the cart entry and leaves the progress dialog open for the delete callback to
	 * close. A login-required reply, or any other error, closes the dialog here.
	 */
	public class SaveResponse implements Response.Listener<BasicMessage>
	{
		private ShoppingCartEntity bean;
		
		public SaveResponse(ShoppingCartEntity bean)
		{
			this.bean = bean;
		};
		
		@Override
		public void onResponse(BasicMessage response)
		{
			try
			{
				Activity activity = fragment.getActivity();
				if(!response.isError())
				{
					deleteShoppingCart(bean);
				}
				else
				{
					if(ResponseUtil.needToLogin(activity, response))
					{
						fragment.dismissFocusDialog();
						Intent intent = new Intent();
						intent.setClass(activity, ForceLoginActivity.class);
						activity.startActivity(intent);
					}
					else if(ResponseUtil.alreadyInWishList(activity, response))
					{
						deleteShoppingCart(bean);
					}
					else
					{
						fragment.dismissFocusDialog();
						// An error without a message closes the dialog silently.
						if(!StringUtil.isNull(response.getMessage()))
						{
							SimpleToast.showErrorToast(activity, response.getMessage(), Toast.LENGTH_LONG);
						}
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// Any failure inside the handler still closes the progress dialog.
				if(fragment != null)
				{
					fragment.dismissFocusDialog();
				}
			}
		}
	}
	
	/**
	 * A failed wish-list request only closes the progress dialog and leaves the cart unchanged.
	 */
	public class SaveError implements Response.ErrorListener
	{
		@Override
		public void onErrorResponse(VolleyError error)
		{
			fragment.dismissFocusDialog();
		}
	}

	/**
	 * Sends the removal by SKU id. The row and the totals change only when DeleteResponse sees a
	 * success.
	 */
	public void deleteShoppingCart(final ShoppingCartEntity bean)
	{
		HttpMethod method = new HttpMethod();
		HttpMethod.HttpPostEntity entity = method.postDeleteShoppingCart(bean.getSkuId());
		// success
		DeleteResponse r = new DeleteResponse(bean);
		// error
		DeleteError e = new DeleteError();		
		GsonRequest<BasicMessage> request = new GsonRequest<BasicMessage>(
				Request.Method.POST, 
				entity.getUrl(), 
				entity.getParams(), 
				BasicMessage.class, 
				r, 
				e);
		app.addToRequestQueue(request, TAG_REQUEST_CANCEL_1);
	}

	/**
	 * Applies a confirmed deletion. It subtracts the entry's line total and shipping from the
	 * fragment's totals and removes the entry from the list. It then shows the empty view or
	 * regroups before refreshing. The finally block closes the progress dialog on every path,
	 * including the early returns.
	 */
	public class DeleteResponse implements Response.Listener<BasicMessage>
	{
		private ShoppingCartEntity bean;
		
		public DeleteResponse(ShoppingCartEntity bean)
		{
			this.bean = bean;
		};
		
		@Override
		public synchronized void onResponse(BasicMessage response)
		{
			try
			{
				Activity activity = fragment.getActivity();
				// With the fragment detached there is no activity, so the reply is dropped, though
				// finally still closes the dialog.
				if(activity == null)
				{
					return;
				}
				if(ResponseUtil.needToLogin(activity, response))
				{
					Intent intent = new Intent();
					intent.setClass(activity, ForceLoginActivity.class);
					activity.startActivity(intent);
				}
				else if(!response.isError())
				{
					// A missing or empty list has nothing to remove.
					if(mList == null || mList.size() == 0)
					{
						return;
					}
					// The whole line total is subtracted. For example, a price of 19.99 with
					// quantity 2 removes 39.98, plus the per-unit shipping fee times 2.
					// a running flash item was added at its flash price
					boolean flash = bean.getFsCountDown() > 0 && !StringUtil.isNull(bean.getFsUnitPrice()) && bean.getLocalEndTime() > SystemClock.elapsedRealtime();
					// The line total is computed in BigDecimal as unit price times quantity, so no
					// double rounding creeps into the subtraction.
					BigDecimal originPrice = new BigDecimal(flash ? bean.getFsUnitPrice() : bean.getFinalPrice()).multiply(BigDecimal.valueOf(bean.getQuantity()));
					BigDecimal shippingFee = BigDecimal.ZERO;
					DeliveryBean delivery = bean.getDelivery();
					if(delivery != null)
					{
						shippingFee = new BigDecimal(delivery.shippingFee).multiply(BigDecimal.valueOf(bean.getQuantity()));
					}                                                                 
					fragment.subtractPrice(originPrice, shippingFee);
					// Removal comes after the price update and before the grouping pass, so the
					// flags are recomputed over the entries that remain.
					mList.remove(mList.indexOf(bean));
					// Emptying the list swaps in the fragment's empty view instead of regrouping.
					if(mList == null | mList.size() == 0)
					{
						fragment.showEmptyView();
					}
					else
					{
						setProviderTitleAndDivider();
					}
					notifyDataSetChanged();
					fragment.canCheckOut();									
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{							
				fragment.dismissFocusDialog();			
			}
		}
	}
	
	/**
	 * A failed delete request leaves the row and totals as they were and only closes the progress
	 * dialog.
	 */
	public class DeleteError implements Response.ErrorListener
	{
		@Override
		public void onErrorResponse(VolleyError error)
		{
			fragment.dismissFocusDialog();
		}
	}
	
	/**
	 * Opens shipping selection for a row whose tag holds its entity, which bind sets only when a
	 * delivery exists. The extras are the row's index in mList, the current delivery's index in
	 * the mode list (-1 if absent), the modes, the quantity, and the country name or an empty
	 * title. It starts through the fragment, so the result reaches it under its shipping request
	 * code.
	 */
	public View.OnClickListener shippingClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{			
			if(v.getTag() != null)
			{
				Activity activity = fragment.getActivity();

				ShoppingCartEntity item = (ShoppingCartEntity) v.getTag();
				ArrayList<DeliveryBean> deliveryModes = item.getDeliveryModes();
				if(deliveryModes != null)
				{
					DeliveryBean delivery = item.getDelivery();
					if(delivery != null)
					{
						String title = "";
						CountryBean country = fragment.getCountry();
						if(country != null)
						{
							title = country.countryName;
						}
						Intent intent = new Intent();
						intent.setClass(activity, ShippingSelectActivity.class);
						intent.putExtra("Location", mList.indexOf(item));
						intent.putExtra("Position", deliveryModes.indexOf(delivery));
						intent.putParcelableArrayListExtra("List", deliveryModes);
						intent.putExtra("Quantity", item.getQuantity());
						intent.putExtra("Title", title);
						fragment.startActivityForResult(intent, ShoppingCartFragment2.REQUEST_CODE_SHIPPING_SELECT);
						activity.overridePendingTransition(R.anim.dialog_enter, 0);
					}
				}
			}
		}
	};
	
	/**
	 * Sets header and divider flags so that consecutive entries from one provider share a header.
	 * An entry shows the header when it is first, or when its provider name differs, ignoring
	 * case, from the one just before. Changed entries after the first also get a top divider, and
	 * the last of several gets a bottom divider. For providers A, a, B: the first shows the
	 * header, the second none, and the third the header, top divider and bottom divider.
	 */
	public void setProviderTitleAndDivider()
	{
		if(mList != null)
		{
			int size = mList.size();
			ShoppingCartEntity b;	
			// A single entry gets the header and no dividers at all.
			if(size == 1)
			{
				b = mList.get(0);
				b.setShowTopDivider(false);
				b.setShowProviderTitile(true);
				b.setShowBottomDivider(false);
			}
			else
			{
				for(int i = 0; i < size; i++)
				{
					b = mList.get(i);
					if(i == 0)
					{	
						b.setShowTopDivider(false);
						b.setShowProviderTitile(true);	
						b.setShowBottomDivider(false);	
					}
					else
					{				
						// Only neighbouring entries are compared, so the order A, B, A gives three
						// headers.
						if(b.getProviderName().equalsIgnoreCase(mList.get(i - 1).getProviderName()))
						{
							b.setShowTopDivider(false);
							b.setShowProviderTitile(false);	
							b.setShowBottomDivider(false);	
						}
						else
						{
							b.setShowTopDivider(true);	
							b.setShowProviderTitile(true);
							b.setShowBottomDivider(false);
						}
					}										
				}							
				// An empty list also reaches this branch, and then neither the loop nor this step
				// runs.
				if(size > 1)
				{
					b = mList.get(size - 1);
					b.setShowBottomDivider(true);
				}
			}		
		}	
	}
	
	/**
	 * Empties the caller's list in place and leaves the refresh to the caller.
	 */
	public void clearDataSet()
	{
		if(mList != null)
		{
			mList.clear();
		}
	}
	
	/**
	 * Child views of the plain row layout, looked up once per inflated view and kept in that
	 * view's tag. getView also uses this class to tell the two layouts apart on reuse.
	 */
	public final class OrdinaryViewHolder
	{
		public View topDivider;
		
		public View storeView;
		public TextView store;
		
		public View soldOut;
		public ImageView picture;

		public TextView name;		
		public LinearLayout skuView;
		
		public TextView origin;
		public TextView price;
		
		public View moveToWishList;
		
		public View countView;
		public View minus;
		public TextView input;
		public View plus;
		
		public View delete;
		
		public View shippingView;
		public View shippingArrow;
		public TextView shippingFee;
		public TextView shippingTime;	
	
		public View explainView;
		public TextView note;
		public TextView limit;
		public TextView coupon;
		
		/**
		 * This field's own tag holds the TextWatcher currently attached to it, so the next bind
		 * can remove it.
		 */
		public EditText userRemark;
		public View userRemarkView;
		
		public View bottomDivider;
		
		public OrdinaryViewHolder(View view)
		{
			topDivider = view.findViewById(R.id.topDivider_View);
			
			storeView = view.findViewById(R.id.store_View);
			store = (TextView) view.findViewById(R.id.store_TextView);
			
			soldOut = view.findViewById(R.id.soldOut_ImageView);
			picture = (ImageView) view.findViewById(R.id.picture_ImageView);

			name = (TextView) view.findViewById(R.id.name_TextView);		
			skuView = (LinearLayout) view.findViewById(R.id.sku_LinearLayout);

			origin = (TextView) view.findViewById(R.id.origin_TextView);
			price = (TextView) view.findViewById(R.id.price_TextView);
			
			moveToWishList = view.findViewById(R.id.moveToWishList_TextView);
			
			countView = view.findViewById(R.id.count_View);
			minus = view.findViewById(R.id.minus_TextView);
			input = (TextView) view.findViewById(R.id.input_TextView);
			plus = view.findViewById(R.id.plus_TextView);

			delete = view.findViewById(R.id.delete_ImageButton);

			shippingView = view.findViewById(R.id.shipping_View);
			shippingArrow = view.findViewById(R.id.shippingArrow_ImageView);
			shippingFee = (TextView) view.findViewById(R.id.shippingFee_TextView);
			shippingTime = (TextView) view.findViewById(R.id.shippingTime_TextView);
			
			explainView = view.findViewById(R.id.explain_View);
			note = (TextView) view.findViewById(R.id.note_TextView);
			limit = (TextView) view.findViewById(R.id.limit_TextView);
			coupon = (TextView) view.findViewById(R.id.coupon_TextView);
			
			userRemark = (EditText) view.findViewById(R.id.userRemark_ExitText);
			userRemarkView = view.findViewById(R.id.userRemark_View);	
			
			bottomDivider = view.findViewById(R.id.bottomDivider_View);
		}
	}

	/**
	 * Child views of the flash-deal layout, which has no store header and no plus or minus
	 * buttons.
	 */
	public final class LightingDealViewHolder
	{
		/**
		 * Countdown currently driving this view; it is cancelled and replaced on each bind.
		 */
		public CountDownTimer timer;
		
		public View topDivider;
		
		public View soldOut;
		public ImageView picture;

		public TextView name;		
		public LinearLayout skuView;
		
		public TextView origin;
		public TextView price;
		
		public View moveToWishList;
		
		public View countView;		
		public TextView input;
		public View delete;
		
		public View shippingView;
		public View shippingArrow;
		public TextView shippingFee;
		public TextView shippingTime;	
	
		public View explainView;
		public TextView note;
		public TextView limit;
		public TextView coupon;

		public View userRemarkView;
		public EditText userRemark;
		
		public TextView lightingDeal;
	
		public View bottomDivider;
		
		/**
		 * The timer null-checks these hour, minute and second fields before writing to them.
		 */
		public TextView hour;
		public TextView minute;
		public TextView second;
		
		public LightingDealViewHolder(View view)
		{
			topDivider = view.findViewById(R.id.topDivider_View);
			
			soldOut = view.findViewById(R.id.soldOut_ImageView);
			picture = (ImageView) view.findViewById(R.id.picture_ImageView);

			name = (TextView) view.findViewById(R.id.name_TextView);		
			skuView = (LinearLayout) view.findViewById(R.id.sku_LinearLayout);

			origin = (TextView) view.findViewById(R.id.origin_TextView);
			price = (TextView) view.findViewById(R.id.price_TextView);
			
			moveToWishList = view.findViewById(R.id.moveToWishList_TextView);

			countView = view.findViewById(R.id.count_View);
			input = (TextView) view.findViewById(R.id.input_TextView);
			delete = view.findViewById(R.id.delete_ImageButton);

			shippingView = view.findViewById(R.id.shipping_View);
			shippingArrow = view.findViewById(R.id.shippingArrow_ImageView);
			shippingFee = (TextView) view.findViewById(R.id.shippingFee_TextView);
			shippingTime = (TextView) view.findViewById(R.id.shippingTime_TextView);
			
			explainView = view.findViewById(R.id.explain_View);
			
			note = (TextView) view.findViewById(R.id.note_TextView);
			limit = (TextView) view.findViewById(R.id.limit_TextView);
			coupon = (TextView) view.findViewById(R.id.coupon_TextView);
			
			userRemarkView = view.findViewById(R.id.userRemark_View);				
			userRemark = (EditText) view.findViewById(R.id.userRemark_ExitText);
			
			lightingDeal = (TextView) view.findViewById(R.id.lightingDeal_TextView);
			
			bottomDivider = view.findViewById(R.id.bottomDivider_View);
			
			hour = (TextView) view.findViewById(R.id.hour_TextView);
			minute = (TextView) view.findViewById(R.id.minute_TextView);
			second = (TextView) view.findViewById(R.id.second_TextView);
		}
	}
}
