/*
 * Names the product feed categories, each with a display label; ProductHelper stores a constant's
 * ordinal, so declaration order matters.
 */
package com.cyrotix.dao;

public enum Category {
    home("Home"),
    search("Search"),
    wishlist("WishList"),
    store("Store"),
    promotion("Promotion"),
    relative("Relative");

    private String mDisplayName;

    Category(String displayName) {
        mDisplayName = displayName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
