/*
 * Message result carrying a list of keyword strings, exposed only through getKeywords.
 */
package com.cyrotix.bean;

import java.util.List;

/**
 * 商品搜索关键字bean
 *
 */
public class SearchKeyword extends BasicMessage {

	private List<String> keywords;

	public List<String> getKeywords() {
		return keywords;
	}

}
