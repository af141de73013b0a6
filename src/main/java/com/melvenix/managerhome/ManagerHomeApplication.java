/*
 * Keeps the application context in a static field as soon as the process starts, so static helpers
 * without a Context of their own can still reach resources.
 */
package com.melvenix.managerhome;

import android.app.Application;
import android.content.Context;

/**
 * 应用入口：保存application context，供不带Context的工具类（GetArrayStringUtils）使用
 */
public class ManagerHomeApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
