/*
 * Checks a server BasicMessage for two known error texts. When the text asks for login, it also
 * signs the user out locally: it clears the stored user, writes the cleared record to the disk
 * cache and logs out of Facebook.
 */
package com.cyrotix.util;

import android.app.Activity;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.bean.BasicMessage;
import com.cyrotix.bean.UserInfoBean;
import com.cyrotix.common.FacebookCore;

public class ResponseUtil {

	public static boolean needToLogin(Activity context, BasicMessage message) {
		boolean result = false;
		
		// A null context or message returns false without inspecting anything.
		if(context != null && message != null) {
			try {
				// Only an error whose text equals this phrase, ignoring case, counts; any other
				// wording returns false.
				if (message.isError()
						&& "need to login".equalsIgnoreCase(message.getMessage())) {
					AppAllBuy mContext = AppAllBuy.getResource();

					// clear user information
					UserInfoBean user = UserInfoBean.getResource(mContext);
					user.clear();
					// Saving right after clear keeps the disk copy in step with the emptied
					// in-memory user.
					UserInfoBean.saveSelfToDiskCache(mContext);

					// logout
					FacebookCore facebook = new FacebookCore(context);
					facebook.logout();

					result = true;
				}
			}catch(NullPointerException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	public static boolean alreadyInWishList(Activity context, BasicMessage message) {
		boolean result = false;
		
		if(context != null && message != null) {
			try {
				// The text must match exactly, ignoring case; the Activity is only checked for
				// null and is not used otherwise.
				if (message.isError()
						&& "The item is already in your wish list.".equalsIgnoreCase(message.getMessage())) {

					result = true;
				}
			}catch(NullPointerException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
}
