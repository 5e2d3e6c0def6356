/*
 * Search results nest two levels: SearchProduct holds a SearchProductBean under products, which
 * holds the ProductBean list under data.
 */
package com.cyrotix.bean;

import java.util.List;

/**
 * 商品搜索结果bean
 *
 */
public class SearchProductBean {

	private List<ProductBean> data;
	
	public List<ProductBean> getData() {
		return data;
	}

	public static class SearchProduct {
		
		private SearchProductBean products;
		
		public SearchProductBean getProducts() {
			return products;
		}
	}
}
