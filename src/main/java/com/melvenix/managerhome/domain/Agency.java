/*
 * A plain data holder whose two private fields are filled by reflection and read only through
 * their getters.
 */
package com.melvenix.managerhome.domain;

/**
 * 代理公司（代办部），由Gson从FindAgencyServlet和DefaultHouse.json的回复中读出
 */
public class Agency {

	private int ac_id;
	private String ac_short;
	public int getAc_id() {
		return ac_id;
	}
	public String getAc_short() {
		return ac_short;
	}
}
