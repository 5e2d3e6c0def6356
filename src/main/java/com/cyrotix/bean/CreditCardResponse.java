/*
 * PayBasicBean subclass with a single boolean result, read through isObject.
 */
package com.cyrotix.bean;

public class CreditCardResponse extends PayBasicBean {

    private boolean object;

    public boolean isObject() {
        return object;
    }
}
