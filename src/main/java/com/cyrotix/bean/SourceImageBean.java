/*
 * Gives an image URL with integer width and height.
 */
package com.cyrotix.bean;

/**
 * Source Image
 * 
 * 
 */
public class SourceImageBean {

	public String url;
	public int height;
	public int width;
}
