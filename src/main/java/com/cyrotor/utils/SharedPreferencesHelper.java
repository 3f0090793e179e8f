/*
 * Wraps the app's default SharedPreferences with get and put for strings and booleans. getInstance
 * builds a new helper on every call, but all helpers read the same default preferences. Each put
 * calls commit, which writes synchronously before returning.
 */
package com.cyrotor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencesHelper {

	private SharedPreferences preferences;

	private SharedPreferencesHelper(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static SharedPreferencesHelper getInstance(Context context) {
		return new SharedPreferencesHelper(context);
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}
}
