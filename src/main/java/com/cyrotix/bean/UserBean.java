/*
 * Holds a user's profile, read only through getters: account, names, gender, birthday, avatar
 * image, an aliance flag, and counts of followed sellers and wished products. UserInfo wraps one
 * profile as a BasicMessage result under userInfo.
 */
package com.cyrotix.bean;

/**
 * User
 *
 */
public class UserBean {

	private String gender;
	/**
	 * Birthday is kept as a long and returned as is; no date conversion happens in this class.
	 */
	private long birthday;
	private String firstName;
	private String lastName;
	private String id;
	private SnapshotBean avatar;
	private String account;
	private boolean aliance;
	/**
	 * 关注的卖家数量
	 */
	private int followedProviderQuantity;
	/**
	 * 欲望单商品数量
	 */
	private int wishProductQuantity;

	public String getAccount() {
		return account;
	}

	public boolean isAliance() {
		return aliance;
	}

	public String getGender() {
		return gender;
	}

	public long getBirthday() {
		return birthday;
	}

	public String getFirstName() {
		return firstName;
	}

	public int getFollowedProviderQuantity() {
		return followedProviderQuantity;
	}

	public String getId() {
		return id;
	}

	public String getLastName() {
		return lastName;
	}

	public int getWishProductQuantity() {
		return wishProductQuantity;
	}

	public SnapshotBean getAvatar() {
		return avatar;
	}

	/**
	 * Static nested class, so it can be created without a UserBean instance.
	 */
	public static final class UserInfo extends BasicMessage {
		/**
		 * User Info
		 */
		private UserBean userInfo;

		public UserBean getUserInfo() {
			return userInfo;
		}
	}
}
