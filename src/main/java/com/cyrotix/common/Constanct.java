/*
 * Holds key names for objects stored through AppAllBuy.saveObject and readObject; DeviceInfo uses
 * PATH_DEVICE_CURRENCY to store and read the device currency code.
 */
package com.cyrotix.common;

public class Constanct {
	
	/**
	 * The name ends in a digit zero, not the letter O, so references must use this exact spelling.
	 */
	public static final String PATH_CURRENCY_SYMB0L = "currency_symbol";
	public static final String PATH_HOME_BANNER_LIST = "home_banner_list";
	public static final String PATH_ADVERTISING_LIST = "advertising_list";
	public static final String PATH_HOME_LIGHTING_DEAL = "home_lighting_deal";
	public static final String PATH_DAILY_DEAL_ENTITY = "daily_deal_entity";
	public static final String PATH_DEVICE_CURRENCY = "device_currency";
	public static final String PATH_ADVERTISING_DETAIL_TEMP = "advertising_detail_temp";
	public static final String PATH_ADVERTISING_DETAIL_FIRST= "advertising_detail_first";

}
