/*
 * Response message with an int result code; the class declares the constants 0, 1 and 2 for
 * comparing against it.
 */
package com.cyrotix.bean;

public class AddFlashItemResponse extends BasicMessage {
    public static final int SUCCEED = 0;
    public static final int FAILED =1;
    public static final int DONE = 2;

    private int flashRes;

    public int getFlashRes() {
        return flashRes;
    }
}
