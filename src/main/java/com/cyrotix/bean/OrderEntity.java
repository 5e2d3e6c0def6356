/*
 * Parcelable row model of the order list that joins one order item with data from the order it
 * belongs to. Item fields live in OrderDetailEntity and are reached through its getters and
 * setters; the order fields and display state are private here. writeToParcel lays them out in
 * three sections (item, order, display state), and CREATOR rebuilds a new row by reading the same
 * sequence, so the two methods must change together. OrderRatingActivity receives these rows as
 * its list extra and later matches them by getOrderSkuMappingId.
 */
package com.cyrotix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyrotix.common.ViewType;

import java.util.ArrayList;

/**
 * One row of the order list: an order item (the fields of OrderDetailEntity) with its order's
 * fields copied in, plus the row's display state (type, product count, expand button). localEndTime
 * is on the SystemClock.elapsedRealtime() clock.
 */
public class OrderEntity extends OrderDetailEntity implements Parcelable {
    /**
     * Each row of an order repeats that order's values from orderId to paypalExpressPay, so rows
     * of one order hold separate, equal copies.
     */
    private String orderId;
    private String serialNo;
    private long createTime;
    private String orderTotalPrice;
    private String coupon;
    private String actualPay;
    private String statusDescription;
    private int status;
    private String countryId;
    private String country;
    private String provinceId;
    private String province;
    private String cityId;
    private String city;
    private String districtId;
    private String recipients;
    private String mobile;
    private String telephone;
    private String postcode;
    private String address;
    private String currencySymbol;
    private long fsCountDown;
    private String fsUnitPrice;
    /**
     * Because this is an elapsedRealtime value, it can only be compared with that clock, and it
     * has no meaning after a reboot.
     */
    private long localEndTime;
    private boolean paypalExpressPay;

    /**
     * May be null; the parcel stores it as its ordinal, with -1 for null.
     */
    private ViewType type;
    /**
     * countOfProduct and isShowExpandView are display state, yet they are parcelled too, so a
     * rebuilt row shows the same product count and expand button.
     */
    private int countOfProduct;
    private boolean isShowExpandView;

