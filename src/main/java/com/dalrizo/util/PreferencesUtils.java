/*
 * Wraps one private SharedPreferences file for string and boolean settings. Each put opens an
 * editor and commits synchronously, so the value is on disk when the call returns, at the cost of
 * blocking the calling thread.
 */
package com.dalrizo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All settings of the app live in one SharedPreferences file. A key never written reads as ""
 * or false.
 */
public class PreferencesUtils {
	private static final String PREFERENCE_NAME = "yiku";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static String getSharePreStr(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	public static void putSharePre(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static boolean getSharePreBoolean(Context context, String key) {
		return getPreferences(context).getBoolean(key, false);
	}

	public static void putSharePre(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}
}
