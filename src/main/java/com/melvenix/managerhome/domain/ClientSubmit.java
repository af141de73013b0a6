/*
 * Holds a submitted client's name, phone, certificate and certificate_number as public strings,
 * and toString prints all four.
 */
package com.melvenix.managerhome.domain;

public class ClientSubmit {
	public String name;
	public String phone;
	public String certificate;
	public String certificate_number;
	@Override
	public String toString() {
		return "ClientSubmit [name=" + name + ", phone=" + phone
				+ ", certificate=" + certificate + ", certificate_number="
				+ certificate_number + "]";
	}
	
	
}
