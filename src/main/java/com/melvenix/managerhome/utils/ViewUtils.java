/*
 * Detaches a view from a parent ViewGroup. A view with no parent, or with a parent that is not a
 * ViewGroup, is left as it is.
 */
package com.melvenix.managerhome.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * View工具类
 */
public class ViewUtils {

	/**
	 * 把view从它的父控件中移除，之后才能再次添加
	 */
	public static void removeParent(View v) {
		ViewParent parent = v.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(v);
		}
	}
}
