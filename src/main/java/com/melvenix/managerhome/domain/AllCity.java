/*
 * Holds one city row: the int fields city_id and p_id plus the string c_city, each reached through
 * a getter and setter, and toString prints all three.
 */
package com.melvenix.managerhome.domain;

public class AllCity {

	private int city_id;
	private int p_id;
	private String c_city;
	public int getCity_id() {
		return city_id;
	}
	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}
	public int getP_id() {
		return p_id;
	}
	public void setP_id(int p_id) {
		this.p_id = p_id;
	}
	public String getC_city() {
		return c_city;
	}
	public void setC_city(String c_city) {
		this.c_city = c_city;
	}
	@Override
	public String toString() {
		return "AllCity [city_id=" + city_id + ", p_id=" + p_id + ", c_city="
				+ c_city + "]";
	}
	
}
