/*
 * Builds a JSON string that describes the device and app, and caches it in a static field. The
 * JSON holds identifiers, OS version, screen size, model, network type, locale, time zone, app
 * version and any stored currency code. getDeviceInfo builds it on first use, and reloadDeviceInfo
 * rebuilds it at once. clearDeviceInfo drops the cache so that the next getDeviceInfo rebuilds it.
 * Values are taken at build time, so later changes to the network, locale or currency are not seen
 * until a reload.
 */
package com.cyrotix.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.R;
import com.cyrotix.util.StringUtil;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
	
	/**
	 * Null means the JSON has not been built yet or was cleared.
	 */
	private static String device=null;
	
	public static String getDeviceInfo(){
		if(device!=null){
			return device;
		}else{
			reloadDeviceInfo();
			return device;
		}
	}
	
	public static void reloadDeviceInfo(){
		// If a put throws JSONException, the cache still gets the keys added before the failure.
		JSONObject deviceInfo=new JSONObject();
		try {
			AppAllBuy app=AppAllBuy.getResource();
			deviceInfo.put("imei", getIMEI(app));
			deviceInfo.put("androidId", getAndroidId(app));
			deviceInfo.put("os", "android");
			deviceInfo.put("osVer", getVersion());
			deviceInfo.put("screenSize", getScreenSize(app));
			deviceInfo.put("deviceDescription", getDeviceDescription());
			deviceInfo.put("networkModel", getNetworkInfo(app));
			deviceInfo.put("country", getCountry());
			deviceInfo.put("language", getLanguage());
			deviceInfo.put("timezone", getTimeZone());
			// Both phone number fields are always sent as empty strings.
			deviceInfo.put("phoneNumber1", "");
			deviceInfo.put("phoneNumber2", "");
			deviceInfo.put("appVersion", app.getString(R.string.version_name));
			String currentcyCode=getCurrencyCode(app);
			// The currencyCode key is left out entirely when StringUtil.isNull reports the stored
			// code as null.
			if(!StringUtil.isNull(currentcyCode)){
				deviceInfo.put("currencyCode", currentcyCode);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		device=deviceInfo.toString();
	}
	
	public static void clearDeviceInfo(){
		device=null;
	}
	
	
	/*
	 * 获取设备识别码 
	 */
	public static String getIMEI(AppAllBuy app){
		// getDeviceId needs the READ_PHONE_STATE permission.
		TelephonyManager tm = (TelephonyManager)app.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
	}
	
	/*
	 * 获取安卓ID
	 */
	public static String getAndroidId(AppAllBuy app){
		return Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
    /*
     * 获取屏幕长宽
     */
    public static String getScreenSize(AppAllBuy app){
    	DisplayMetrics dm = new DisplayMetrics(); 
    	dm = app.getResources().getDisplayMetrics(); 
    	StringBuilder sb=new StringBuilder();
    	// Width comes first, in pixels, so a portrait 1080 by 1920 screen gives "1080x1920".
    	sb.append(dm.widthPixels).append("x").append(dm.heightPixels);
    	String size=sb.toString();
    	return size;
 
    }
    
    /*
     * 获取设备版本
     */
    public static String getVersion(){
    	return Build.VERSION.RELEASE;
    }
    
    /*
     * 获取设备描述
     */
    public static String getDeviceDescription(){
    	return Build.MODEL;
    }
    
    /*
     * 获取网络类型
     */
    public static String getNetworkInfo(AppAllBuy app){
    	String netType="";
    	
    	ConnectivityManager connectionManager = (ConnectivityManager)app.getSystemService(
                Context.CONNECTIVITY_SERVICE);
    	// getActiveNetworkInfo returns null when no network is active, and the method then returns
    	// "no default network" instead of a type name such as "WIFI".
    	NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
    	if (networkInfo != null) {
    		netType=networkInfo.getTypeName();
        } else {
        	netType = "no default network";
        }
    	return netType;
    }
    
    /*
     * 获取时区
     * TimeZone.getDefault().getDisplayName(boolean daylight,int style)
     * daylight
     * false=end Standard Time
     * true=end Daylight Time
     * 
     * style
     * 1=LONG_FORMAT;
     * 0=SHORT_FORMAT;
     */
    public static String getTimeZone(){
    	TimeZone tz = TimeZone.getDefault();
       
        // The short standard-time name is used even during daylight saving, for example
        // "GMT+08:00" or "PST".
        String timeZoneName = tz.getDisplayName(false, TimeZone.SHORT);
        return timeZoneName;
    	
    }
    
    /*
     * 获取国家 
     * iso 3166
     */
    public static String getCountry(){
    	// This is an empty string when the default locale has no country.
    	String country=Locale.getDefault().getCountry();
    	return country;
    }
    
    /*
     * 获取语言
     * iso code
     */
    public static String getLanguage(){
    	String language=Locale.getDefault().getLanguage();
    	return language;
    }
    
    
    /**
     * The new code reaches the cached device JSON only after reloadDeviceInfo or clearDeviceInfo
     * is called.
     */
    public static void setCurrencyCode(AppAllBuy app,String currencyCode){
    	app.saveObject(currencyCode, Constanct.PATH_DEVICE_CURRENCY);
    }
    
    public static String getCurrencyCode(AppAllBuy app){
    	String currencyCode=(String)app.readObject(Constanct.PATH_DEVICE_CURRENCY);
    	return currencyCode;
    }

}
