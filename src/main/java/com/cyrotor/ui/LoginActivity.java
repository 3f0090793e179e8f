/*
 * Logs a user in over the shared socket and loads their vehicles before opening MainActivity.
 * login() checks the input and writes a login frame. On success, a SocketResult login listener
 * saves the credentials and writes a device request. Its device listener parses the reply into
 * Vehicle objects and caches them under "vehicles". Failures reach the UI through handler codes: 2
 * for a write error, 3 for a rejected login or bad count, 4 for no vehicles. A toggle, kept in
 * preferences, decides whether stored credentials are filled in.
 */
package com.cyrotor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.cyrotor.MyApp;
import com.cyrotor.R;
import com.cyrotor.entity.Vehicle;
import com.cyrotor.listener.DeviceListener;
import com.cyrotor.listener.LoginListener;
import com.cyrotor.listener.OnToggleButtonCheckedListener;
import com.cyrotor.task.LogoutTask;
import com.cyrotor.utils.DialogUtils;
import com.cyrotor.utils.HttpUtils;
import com.cyrotor.utils.SharedPreferencesHelper;
import com.cyrotor.utils.SocketResult;
import com.cyrotor.utils.SocketUtils;
import com.cyrotor.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity {

	private EditText editUName, editPwd;
	private ToggleButton button;
	private SocketResult result = new SocketResult();
	private ProgressDialog dialog;
	private String username, password,imei;
	private SharedPreferencesHelper helper;
	
	/**
	 * Each case closes the progress dialog before showing its notice. Any exception while doing so
	 * is swallowed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					DialogUtils.showNoticeButtonDialog(LoginActivity.this, getString(R.string.msg_timeout));
				} catch (Exception e) {
				}
				break;
			case 3:
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					DialogUtils.showNoticeButtonDialog(LoginActivity.this, getString(R.string.error_not_invalid));
				} catch (Exception e) {
				}
				break;
			case 4:
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					DialogUtils.showNoticeButtonDialog(LoginActivity.this, getString(R.string.error_no_vehicles));
				} catch (Exception e) {
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Clears every cached value, including "isRun". A running MyServer loop, which needs that
		// flag, therefore stops at its next check.
		MyApp.cache.clear();
		initView();
	}

	private void initView() {
		dialog = new ProgressDialog(this);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setMessage(getString(R.string.msg_login));
		helper = SharedPreferencesHelper.getInstance(this);
		editUName = (EditText) findViewById(R.id.editText_username);
		editPwd = (EditText) findViewById(R.id.editText_password);
		button = (ToggleButton) findViewById(R.id.toggleButton);
		button.setOnCheckedChangeListener(new OnToggleButtonCheckedListener());		
		result.setLoginListener(new LoginListener() {
			@Override
			public void login(boolean login) {
				if (login) {
					// Credentials are saved only after the server accepts them. The device request
					// tagged 503 is then written, and its reply arrives through the device
					// listener.
					MyApp.immobilise = false;
					MyApp.remoteFunc = false;
					helper.putString("username", username);
					helper.putString("password", password);
					String content = "&&" + username + ";" + password + ";;503;;"
							+ "\r\n";
					try {
						SocketUtils.getInstance().write(content);
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(2);
					}
				} else {
					handler.sendEmptyMessage(3);
				}
			}
		});
		result.setDeviceListener(new DeviceListener() {
			@Override
			public void getDevice(String result) {
				List<Vehicle> data = new ArrayList<Vehicle>();
				// An empty reply means no vehicles and shows code 4.
				if (!result.equals("")) {
					String[] strs = result.split("\r\n");
					for (int i = 0; i < strs.length; i++) {
						// Each line drops its first two characters and is split on ";". Fields 0
						// to 5 build the Vehicle, and field 8 must not exceed the number of lines.
						// Example: if field 8 is 3 but only 2 lines arrived, code 3 is shown and
						// nothing is cached.
						String[] s = strs[i].substring(2, strs[i].length()).split(";");
						if (Integer.parseInt(s[8]) > strs.length) {
							handler.sendEmptyMessage(3);
							return;
						}
						Vehicle vehicle = new Vehicle(s[0], s[1], s[2], s[3], s[4], s[5]);
						data.add(vehicle);
					}
				} else {
					handler.sendEmptyMessage(4);
					return;
				}
				// Only when every line passes are the vehicles cached, the user name recorded and
				// MainActivity started in place of this screen.
				MyApp.cache.put("vehicles", data);
				MyApp.USER_NAME = username;
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				LoginActivity.this.finish();
				dialog.dismiss();
			}
		});
	}

	public void login(View v) {		
		username = editUName.getText().toString();
		password = editPwd.getText().toString();
		imei = MyApp.getInstance().getImei();
		if (!HttpUtils.isNetworkAvailable(this)) {
			ToastUtils.show(this, R.string.error_network);
		} else if (TextUtils.isEmpty(username)) {
			editUName.setError(getString(R.string.error_username));
		} else if(TextUtils.isEmpty(password)) {
			editPwd.setError(getString(R.string.error_password));
		} else {
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}			
			// Posted to a Handler on the calling thread, so the write runs after this click
			// returns. It closes any existing connection before writing the login frame, which
			// includes the device IMEI.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					String content = "&&" + username + ";" + password+ ";" + imei + ";501;;" + "\r\n";
					try {
						SocketUtils.getInstance().closeConnection();
						SocketUtils.getInstance().write(content);
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(2);
					}
				}
			});
		}
	}

	@Override
	protected void onStart() {
		// "isChecked" defaults to true, so saved credentials are filled in unless the user turned
		// the toggle off.
		button.setChecked(helper.getBoolean("isChecked", true));
		if (button.isChecked()) {
			editUName.setText(helper.getString("username", null));
			editPwd.setText(helper.getString("password", null));
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		helper.putBoolean("isChecked", button.isChecked());
		super.onStop();
	}

	/**
	 * Offers only an OK button, which runs LogoutTask with the current username, password and
	 * IMEI.
	 */
	public void showLogoutDialog(Context context, int msgId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(R.string.app_name);
		builder.setMessage(msgId);
		builder.setPositiveButton(R.string.text_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new LogoutTask(LoginActivity.this).execute(username,
								password, MyApp.getInstance().getImei());
					}
				}).show();
	}
}
