/*
 * Reads and writes string settings in one named preferences file, reached through the application
 * context.
 */
package com.sellatec.usersapp.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置（文件 mt_sharepreferences）
 */
public class SharePreferenceUtils {
	public static final String PREFS_NAME = "mt_sharepreferences";
	private SharedPreferences prefs;

	private SharePreferenceUtils(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
	}

	public static SharePreferenceUtils getInstance(Context context) {
		// Makes a fresh wrapper on each call; all of them read the same file.
		return new SharePreferenceUtils(context);
	}

	public String getValue(String key) {
		return getValue(key, "");
	}

	public String getValue(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void setValue(String key, String value) {
		// commit writes synchronously, and its success flag is ignored.
		prefs.edit().putString(key, value).commit();
	}
}