    /**
     * CREATOR starts from this constructor, so every field is null, 0 or false until the parcel
     * values are set.
     */
    public OrderEntity() {
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * orderTotalPrice and coupon, like the address fields below, have setters but no getter here;
     * within this class their values are read only by writeToParcel.
     */
    public void setOrderTotalPrice(String orderTotalPrice) {
        this.orderTotalPrice = orderTotalPrice;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public String getActualPay() {
        return actualPay;
    }

    public void setActualPay(String actualPay) {
        this.actualPay = actualPay;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public void setRecipients(String recipients) {
        this.recipients = recipients;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public long getFsCountDown() {
        return fsCountDown;
    }

    public void setFsCountDown(long fsCountDown) {
        this.fsCountDown = fsCountDown;
    }

    public String getFsUnitPrice() {
        return fsUnitPrice;
    }

    public void setFsUnitPrice(String fsUnitPrice) {
        this.fsUnitPrice = fsUnitPrice;
    }

    public long getLocalEndTime() {
        return localEndTime;
    }

    public void setLocalEndTime(long localEndTime) {
        this.localEndTime = localEndTime;
    }

    public boolean isPaypalExpressPay() {
        return paypalExpressPay;
    }

    public void setPaypalExpressPay(boolean paypalExpressPay) {
        this.paypalExpressPay = paypalExpressPay;
    }

    public ViewType getType() {
        return type;
    }

    public void setType(ViewType type) {
        this.type = type;
    }

    public int getCountOfProduct() {
        return countOfProduct;
    }

    public void setCountOfProduct(int countOfProduct) {
        this.countOfProduct = countOfProduct;
    }

    public boolean isShowExpandView() {
        return isShowExpandView;
    }

    /**
     * Sets the isShowExpandView field; the setter name drops the is prefix.
     */
    public void setShowExpandView(boolean isShowExpandView) {
        this.isShowExpandView = isShowExpandView;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the item fields first, then the order fields, then the display state; the creator
     * reads them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Item section, read back through the inherited setters. The order item id written here is
        // the one OrderRatingActivity compares with the id that the review screen returns.
        dest.writeString(getOrderSkuMappingId());
        dest.writeString(getProductId());
        dest.writeString(getSkuId());
        dest.writeInt(getQuantity());
        dest.writeString(getOriginalPrice());
        dest.writeString(getOrderPrice());
        dest.writeString(getTitle());
        dest.writeString(getTotalShippingFee());
        dest.writeString(getEstimatedArrive());
        dest.writeParcelable(getSnapshot(), Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        // writeList stores each attribute with its type, and the creator reads them into a new
        // list with SkuAttributeBean's class loader. A null list is written with count -1 and
        // comes back as an empty list, not null.
        dest.writeList(getSkuAttributes());
        dest.writeString(getShippingType());
        dest.writeString(getMinShippingDays());
        dest.writeString(getMaxShippingDays());
        dest.writeString(getUserRemark());
        dest.writeString(getProviderId());
        dest.writeString(getProviderName());
        // Five flags share one boolean array: index 0 is commented, 1 provider title, 2 divider, 3
        // PayPal express and 4 expand view. readBooleanArray needs an array of the same length, so
        // a new flag means growing the array both here and in the creator, and keeping the index
        // order.
        dest.writeBooleanArray(new boolean[] { isCommented(), isShowProviderTitile(), isShowDivider(),
                paypalExpressPay, isShowExpandView });

        // Order section, in the same order as the field declarations, except paypalExpressPay,
        // which went into the flag array.
        dest.writeString(orderId);
        dest.writeString(serialNo);
        dest.writeLong(createTime);
        dest.writeString(orderTotalPrice);
        dest.writeString(coupon);
        dest.writeString(actualPay);
        dest.writeString(statusDescription);
        dest.writeInt(status);
        dest.writeString(countryId);
        dest.writeString(country);
        dest.writeString(provinceId);
        dest.writeString(province);
        dest.writeString(cityId);
        dest.writeString(city);
        dest.writeString(districtId);
        dest.writeString(recipients);
        dest.writeString(mobile);
        dest.writeString(telephone);
        dest.writeString(postcode);
        dest.writeString(address);
        dest.writeString(currencySymbol);
        dest.writeLong(fsCountDown);
        dest.writeString(fsUnitPrice);
        dest.writeLong(localEndTime);
        // A null type is written as -1.
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeInt(countOfProduct);
    }

    public static final Creator<OrderEntity> CREATOR = new Creator<OrderEntity>() {

        @Override
        public OrderEntity createFromParcel(Parcel source) {
            // Reads follow writeToParcel step for step; item fields go in through the inherited
            // setters.
            OrderEntity bean = new OrderEntity();
            bean.setOrderSkuMappingId(source.readString());
            bean.setProductId(source.readString());
            bean.setSkuId(source.readString());
            bean.setQuantity(source.readInt());
            bean.setOriginalPrice(source.readString());
            bean.setOrderPrice(source.readString());
            bean.setTitle(source.readString());
            bean.setTotalShippingFee(source.readString());
            bean.setEstimatedArrive(source.readString());
            bean.setSnapshot((SnapshotBean) source.readParcelable(SnapshotBean.class.getClassLoader()));
            ArrayList<SkuAttributeBean> skuAttributes = new ArrayList<SkuAttributeBean>();
            source.readList(skuAttributes, SkuAttributeBean.class.getClassLoader());
            bean.setSkuAttributes(skuAttributes);
            bean.setShippingType(source.readString());
            bean.setMinShippingDays(source.readString());
            bean.setMaxShippingDays(source.readString());
            bean.setUserRemark(source.readString());
            bean.setProviderId(source.readString());
            bean.setProviderName(source.readString());
            // Length 5 matches the array written by writeToParcel; a different length makes
            // readBooleanArray throw.
            boolean[] flags = new boolean[5];
            source.readBooleanArray(flags);
            bean.setCommented(flags[0]);
            bean.setShowProviderTitile(flags[1]);
            bean.setShowDivider(flags[2]);
            // These two flags set this class's private fields directly, which the anonymous
            // creator declared inside the class is allowed to do.
            bean.paypalExpressPay = flags[3];
            bean.isShowExpandView = flags[4];

            // Order section, read back into the private fields in the writer's sequence.
            bean.orderId = source.readString();
            bean.serialNo = source.readString();
            bean.createTime = source.readLong();
            bean.orderTotalPrice = source.readString();
            bean.coupon = source.readString();
            bean.actualPay = source.readString();
            bean.statusDescription = source.readString();
            bean.status = source.readInt();
            bean.countryId = source.readString();
            bean.country = source.readString();
            bean.provinceId = source.readString();
            bean.province = source.readString();
            bean.cityId = source.readString();
            bean.city = source.readString();
            bean.districtId = source.readString();
            bean.recipients = source.readString();
            bean.mobile = source.readString();
            bean.telephone = source.readString();
            bean.postcode = source.readString();
            bean.address = source.readString();
            bean.currencySymbol = source.readString();
            bean.fsCountDown = source.readLong();
            bean.fsUnitPrice = source.readString();
            bean.localEndTime = source.readLong();
            int type = source.readInt();
            // -1 restores null. Any other value indexes ViewType.values(), so writer and reader
            // must share the same constant order: an ordinal of 2 written comes back as
            // values()[2].
            bean.type = type < 0 ? null : ViewType.values()[type];
            bean.countOfProduct = source.readInt();
            return bean;
        }

        @Override
        public OrderEntity[] newArray(int size) {
            return new OrderEntity[size];
        }
    };
}
