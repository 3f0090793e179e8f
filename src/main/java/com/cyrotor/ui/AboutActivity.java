/*
 * Shows a single TextView with the app name followed by the installed version name. It keeps the
 * most recently created instance in a static field.
 */
package com.cyrotor.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.cyrotor.R;

/**
 * The app's name and version
 */
public class AboutActivity extends Activity {

	public static AboutActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		TextView textView = new TextView(this);
		// If the package lookup fails, version stays empty and the text becomes the app name with
		// a trailing space.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		textView.setText(getString(R.string.app_name) + " " + version);
		setContentView(textView);
	}
}
