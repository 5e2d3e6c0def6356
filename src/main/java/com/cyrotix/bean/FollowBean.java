/*
 * Followed-user entry with an image, a new-product count, a target page with string parameters and
 * a useHtml flag. FollowList wraps a list of these entries.
 */
package com.cyrotix.bean;

import java.util.List;
import java.util.Map;

public class FollowBean {
	public String beFollowedUserId;
	public String beFollowedUserType;
	public int newProductQuantity;
	public String beFollowedUserName;
	public SnapshotBean image;
	public int logicPageId;
	public String logicPage;
	public Map<String, String> parameters;
	public boolean useHtml;

	public static class FollowList {
		public List<FollowBean> follows;
	}
}
