/*
 * Followed-user record with the same data as FollowBean plus a selected flag. All of it is held in
 * private fields behind plain getters and setters.
 */
package com.cyrotix.bean;

import java.util.Map;

public class FollowingEntity {

	private String beFollowedUserId;
	private String beFollowedUserType;
	private String beFollowedUserName;
	/**
	 * image is stored and returned by reference, with no copy made.
	 */
	private SnapshotBean image;
	/**
	 * The two int fields default to 0 until they are set.
	 */
	private int newProductQuantity;
	private int logicPageId;
	private String logicPage;
	/**
	 * getParameters and setParameters pass the map reference through, so changes made through
	 * either side show up in the other.
	 */
	private Map<String, String> parameters;
	private boolean useHtml;
	/**
	 * selected is the only field that FollowBean lacks. It starts false and changes only through
	 * setSelected.
	 */
	private boolean selected;

	public String getBeFollowedUserId() {
		return beFollowedUserId;
	}

	public void setBeFollowedUserId(String beFollowedUserId) {
		this.beFollowedUserId = beFollowedUserId;
	}

	public String getBeFollowedUserType() {
		return beFollowedUserType;
	}

	public void setBeFollowedUserType(String beFollowedUserType) {
		this.beFollowedUserType = beFollowedUserType;
	}

	public String getBeFollowedUserName() {
		return beFollowedUserName;
	}

	public void setBeFollowedUserName(String beFollowedUserName) {
		this.beFollowedUserName = beFollowedUserName;
	}

	public SnapshotBean getImage() {
		return image;
	}

	public void setImage(SnapshotBean image) {
		this.image = image;
	}

	public int getNewProductQuantity() {
		return newProductQuantity;
	}

	public void setNewProductQuantity(int newProductQuantity) {
		this.newProductQuantity = newProductQuantity;
	}

	public int getLogicPageId() {
		return logicPageId;
	}

	public void setLogicPageId(int logicPageId) {
		this.logicPageId = logicPageId;
	}

	public String getLogicPage() {
		return logicPage;
	}

	public void setLogicPage(String logicPage) {
		this.logicPage = logicPage;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}

	public boolean isUseHtml() {
		return useHtml;
	}

	public void setUseHtml(boolean useHtml) {
		this.useHtml = useHtml;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
