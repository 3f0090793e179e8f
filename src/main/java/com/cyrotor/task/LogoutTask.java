package com.cyrotor.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.cyrotor.ui.LoginActivity;
import com.cyrotor.utils.SocketUtils;

import java.io.IOException;

/**
 * Tells the server that the session ends, closes the connection and goes back to the login screen.
 * execute(username, password, imei)
 */
public class LogoutTask extends AsyncTask<String, Void, Void> {

	private Activity activity;

	public LogoutTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(String... params) {
		try {
			SocketUtils.getInstance().write("&&" + params[0] + ";" + params[1] + ";" + params[2] + ";504;;\r\n");
			SocketUtils.getInstance().closeConnection();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.startActivity(new Intent(activity, LoginActivity.class));
		activity.finish();
	}
}
