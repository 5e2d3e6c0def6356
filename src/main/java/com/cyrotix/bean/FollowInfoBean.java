/*
 * Two quantity strings, wrapped by FollowInfo under the field userInfo.
 */
package com.cyrotix.bean;

public class FollowInfoBean {

	public String wishProductQuantity;
	public String followedProviderQuantity;

	public static class FollowInfo {
		public FollowInfoBean userInfo;
	}
}
