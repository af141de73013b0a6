/*
 * Reads a string-array resource through the application context. ManagerHomeApplication.onCreate
 * must have run before any call.
 */
package com.melvenix.managerhome.utils;

import com.melvenix.managerhome.ManagerHomeApplication;

/**
 * 读取arrays.xml中的字符串数组
 */
public class GetArrayStringUtils {

	public static String[] getStringArray(int id) {
		return ManagerHomeApplication.getContext().getResources().getStringArray(id);
	}
}
