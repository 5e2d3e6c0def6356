package com.cyrotix.bean;

import java.util.List;

public class OrderDetailBean {
    public String orderId;
    public String serialNo;
    public String parentOrderId;
    public String recipients;
    public String address;
    public String coupon;
    public String postcode;
    public String mobile;
    public String telephone;

    public String countryId;
    public String country;
    public String provinceId;
    public String province;
    public String cityId;
    public String city;
    public String districtId;
    public long createTime;
    /**
     * status is a numeric code paired with statusDescription text, and nothing here checks the two
     * against each other.
     */
    public int status;
    public String statusDescription;
    public String deliveryId;
    public String currencySymbol;
    public String productTotalPrice;
    public String totalShippingFee;
    public String orderTotalPrice;
    public String actualPay;
    public boolean paypalExpressPay;
    public List<ProviderOrderItemBean> providerOrderItems;
    public List<ShippingRecordBean> shippingRecords;

    public static class OrderDeatail extends BasicMessage {
        private OrderDetailBean orderDetail;

        public OrderDetailBean getOrderDetail() {
            return orderDetail;
        }
    }
}
