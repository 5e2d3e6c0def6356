/*
 * Comment record with author fields and reply-target fields, plus a wrapper that holds an
 * ArrayList of comments.
 */
package com.cyrotix.bean;

import java.util.ArrayList;

public class BeautyCommentBean {
	public String id;
	public String content;
	public SnapshotBean image;
	public String creatorId;
	public String creatorType;
	public String creatrorName;
	public long createTime;
	public String advertorialId;
	public String toCommentId;
	public String toUserId;
	public String toUserType;
	public String toUserName;

	public static class BeautyComment {
		public ArrayList<BeautyCommentBean> list;
	}
}
