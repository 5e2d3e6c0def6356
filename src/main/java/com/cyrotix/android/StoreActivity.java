/*
 * Hosts the store screen for one provider. It is a sliding-menu activity whose right-hand menu and
 * main content area are both filled with fragments built from the provider id in the launching
 * intent. initFragment places the right-menu fragment and the main fragment. The show methods then
 * swap the content area between that main fragment and a category fragment. The activity also
 * caches the lists handed in through setMainFragmentData for its getters, and decides what back
 * does from whichever fragment fills the content area.
 */
package com.cyrotix.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cyrotix.bean.ProductBean;
import com.cyrotix.bean.PromotionBean;
import com.cyrotix.bean.ProviderBean;
import com.cyrotix.common.GoogleAnalyticsCore;
import com.cyrotix.common.StoreCagetory;
import com.cyrotix.dao.Category;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.List;

public class StoreActivity extends SlidingFragmentActivity {

	private AppAllBuy app;
	private SlidingMenu mSlidingMenu;

	private String providerId;
	/**
	 * Created once and then reused, so going back from a category view restores this same instance
	 * instead of building a new main fragment.
	 */
	private Fragment mainFragment;

	private ProviderBean providerBean;
	private List<PromotionBean> promotionList;
	private List<ProductBean> newArrivalList;
	private List<ProductBean> superDeallList;
	private List<ProductBean> allItemlList;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = AppAllBuy.getResource();
		// Registering here is what lets onBackPressed later ask the activity manager whether an
		// earlier activity exists.
		app.getActivityManager().addActivity(this);

		setContentView(R.layout.frame_store_content);
		setBehindContentView(R.layout.frame_store_right);

		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(SlidingMenu.RIGHT);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);
		// With touch mode NONE the menu cannot be swiped open, so it opens only through showMenu.
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		// Every fragment created by this activity receives this id; it is null if the intent
		// carries no "Id" extra.
		providerId = getIntent().getStringExtra("Id");
		initFragment();

		new GoogleAnalyticsCore().setupAppview(app, "StoreFragment");
	}

	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	public void showContent() {
		mSlidingMenu.showContent();
	}

	/**
	 * Fills both the menu and the content area in one transaction, so the two fragments appear
	 * together.
	 */
	public void initFragment() {
		if (mainFragment == null) {
			mainFragment = StoreMainFragment.newInstance(this, providerId);
		}
		FragmentTransaction t = getSupportFragmentManager()
				.beginTransaction();
		t.replace(R.id.right_menu,
				StoreRightFragment.newInstance(this, providerId));
		t.replace(R.id.content, mainFragment);
		t.commit();
	}

	public void showMainFragment() {
		if (mainFragment == null) {
			mainFragment = StoreMainFragment.newInstance(this, providerId);
		}
		FragmentTransaction t = getSupportFragmentManager()
				.beginTransaction();
		 t.setCustomAnimations(R.anim.side_left_in, R.anim.side_right_out);
		t.replace(R.id.content, mainFragment);
		t.commit();
	}
	
	/**
	 * Replaces the content with no animation and then closes the menu, which suits a selection
	 * made inside the open right menu.
	 */
	public void showCagetoryFragment(StoreCagetory type, String categoryId, String title) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.content, StoreCagetoryFragment.newInstance(this,type, Category.store,categoryId, providerId,title));
		ft.commit();
		showContent();
	}
	
	/**
	 * Same replacement as showCagetoryFragment but with a slide-in animation, and it leaves the
	 * menu state unchanged.
	 */
	public void showCagetoryFragmentInAnimation(StoreCagetory type, String categoryId, String title) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		 ft.setCustomAnimations(R.anim.side_right_in, R.anim.side_left_out);
		ft.replace(R.id.content, StoreCagetoryFragment.newInstance(this, type,Category.store,categoryId, providerId,title));
		ft.commit();
	}
	
	/**
	 * Only stores the references; every getter below returns null until this has been called.
	 */
	public void setMainFragmentData(ProviderBean providerBean, List<PromotionBean> promotionList,
			List<ProductBean> newArrivalList, List<ProductBean> superDeallList, List<ProductBean> allItemlList){
		this.providerBean=providerBean;
		this.promotionList=promotionList;
		this.newArrivalList=newArrivalList;
		this.superDeallList=superDeallList;
		this.allItemlList=allItemlList;
	}

	public ProviderBean getProviderBean(){
		return providerBean;
	}
	
	public List<PromotionBean> getPromotionList(){
		return promotionList;
	}
	
	public List<ProductBean> getNewArrivalList(){
		return newArrivalList;
	}
	
	public List<ProductBean> getSuperDeallList(){
		return superDeallList;
	}
	
	public List<ProductBean> getAllItemlList(){
		return allItemlList;
	}
	
	public void onBackPressed() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
		if (fragment == null) {
			super.onBackPressed();
		}else if(fragment instanceof StoreCagetoryFragment){
			showMainFragment();
		}else if (fragment instanceof StoreMainFragment) {
			StoreMainFragment storeFragment = (StoreMainFragment) fragment;
			if (storeFragment.isPopupShowing()) {
				storeFragment.dismissPopup();
			}else{
				// When nothing sits below this activity, the main screen is started before
				// finishing, so back does not simply close the app.
				boolean isExistPre=app.getActivityManager().isExistPreActivity();
				if(!isExistPre){
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.side_right_in,
							R.anim.side_left_out);
				}else{
					super.onBackPressed();
				}
			}
		}
	}

	/**
	 * Every finish, including the one in onBackPressed, gets this slide transition; onBackPressed
	 * then sets its own transition right afterwards.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.side_left_in, R.anim.side_right_out);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	
	
}
