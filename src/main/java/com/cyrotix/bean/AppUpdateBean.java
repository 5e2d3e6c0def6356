/*
 * Version-check result with two flags, wrapped by Update under the field versionUpdate.
 */
package com.cyrotix.bean;

public class AppUpdateBean {
	public boolean latest;//最新版本
	public boolean forceUpdate;//强制更新

	public static class Update {
		public AppUpdateBean versionUpdate;
	}
}
