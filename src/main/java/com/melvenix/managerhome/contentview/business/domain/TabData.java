/*
 * Holds only an empty inner class, TabNewsData, with no fields or behaviour.
 */
package com.melvenix.managerhome.contentview.business.domain;

/**
 * 业务列表的数据，调用方只把TabNewsData当类型用
 */
public class TabData {

	public class TabNewsData {
	}
}
