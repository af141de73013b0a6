/*
 * Holds a name and a phone number as public strings.
 */
package com.melvenix.managerhome.domain;

public class Manager {
	public String name;
	public String phonenumber;
}
