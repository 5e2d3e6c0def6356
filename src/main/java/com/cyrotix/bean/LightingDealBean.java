package com.cyrotix.bean;

import java.util.List;

public class LightingDealBean {
    private String id;
    private String productId;
    /**
     * The start, end and server times are raw long values; nothing here converts them or checks
     * that the end comes after the start.
     */
    private long fsStartTime;
    private long fsEndTime;
    private int fsLimit;
    private String fsPrice;
    private boolean onFlashSale;
    private long serverTime;
    private LightingDealProductBean productSummary;

    private boolean enableNotify;
    private LightingDealFlashSkuBean flashSku;
    private SnapshotBean flashImg;

    public String getId() {
        return id;
    }

    public String getProductId() {
        return productId;
    }

    public long getFsStartTime() {
        return fsStartTime;
    }

    public long getFsEndTime() {
        return fsEndTime;
    }

    public int getFsLimit() {
        return fsLimit;
    }

    public String getFsPrice() {
        return fsPrice;
    }

    /**
     * fsPrice is the only field callers can overwrite, so the received price text can be replaced
     * in place.
     */
    public void setFsPrice(String fsPrice) {
        this.fsPrice = fsPrice;
    }

    public boolean isOnFlashSale() {
        return onFlashSale;
    }

    public long getServerTime() {
        return serverTime;
    }

    public boolean isEnableNotify() {
        return enableNotify;
    }

    public LightingDealFlashSkuBean getFlashSku() {
        return flashSku;
    }

    public LightingDealProductBean getProductSummary() {
        return productSummary;
    }

    public SnapshotBean getFlashImg() {
        return flashImg;
    }

    public static final class LightingDeal extends BasicMessage {
        private Results results;

        public Results getResults() {
            return results;
        }
    }

    public static final class Results {
        private List<LightingDealBean> data;

        public List<LightingDealBean> getData() {
            return data;
        }
    }
}
