/*
 * Holds a version, a description and a url as public strings.
 */
package com.melvenix.managerhome.domain;

public class infoinfo {
	public String version;
	public String description;
	public String url;
}
