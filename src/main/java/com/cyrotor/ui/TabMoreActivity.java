package com.cyrotor.ui;

import android.app.Activity;

/**
 * Not a tab of this version; MainActivity still closes it with the others
 */
public class TabMoreActivity extends Activity {

	/**
	 * Static, so the reference outlives the activity until it is reassigned or cleared.
	 */
	public static TabMoreActivity instance;
}
