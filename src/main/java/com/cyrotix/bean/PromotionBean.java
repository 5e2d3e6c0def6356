/*
 * Serializable promotion record with public fields; PromotionList wraps an ArrayList of them.
 */
package com.cyrotix.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * 促销活动
 */
public class PromotionBean implements Serializable {

	/**
	 * Serializing an instance also needs snapshotImage and the parameters map to be serializable
	 * at runtime, or writeObject throws NotSerializableException.
	 */
	private static final long serialVersionUID = 1L;
	public String id;
	public String title;
	public String description;
	public int type;
	public int rank;
	public String startTime;// 开始时间
	public String expiredTime;// 结束时间
	public boolean valid;
	public SnapshotBean snapshotImage;
	public String logicPage;
	public int logicPageId;
	public Map<String, String> parameters;
	public boolean useHtml;
	public String ruleUrl;

	public static class PromotionList {
		public ArrayList<PromotionBean> promotions;
	}

}
