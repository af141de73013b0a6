/*
 * Holds shared app-wide values: the selected city and its index into cityItems as mutable statics,
 * plus fixed base addresses for new-house data and the push service.
 */
package com.melvenix.managerhome.utils;

public class GlobalContants {
	//更新
	public static String type;
	//城市
	public static String city = "深圳";
	public static int citypostion = 0;
	public static String[] cityItems = new String[] { "深圳", "东莞", "惠州" };
	
	//新房    
	public static final String SERVER_URL = "https://app.house-service.example/newHouse";
	public static final String CATEGORIES_URL = SERVER_URL + "/categories.json";
	public static final String PHOTOS_URL = SERVER_URL + "/photos/photos_1.json";
	//信息推送
	public static final String SERVER_URL_PUSH = "https://app.house-service.example/nhpush";
}
