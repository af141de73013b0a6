/*
 * Holds a client record in public fields, all strings except the int id and user_id, and is
 * Serializable.
 */
package com.melvenix.managerhome.domain;

import java.io.Serializable;

public class Client implements Serializable {
	public int id;
	public int user_id;
	public String name;
	public String phonenumber;
	public String address;
	public String price;
	public String type;
	public String area;
	public String requirements;
	public String source;
	public String followup;
	@Override
	public String toString() {
		// Leaves out id, user_id, address, source and followup.
		return "Client [name=" + name + ", phonenumber=" + phonenumber
				+ ", price=" + price + ", type=" + type + ", area=" + area
				+ ", requirements=" + requirements + "]";
	}
	
	
}
