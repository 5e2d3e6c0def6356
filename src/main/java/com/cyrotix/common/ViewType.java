/*
 * Names three positions in a view: top, item and bottom.
 */
package com.cyrotix.common;

public enum ViewType {

	TOP, ITEM, BOTTOM
}
