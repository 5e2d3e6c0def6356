/*
 * Reports app start, login, third-party login, logout, registration and order placement to Adjust,
 * using one method per event and a fixed event token for each. Every method builds a new one-entry
 * map whose "source" value comes from Urls.defaultPlatform: "oppo" when it is OPPO, and
 * "googleplay" for any other value. placeOrder alone sends revenue, passing the order amount with
 * its token. The class keeps no state, so its methods can be called in any order.
 */
package com.cyrotix.common;

import com.adjust.sdk.Adjust;

import java.util.HashMap;
import java.util.Map;

/**
 * Callers create an instance and call the method that matches the user action; no setup call is
 * needed first.
 */
public class AdjustCore {
	/**
	 * app start
	 */
	public void appStart(){
		// The guard checks one string literal against another, so as written it always passes and
		// every call reaches the platform check.
		if("http://api.shop.example".contains("shop.example")){
			// The platform is read on each call, so a change to Urls.defaultPlatform affects the
			// next event reported.
			if(Urls.defaultPlatform == Urls.AdjustPostPlatform.OPPO){
				Map<String, String> param = new HashMap<String, String>();
				param.put("source", "oppo");
				Adjust.trackEvent("ADJUST_EVENT_TOKEN_APP_START", param);
			}else{
				Map<String, String> param = new HashMap<String, String>();
				param.put("source", "googleplay");
				Adjust.trackEvent("ADJUST_EVENT_TOKEN_APP_START", param);
			}
		}
	}

	/***
	 * login
	 */
	public void login() {
		// The same literal guard and platform split as in appStart; only the event token differs.
		if("http://api.shop.example".contains("shop.example")){
			if(Urls.defaultPlatform == Urls.AdjustPostPlatform.OPPO){
				Map<String, String> param = new HashMap<String, String>();
				param.put("source", "oppo");
				Adjust.trackEvent("ADJUST_EVENT_TOKEN_LOGIN", param);
			}else{
				Map<String, String> param = new HashMap<String, String>();
				param.put("source", "googleplay");
				Adjust.trackEvent("ADJUST_EVENT_TOKEN_LOGIN", param);
			}
		}
		
	}
	/***
	 * thirdlogin 
	 */
	public void thirdLogin(){
		if("http://api.shop.example".contains("shop.example")){
			if(Urls.defaultPlatform == Urls.AdjustPostPlatform.OPPO){
				Map<String, String> param = new HashMap<String, String>();
				param.put("source", "oppo");
				Adjust.trackEvent("ADJUST_EVENT_TOKEN_THIRD_LOGIN", param);
			}else{
				Map<String, String> param = new HashMap<String, String>();
				param.put("source", "googleplay");
				Adjust.trackEvent("ADJUST_EVENT_TOKEN_THIRD_LOGIN", param);
			}
		}
	}
	/***
	 * logout
	 */
	public void logout(){
		if("http://api.shop.example".contains("shop.example")){
			if(Urls.defaultPlatform == Urls.AdjustPostPlatform.OPPO){
				Map<String, String> param = new HashMap<String, String>();
				param.put("source", "oppo");
				Adjust.trackEvent("ADJUST_EVENT_TOKEN_LOGOUT", param);
			}else{
				Map<String, String> param = new HashMap<String, String>();
				param.put("source", "googleplay");
				Adjust.trackEvent("ADJUST_EVENT_TOKEN_LOGOUT", param);
			}
		}
	}
	/***
	 * register
	 */
	public void register(){
		if("http://api.shop.example".contains("shop.example")){
			if(Urls.defaultPlatform == Urls.AdjustPostPlatform.OPPO){
				Map<String, String> param = new HashMap<String, String>();
				param.put("source", "oppo");
				Adjust.trackEvent("ADJUST_EVENT_TOKEN_REGISTER", param);
			}else{
				Map<String, String> param = new HashMap<String, String>();
				param.put("source", "googleplay");
				Adjust.trackEvent("ADJUST_EVENT_TOKEN_REGISTER", param);
			}
		}
	}
	/***
	 * place order
	 */
	public void placeOrder(double amount){
		// The amount goes to Adjust.trackRevenue as given, with no rounding or currency
		// conversion. For example, 19.99 is sent as 19.99.
		if("http://api.shop.example".contains("shop.example")){
			if(Urls.defaultPlatform == Urls.AdjustPostPlatform.OPPO){
				Map<String, String> param = new HashMap<String, String>();
				param.put("source", "oppo");
				Adjust.trackRevenue(amount, "ADJUST_EVENT_TOKEN_PLACE_ORDER", param);
			}else{
				Map<String, String> param = new HashMap<String, String>();
				param.put("source", "googleplay");
				Adjust.trackRevenue(amount, "ADJUST_EVENT_TOKEN_PLACE_ORDER", param);
			}
		}
	}
	
	
}
