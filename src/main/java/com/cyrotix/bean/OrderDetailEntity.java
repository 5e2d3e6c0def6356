package com.cyrotix.bean;

import java.util.List;

public class OrderDetailEntity {
    private String orderSkuMappingId;
    private String productId;
    private String skuId;
    /**
     * quantity is a plain int with no lower bound enforced, so zero or negative counts are stored
     * as given.
     */
    private int quantity;
    /**
     * Prices stay as text, so a total computed from quantity and orderPrice needs parsing first.
     */
    private String originalPrice;
    private String orderPrice;
    private String title;
    private boolean commented;
    private String totalShippingFee;
    private String estimatedArrive;
    private SnapshotBean snapshot;
    private List<SkuAttributeBean> skuAttributes;
    private String shippingType;
    /**
     * Shipping days are strings, so comparing min and max means parsing them, and nothing here
     * checks that min does not exceed max.
     */
    private String minShippingDays;
    private String maxShippingDays;
    private String userRemark;
    /**
     * providerId and providerName are kept side by side, with no check that they refer to the same
     * provider.
     */
    private String providerId;
    private String providerName;

    /**
     * Both flags read false until a caller sets them.
     */
    private boolean isShowProviderTitile;// 是否显示供应商标题
    private boolean isShowDivider;

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getOrderSkuMappingId() {
        return orderSkuMappingId;
    }

    public void setOrderSkuMappingId(String orderSkuMappingId) {
        this.orderSkuMappingId = orderSkuMappingId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isCommented() {
        return commented;
    }

    public void setCommented(boolean commented) {
        this.commented = commented;
    }

    public String getTotalShippingFee() {
        return totalShippingFee;
    }

    public void setTotalShippingFee(String totalShippingFee) {
        this.totalShippingFee = totalShippingFee;
    }

    public String getEstimatedArrive() {
        return estimatedArrive;
    }

    public void setEstimatedArrive(String estimatedArrive) {
        this.estimatedArrive = estimatedArrive;
    }

    public SnapshotBean getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(SnapshotBean snapshot) {
        this.snapshot = snapshot;
    }

    public List<SkuAttributeBean> getSkuAttributes() {
        return skuAttributes;
    }

    /**
     * The attribute list is stored by reference, not copied.
     */
    public void setSkuAttributes(List<SkuAttributeBean> skuAttributes) {
        this.skuAttributes = skuAttributes;
    }

    public String getShippingType() {
        return shippingType;
    }

    public void setShippingType(String shippingType) {
        this.shippingType = shippingType;
    }

    public String getMinShippingDays() {
        return minShippingDays;
    }

    public void setMinShippingDays(String minShippingDays) {
        this.minShippingDays = minShippingDays;
    }

    public String getMaxShippingDays() {
        return maxShippingDays;
    }

    public void setMaxShippingDays(String maxShippingDays) {
        this.maxShippingDays = maxShippingDays;
    }

    public String getUserRemark() {
        return userRemark;
    }

    public void setUserRemark(String userRemark) {
        this.userRemark = userRemark;
    }

    public boolean isShowProviderTitile() {
        return isShowProviderTitile;
    }

    /**
     * The accessor pair names the property showProviderTitile while the field keeps its is prefix,
     * so code that maps by field name and code that maps by accessor see different keys.
     */
    public void setShowProviderTitile(boolean isShowProviderTitile) {
        this.isShowProviderTitile = isShowProviderTitile;
    }

    public boolean isShowDivider() {
        return isShowDivider;
    }

    /**
     * The same naming split applies here: the field is isShowDivider and the property is
     * showDivider.
     */
    public void setShowDivider(boolean isShowDivider) {
        this.isShowDivider = isShowDivider;
    }
}
