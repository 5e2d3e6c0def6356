package com.cyrotix.bean;

import java.util.List;

/**
 * Item data in public fields. OrderDetailEntity repeats these fields with accessors and adds
 * provider and display fields.
 */
public class OrderItemBean {
    public String orderSkuMappingId;
    public String productId;
    public String skuId;
    public int quantity;
    public String originalPrice;
    public String orderPrice;
    public String title;
    public boolean commented;
    public String totalShippingFee;
    public String estimatedArrive;
    public SnapshotBean snapshot;
    public List<SkuAttributeBean> skuAttributes;
    public String shippingType;
    public String minShippingDays;
    public String maxShippingDays;
    public String userRemark;
}
