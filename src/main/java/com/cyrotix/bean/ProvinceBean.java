/*
 * Describes one province by numeric id, country id, code and name; ProvinceList wraps a list of
 * them.
 */
package com.cyrotix.bean;

import java.util.List;

/**
 * 
 * 省份实体Bean
 *
 */
public class ProvinceBean {

	public int id;
	public int countryId;
	public String provinceCode;
	public String provinceName;
	
	public static class ProvinceList {
		
	    /**
	     * 返回的List
	     */
	    public List<ProvinceBean> provinces;
	}
}
