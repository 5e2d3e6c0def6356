package com.cyrotix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OrderReviewBean implements Parcelable {
    private String actualPay;
    private String orderTotalPrice;
    private String productTotalPrice;
    private String totalShippingFee;
    private List<OrderReviewItemBean> shippableItems;
    private List<ReviewOrderCouponBean> availableCoupons;
    private String coupon;
    private String userCouponId;

    /**
     * Rebuilds a bean by reading values in exactly the order writeToParcel wrote them; if the
     * order shifted, orderTotalPrice could load into actualPay with no error raised.
     */
    public static final Creator<OrderReviewBean> CREATOR = new Creator<OrderReviewBean>() {
        @Override
        public OrderReviewBean createFromParcel(Parcel in) {
            OrderReviewBean bean = new OrderReviewBean();
            bean.actualPay = in.readString();
            bean.orderTotalPrice = in.readString();
            bean.productTotalPrice = in.readString();
            bean.totalShippingFee = in.readString();
            bean.coupon = in.readString();
            bean.userCouponId = in.readString();
            // readList adds into the list it is given, so each list is created first, which also
            // means both lists are never null after unparceling.
            bean.availableCoupons = new ArrayList<>();
            // Passing the element class's loader lets readList rebuild the ReviewOrderCouponBean
            // entries, so each element must be something writeList can write, such as a
            // Parcelable.
            in.readList(bean.availableCoupons, ReviewOrderCouponBean.class.getClassLoader());

            bean.shippableItems = new ArrayList<>();
            in.readList(bean.shippableItems, OrderReviewItemBean.class.getClassLoader());
            return bean;
        }

        @Override
        public OrderReviewBean[] newArray(int size) {
            return new OrderReviewBean[size];
        }
    };

    public String getActualPay() {
        return actualPay;
    }

    public void setActualPay(String actualPay) {
        this.actualPay = actualPay;
    }

    public String getOrderTotalPrice() {
        return orderTotalPrice;
    }

    public void setOrderTotalPrice(String orderTotalPrice) {
        this.orderTotalPrice = orderTotalPrice;
    }

    public String getProductTotalPrice() {
        return productTotalPrice;
    }

    public void setProductTotalPrice(String productTotalPrice) {
        this.productTotalPrice = productTotalPrice;
    }

    public String getTotalShippingFee() {
        return totalShippingFee;
    }

    public void setTotalShippingFee(String totalShippingFee) {
        this.totalShippingFee = totalShippingFee;
    }

    public List<OrderReviewItemBean> getShippableItems() {
        return shippableItems;
    }

    public void setShippableItems(List<OrderReviewItemBean> shippableItems) {
        this.shippableItems = shippableItems;
    }

    public List<ReviewOrderCouponBean> getAvailableCoupons() {
        return availableCoupons;
    }

    public void setAvailableCoupons(List<ReviewOrderCouponBean> availableCoupons) {
        this.availableCoupons = availableCoupons;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public String getUserCouponId() {
        return userCouponId;
    }

    public void setUserCouponId(String userCouponId) {
        this.userCouponId = userCouponId;
    }

    @Override
    public int describeContents() {
        // Returning 0 reports no special contents, such as file descriptors, in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is ignored, and fields go out in the order CREATOR reads them, so a new field must
        // be added at the same position in both places.
        dest.writeString(this.actualPay);
        dest.writeString(this.orderTotalPrice);
        dest.writeString(this.productTotalPrice);
        dest.writeString(this.totalShippingFee);
        dest.writeString(this.coupon);
        dest.writeString(this.userCouponId);
        // The lists go last and in coupon-then-item order, matching the two readList calls.
        dest.writeList(this.availableCoupons);
        dest.writeList(this.shippableItems);
    }

    public static final class OrderPreview extends BasicMessage {
        private OrderReviewBean orderPreview;
        private CountryBean country;
        private UseCouponResultBean useCouponResult;

        public CountryBean getCountry() {
            return country;
        }

        public OrderReviewBean getOrderPreview() {
            return orderPreview;
        }

        public UseCouponResultBean getUseCouponResult() {
            return useCouponResult;
        }
    }
}
