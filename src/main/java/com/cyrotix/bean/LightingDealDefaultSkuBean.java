package com.cyrotix.bean;

import java.util.List;
import java.util.Map;

public class LightingDealDefaultSkuBean {
    private String id;
    private String originalPrice;
    private String finalPrice;
    /**
     * Stock is an int here, whereas LightingDealFlashSkuBean keeps it as a long.
     */
    private int availableQuantity;
    private Map<String, String> skuAttributes;
    private List<SkuAttributeBean> skuAttributeValueList;

    public String getId() {
        return id;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getFinalPrice() {
        return finalPrice;
    }

    public int getAvailableQuantity() {
        return availableQuantity;
    }

    public Map<String, String> getSkuAttributes() {
        return skuAttributes;
    }

    public List<SkuAttributeBean> getSkuAttributeValueList() {
        return skuAttributeValueList;
    }
}
