package com.cyrotix.bean;

import java.util.List;
import java.util.Map;

public class LightingDealFlashSkuBean {
    private String id;
    private String mobilePrice;
    private String originalPrice;
    private String finalPrice;
    /**
     * This is a long, unlike the int stock in LightingDealDefaultSkuBean and
     * LightingDealProductBean, so copying it into those needs an explicit narrowing cast.
     */
    private long availableQuantity;
    private Map<String, String> skuAttributes;
    private List<SkuAttributeBean> skuAttributeValueList;
    private boolean toFlash;

    public String getId() {
        return id;
    }

    public String getMobilePrice() {
        return mobilePrice;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getFinalPrice() {
        return finalPrice;
    }

    public long getAvailableQuantity() {
        return availableQuantity;
    }

    public Map<String, String> getSkuAttributes() {
        return skuAttributes;
    }

    public List<SkuAttributeBean> getSkuAttributeValueList() {
        return skuAttributeValueList;
    }

    public boolean isToFlash() {
        return toFlash;
    }

    public void setAvailableQuantity(long availableQuantity) {
        this.availableQuantity = availableQuantity;
    }
}
