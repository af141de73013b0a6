/*
 * Resizes or moves a dialog's window by editing its layout attributes and writing them back. Sizes
 * are given as fractions of the screen's pixel width and height.
 */
package com.melvenix.managerhome.utils;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/**
 * 设置对话框的大小和位置（按屏幕宽高的比例）
 */
public class DialogSizeUtli {

	/**
	 * 只设置宽度
	 * @param dialog 对话框（已show）
	 * @param scale 占屏幕宽度的比例
	 * @param type "width"
	 */
	public static void dialogSize(Dialog dialog, double scale, String type) {
		Window window = dialog.getWindow();
		DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Any type other than "width" leaves the width unchanged, although the attributes are
		// still written back.
		if (type.equals("width")) {
			// For example, a scale of 0.8 on a 1080-pixel-wide screen gives 864. The cast
			// truncates toward zero.
			lp.width = (int) (dm.widthPixels * scale);
		}
		window.setAttributes(lp);
	}

	/**
	 * 设置宽度和高度
	 * @param width 占屏幕宽度的比例
	 * @param height 占屏幕高度的比例
	 */
	public static void dialogSize(Dialog dialog, double width, double height) {
		Window window = dialog.getWindow();
		DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The two fractions apply independently, so 0.9 and 0.5 on a 1080 by 1920 screen give 972
		// by 960.
		lp.width = (int) (dm.widthPixels * width);
		lp.height = (int) (dm.heightPixels * height);
		window.setAttributes(lp);
	}

	/**
	 * 设置位置
	 * @param gravity 如Gravity.BOTTOM
	 * @param x x方向偏移
	 * @param y y方向偏移
	 */
	public static void dialogLocation(Dialog dialog, int gravity, int x, int y) {
		Window window = dialog.getWindow();
		window.setGravity(gravity);
		WindowManager.LayoutParams lp = window.getAttributes();
		// x and y are offsets from the edge that gravity picks. With Gravity.BOTTOM, a y of 20
		// lifts the window 20 pixels.
		lp.x = x;
		lp.y = y;
		window.setAttributes(lp);
	}
}
