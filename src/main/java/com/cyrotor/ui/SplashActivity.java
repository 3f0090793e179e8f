/*
 * Decides at startup whether to log in automatically over the shared socket or send the user to
 * the login screen. If the saved "isChecked" flag (default true) is set and the network is
 * available, a background thread sends a login command built from the saved username, password and
 * imei. The login listener then saves the credentials and requests the vehicle list, and the
 * device listener parses that list, caches it and opens MainActivity. Every failure posts message
 * 2, which opens LoginActivity; with no auto-login this happens after two seconds.
 */
package com.cyrotor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cyrotor.MyApp;
import com.cyrotor.R;
import com.cyrotor.entity.Vehicle;
import com.cyrotor.listener.DeviceListener;
import com.cyrotor.listener.LoginListener;
import com.cyrotor.utils.HttpUtils;
import com.cyrotor.utils.SharedPreferencesHelper;
import com.cyrotor.utils.SocketResult;
import com.cyrotor.utils.SocketUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {

	private SharedPreferencesHelper helper;
	/**
	 * LoginThread sets these and both listeners read them later, so they must be set before any
	 * reply is handled.
	 */
	private String username;
	private String password;
	private String imei;

	private SocketResult result = new SocketResult();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		helper = SharedPreferencesHelper.getInstance(this);
		
		imei =MyApp.getInstance().getImei();
		
		if (helper.getBoolean("isChecked", true) && HttpUtils.isNetworkAvailable(this)) {
			new LoginThread().start();

			result.setLoginListener(new LoginListener() {

				@Override
				public void login(boolean login) {
					if (login) {
						Log.d(MyApp.DEBUG_TAG, "Login success and then get vehicle list");
						MyApp.immobilise = false;
						MyApp.remoteFunc = false;
						helper.putString("username", username);
						helper.putString("password", password);
						
						// request the vehicle list
						String content = "&&" + username + ";" + password + ";;503;;\r\n";
						// If the vehicle-list request cannot be written, the user falls back to
						// the login screen.
						try {
							SocketUtils.getInstance().write(content);
						} catch (IOException e1) {
							e1.printStackTrace();
							handler.sendEmptyMessage(2);
						}
					} else {
						handler.sendEmptyMessage(2);
					}
				}
			});
			
			result.setDeviceListener(new DeviceListener() {

				@Override
				public void getDevice(String result) {
					List<Vehicle> data = new ArrayList<Vehicle>();
					if (!result.equals("")) {
						String strs[] = result.split("\r\n");

						for (int i = 0; i < strs.length; i++) {
							// Two leading characters are dropped before splitting on ";". For
							// example, "xxa;b;c;d;e;f;g;h;3" gives a to f for the Vehicle and "3"
							// at index 8.
							String s = strs[i].substring(2, strs[i].length());
							String arr[] = s.split(";");

							// A count at index 8 that is greater than the number of received lines
							// abandons the whole list. For example, 3 lines with "5" there lead to
							// the login screen.
							if (Integer.parseInt(arr[8]) > strs.length) {
								handler.sendEmptyMessage(2);
								return;
							}

							Vehicle vehicle = new Vehicle(arr[0], arr[1], arr[2], arr[3], arr[4], arr[5]);
							data.add(vehicle);
						}
					}else{
						Log.d(MyApp.DEBUG_TAG,"Vehicle list is empty");
					}
					
					// An empty reply still caches an empty list and continues to the main screen.
					MyApp.cache.put("vehicles", data);
					MyApp.USER_NAME = username;
					Intent intent = new Intent(SplashActivity.this, MainActivity.class);
					startActivity(intent);
					SplashActivity.this.finish();
				}
			});
		} else {
			// Without auto-login, the login screen opens after 2000 ms.
			handler.sendEmptyMessageDelayed(2, 2000);
		}
	}

	/**
	 * Does the socket write off the UI thread. Missing saved credentials are read as null and sent
	 * as-is.
	 */
	class LoginThread extends Thread {

		@Override
		public void run() {

			username = helper.getString("username", null);
			password = helper.getString("password", null);

			String content = "&&" +username + ";" + password + ";"+ imei +";501;;\r\n";
			try {
				Log.d(MyApp.DEBUG_TAG, "Start thread and then Send login command");
				SocketUtils.getInstance().write(content);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * Created while the activity is being built, so code 2 starts LoginActivity on that thread.
	 * Other codes are ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 2:
				Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
				startActivity(intent);
				SplashActivity.this.finish();

				break;

			default:
				break;

			}
		}

	};
}
