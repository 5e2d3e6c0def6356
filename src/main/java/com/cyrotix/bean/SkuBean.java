/*
 * Describes one SKU: id, prices kept as strings, stock count, description, and its attributes as a
 * string-to-string map.
 */
package com.cyrotix.bean;

import java.util.Map;

/**
 * SKU
 * 
 * 
 */
public class SkuBean {

	public String id;
	public String originalPrice;
	public String finalPrice;
	/**
	 * skuAttributes
	 */
	public Map<String, String> skuAttributes;
	public int availableQuantity;
	/**
	 * 商品描述
	 */
	public String description;
}
