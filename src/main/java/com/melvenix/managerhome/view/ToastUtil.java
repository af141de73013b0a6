/*
 * Keeps a single static Toast built on the application context. Later calls replace its text and
 * duration and show it again at once, instead of queueing another toast.
 */
package com.melvenix.managerhome.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 复用同一个Toast，连续显示时不排队
 */
public class ToastUtil {
	private static Toast toast;

	public static void show(Context context, String text, int duration) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), text, duration);
		} else {
			toast.setText(text);
			toast.setDuration(duration);
		}
		toast.show();
	}
}
