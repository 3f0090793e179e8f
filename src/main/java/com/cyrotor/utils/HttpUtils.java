/*
 * Answers whether the network is available by asking MyApp.IsNetworkAvailable.
 */
package com.cyrotor.utils;

import android.content.Context;

import com.cyrotor.MyApp;

public class HttpUtils {

	public static boolean isNetworkAvailable(Context context) {
		return MyApp.IsNetworkAvailable();
	}
}
