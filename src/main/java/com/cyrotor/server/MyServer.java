/*
 * Keeps the shared socket connection alive from a service. onCreate builds the keepalive frame
 * from the stored username and password and registers a heartbeat listener that resets a
 * missed-beat counter. onStartCommand starts a CheckThread, and onDestroy closes the connection.
 * While the cache flag "isRun" is true, the thread writes the frame every ten seconds and counts
 * each write. Once the counter passes two without a reset, it closes and reopens the connection.
 */
package com.cyrotor.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.cyrotor.MyApp;
import com.cyrotor.listener.HeartBeatListener;
import com.cyrotor.utils.SharedPreferencesHelper;
import com.cyrotor.utils.SocketResult;
import com.cyrotor.utils.SocketUtils;

import java.io.IOException;

public class MyServer extends Service {

	private SocketResult result = new SocketResult();
	private CheckThread thread;
	private String content;
	/**
	 * The heartbeat callback writes this and CheckThread reads and increments it. It is volatile
	 * so that each side sees the other's writes.
	 */
	private volatile int count = 0;
	private SharedPreferencesHelper helper;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		helper = SharedPreferencesHelper.getInstance(this);
		content = "&&" + helper.getString("username", null) + ";"
				+ helper.getString("password", null) + ";;513;;\r\n";
		result.setHeartBeatListener(new HeartBeatListener() {

			@Override
			public void checkHeart() {
				count = 0;
				Log.d(MyApp.DEBUG_TAG, "heart beat");
			}
		});
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command creates another thread. A thread exits only when "isRun" is missing
		// from MyApp.cache or is false.
		thread = new CheckThread();
		thread.start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Log.d("Server Exit", "Close");
		try {
			SocketUtils.getInstance().closeConnection();
		} catch (IOException e) {
		}
		super.onDestroy();
	}

	class CheckThread extends Thread {
		@Override
		public void run() {
			while (MyApp.cache.containsKey("isRun") && (Boolean) MyApp.cache.get("isRun")) {
				// Example: three writes in a row with no heartbeat reset raise count to 3. That
				// triggers a reconnect before the next write.
				if (count > 2) {
					try {
						SocketUtils.getInstance().closeConnection();
						SocketUtils.getInstance().getConnection();
						Log.d(MyApp.DEBUG_TAG, "Socket reconnection");
						count = 0;
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				try {
					SocketUtils.getInstance().write(content);
					Log.d("Keepalive", "send keep alive");
					Thread.sleep(10000);
					count++; // a heartbeat without its answer, unless checkHeart reset it meanwhile
					continue;
				} catch (IOException e2) {
					e2.printStackTrace();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// This is reached only when the write or the sleep threw. The failure also counts
				// toward a reconnect, with a shorter five-second wait before retrying.
				try {
					count++;
					Log.d("count", count + "");
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}
}
