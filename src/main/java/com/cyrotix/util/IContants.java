/*
 * Shared integer constants: page sizes of 20 and 100, and login-source codes where local is 0 and
 * the three other sources are 1 to 3.
 */
package com.cyrotix.util;

public interface IContants {

	int DEFAULT_PAGE_SIZE = 20;
	int MAX_PAGE_SIZE = 100;

	/**
	 * 用户注册登录信息
	 */
	int THIRD_PART_LOGIN_LOCAL = 0;
	int THIRD_PART_LOGIN_FACEBOOK = 1;
	int THIRD_PART_LOGIN_GOOGLEPLUS = 2;
	int THIRD_PART_LOGIN_INSTRAGEM = 3;

}
