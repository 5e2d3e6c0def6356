/*
 * Describes a tag: name, type, id, creation time and an image.
 */
package com.cyrotix.bean;

/**
 * Tag Bean
 * 
 * 
 */
public class TagBean {

	public String name;
	public String type;
	public String id;
	public long createTime;
	public ImageBean image;
}
