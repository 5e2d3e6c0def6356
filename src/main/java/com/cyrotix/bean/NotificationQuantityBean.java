package com.cyrotix.bean;

/**
 * quantity defaults to 0 when deserialization does not set it.
 */
public class NotificationQuantityBean extends BasicMessage {
    public int quantity;
}
