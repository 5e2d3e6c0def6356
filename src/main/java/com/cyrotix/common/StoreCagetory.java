package com.cyrotix.common;

/**
 * Store tabs: new arrivals, super deals, all items, or another category.
 */
public enum StoreCagetory {
	// 新品首页
	NEW("new"),
	// 超低折扣
	SUPER("super"),
	// 店铺
	ALL("all"),
	// 其他
	OTHER("other");

	StoreCagetory(String value) {
	}
}
