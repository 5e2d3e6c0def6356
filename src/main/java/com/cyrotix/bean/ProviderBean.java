/*
 * Holds a seller's shop profile as public fields: texts, logo and background images, store
 * coupons, follower and product counts, and whether the user follows it; Provider wraps one under
 * providerInfo.
 */
package com.cyrotix.bean;

import java.util.List;

/**
 * Provider
 *
 */
public class ProviderBean {
	
	public String shopName;
	public String title;
	public String description;
	public String slogan;
	public SnapshotBean logo;
	public SnapshotBean shopBackground;
	public List<StoreCouponBean> coupons;
	public int followQuantity;
	public int hotProductQuantity;
	public int newProductQuantity;
	public int superDealProductQuantity;
	public boolean followed;
	
    /**
     * Providers
     */
    public static class Provider{
    	public ProviderBean providerInfo;
    }
}
