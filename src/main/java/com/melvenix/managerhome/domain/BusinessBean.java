/*
 * Public fields with no behaviour. Each one stays null until it is assigned.
 */
package com.melvenix.managerhome.domain;

/**
 * 店面报备的楼盘：楼盘名、代理公司简称、城市
 */
public class BusinessBean {
	public String pro_name;
	public String ac_short;
	public String pro_city;
}
