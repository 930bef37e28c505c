/*
 * Application class that initialises the JPush push SDK when the process starts.
 */
package com.quavemex.anliwen.application;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

public class AnliWenApplication extends Application{

	public void onCreate() {
		super.onCreate();
		JPushInterface.init(this); // 初始化 JPush
	}
}
