package com.cyrotix.bean;

import java.util.List;

public class MainContentEntity2 {
    private int viewType;
    private List<PromotionBean> banners;
    private List<ProductBean> dailyDeals;
    /**
     * This long defaults to 0 until set; nothing here converts it or compares it with the current
     * time.
     */
    private long dailyDealsEndTime;
    /**
     * advertisingId is an int defaulting to 0, so an unset id cannot be told apart from an id of
     * 0.
     */
    private int advertisingId;
    private List<AdvertisingBean> advertisings;
    private String advertisingTitle;
    private List<ProductBean> advertisingProductList;
    /**
     * The mutable deal entity is held by reference, so later setter calls on that entity change
     * what this section reports.
     */
    private LightingDealEntity lightingDeal;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public List<PromotionBean> getBanners() {
        return banners;
    }

    public void setBanners(List<PromotionBean> banners) {
        this.banners = banners;
    }

    public List<ProductBean> getDailyDeals() {
        return dailyDeals;
    }

    public void setDailyDeals(List<ProductBean> dailyDeals) {
        this.dailyDeals = dailyDeals;
    }

    public List<AdvertisingBean> getAdvertisings() {
        return advertisings;
    }

    public void setAdvertisings(List<AdvertisingBean> advertisings) {
        this.advertisings = advertisings;
    }

    public int getAdvertisingId() {
        return advertisingId;
    }

    public void setAdvertisingId(int advertisingId) {
        this.advertisingId = advertisingId;
    }

    public String getAdvertisingTitle() {
        return advertisingTitle;
    }

    public void setAdvertisingTitle(String advertisingTitle) {
        this.advertisingTitle = advertisingTitle;
    }

    public List<ProductBean> getAdvertisingProductList() {
        return advertisingProductList;
    }

    public void setAdvertisingProductList(List<ProductBean> advertisingProductList) {
        this.advertisingProductList = advertisingProductList;
    }

    public LightingDealEntity getLightingDeal() {
        return lightingDeal;
    }

    public void setLightingDeal(LightingDealEntity lightingDeal) {
        this.lightingDeal = lightingDeal;
    }

    public long getDailyDealsEndTime() {
        return dailyDealsEndTime;
    }

    public void setDailyDealsEndTime(long dailyDealsEndTime) {
        this.dailyDealsEndTime = dailyDealsEndTime;
    }
}
