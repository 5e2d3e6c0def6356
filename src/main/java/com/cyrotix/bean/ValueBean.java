/*
 * Holds one id and value pair together with an image URL.
 */
package com.cyrotix.bean;

/**
 * Value Bean
 * 
 * 
 */
public class ValueBean {

	public String id;
	public String value;
	public String imageUrl;
}
