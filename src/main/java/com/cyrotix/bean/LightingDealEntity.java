package com.cyrotix.bean;

public class LightingDealEntity {
    private String id;
    private String productId;
    private long fsStartTime;
    private long fsEndTime;
    private int fsLimit;
    private String fsPrice;
    private boolean onFlashSale;
    /**
     * serverTime is stored as given; no method here compares it with the start or end time.
     */
    private long serverTime;
    /**
     * productSummary, flashSku and flashImg are held by reference, so changes made to those
     * objects show through this entity.
     */
    private LightingDealProductBean productSummary;

    /**
     * These default to 0 until set, so a 0 here cannot be told apart from a field that was never
     * filled.
     */
    private long localStartTime;
    private long localEndTime;
    /**
     * localDuration is independent storage: setting the start or end does not update it, and
     * setting it moves neither bound.
     */
    private long localDuration;
    /**
     * enableNotify reads false until a caller sets it.
     */
    private boolean enableNotify;
    private LightingDealFlashSkuBean flashSku;
    private SnapshotBean flashImg;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public long getFsStartTime() {
        return fsStartTime;
    }

    public void setFsStartTime(long fsStartTime) {
        this.fsStartTime = fsStartTime;
    }

    public long getFsEndTime() {
        return fsEndTime;
    }

    public void setFsEndTime(long fsEndTime) {
        this.fsEndTime = fsEndTime;
    }

    public int getFsLimit() {
        return fsLimit;
    }

    public void setFsLimit(int fsLimit) {
        this.fsLimit = fsLimit;
    }

    public String getFsPrice() {
        return fsPrice;
    }

    public void setFsPrice(String fsPrice) {
        this.fsPrice = fsPrice;
    }

    public boolean isOnFlashSale() {
        return onFlashSale;
    }

    public void setOnFlashSale(boolean onFlashSale) {
        this.onFlashSale = onFlashSale;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public LightingDealProductBean getProductSummary() {
        return productSummary;
    }

    public void setProductSummary(LightingDealProductBean productSummary) {
        this.productSummary = productSummary;
    }

    public long getLocalStartTime() {
        return localStartTime;
    }

    public void setLocalStartTime(long localStartTime) {
        this.localStartTime = localStartTime;
    }

    public long getLocalEndTime() {
        return localEndTime;
    }

    public void setLocalEndTime(long localEndTime) {
        this.localEndTime = localEndTime;
    }

    public long getLocalDuration() {
        return localDuration;
    }

    public void setLocalDuration(long localDuration) {
        this.localDuration = localDuration;
    }

    public boolean isEnableNotify() {
        return enableNotify;
    }

    public void setEnableNotify(boolean enableNotify) {
        this.enableNotify = enableNotify;
    }

    public LightingDealFlashSkuBean getFlashSku() {
        return flashSku;
    }

    public void setFlashSku(LightingDealFlashSkuBean flashSku) {
        this.flashSku = flashSku;
    }

    public SnapshotBean getFlashImg() {
        return flashImg;
    }

    public void setFlashImg(SnapshotBean flashImg) {
        this.flashImg = flashImg;
    }
}
