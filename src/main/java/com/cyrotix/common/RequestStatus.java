package com.cyrotix.common;

/**
 * Kind of list load in progress: first load, pull-to-refresh, or next page.
 */
public enum RequestStatus {
	/** 初始状态 */
	INIT,
	/** 下拉刷新状态 */
	REFRESH,
	/** 翻页加载状态 */
	LOADING;
}
