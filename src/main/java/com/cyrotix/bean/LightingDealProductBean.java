package com.cyrotix.bean;

public class LightingDealProductBean {
    private String productId;
    private int availableQuantity;
    private String finalHighestPrice;
    private String originHighestPrice;
    private String finalLowestPrice;
    private String originLowestPrice;
    private String discount;
    private SnapshotBean snapshot;
    private String title;
    private String avgScore;

    /**
     * All four flags read false when never assigned.
     */
    private boolean onSale;
    private boolean extWishlist;

    private boolean newArrival;
    private boolean bestPricePromise;

    public String getProductId() {
        return productId;
    }

    public String getFinalHighestPrice() {
        return finalHighestPrice;
    }

    public String getFinalLowestPrice() {
        return finalLowestPrice;
    }

    public String getOriginHighestPrice() {
        return originHighestPrice;
    }

    public String getOriginLowestPrice() {
        return originLowestPrice;
    }

    public String getDiscount() {
        return discount;
    }

    public String getTitle() {
        return title;
    }

    public SnapshotBean getSnapshot() {
        return snapshot;
    }

    public boolean isOnSale() {
        return onSale;
    }

    public int getAvailableQuantity() {
        return availableQuantity;
    }

    public String getAvgScore() {
        return avgScore;
    }

    public boolean isExtWishlist() {
        return extWishlist;
    }

    public boolean isBestPricePromise() {
        return bestPricePromise;
    }

    public boolean isNewArrival() {
        return newArrival;
    }
}
