/*
 * Declares a single callback, onLoadNext, with no arguments.
 */
package com.cyrotix.view;

/**
 * 描述：加载下一页
 */

public interface OnLoadNextListener {
    void onLoadNext();

}
