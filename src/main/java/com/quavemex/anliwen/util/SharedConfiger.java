/*
 * Static helpers that read and write strings in one private SharedPreferences file named
 * anliwen_config.
 */
package com.quavemex.anliwen.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在本地的配置（城市、退出标志等）
 */
public class SharedConfiger {
	private static final String CONFIG = "anliwen_config";

	public static void saveString(Context context, String key, String value) {
		// commit writes before returning, so the value can be read back right after the call.
		getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * Gives "" for a key that was never saved.
	 */
	public static String getString(Context context, String key) {
		return getString(context, key, "");
	}

	/**
	 * defValue is returned only when the key has never been saved.
	 */
	public static String getString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
	}
}
