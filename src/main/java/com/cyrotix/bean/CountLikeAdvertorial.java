/*
 * Holder of a count string, read through its getter only.
 */
package com.cyrotix.bean;

public class CountLikeAdvertorial {
    private String count;

    public String getCount() {
        return count;
    }
}
