package com.cyrotix.bean;

import java.util.List;

public class MainContentEntity {

    /**
     * The three codes are plain ints, so setViewType accepts any value, and the field's default of
     * 0 matches none of them.
     */
    public static final int BANNER = 1;

    public static final int CATEGORY = 2;

    public static final int ITEM = 3;

    private int viewType;

    private List<PromotionBean> banners;

    private PromotionBean item;

    /**
     * This is stored by reference, so the caller's list and this entity share later changes.
     */
    private List<ProductBean> itemProduct;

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

    public PromotionBean getItem() {
        return item;
    }

    public void setItem(PromotionBean item) {
        this.item = item;
    }

    public List<ProductBean> getItemProduct() {
        return itemProduct;
    }

    public void setItemProduct(List<ProductBean> itemProduct) {
        this.itemProduct = itemProduct;
    }
}
