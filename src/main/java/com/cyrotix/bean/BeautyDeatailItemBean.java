/*
 * One detail item with a type, a rank, a text value and an image.
 */
package com.cyrotix.bean;

public class BeautyDeatailItemBean {
	public String id;
	public String itemType;
	public int rank;
	public String textValue;
	public SnapshotBean image;
}
