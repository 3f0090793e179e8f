/*
 * Lists the entries of a stored history file and lets the user play back the selected entries in
 * MapActivity. The file and a position arrive as intent extras. The file is read by name through
 * FileUtils and parsed by HistoryDetailProvider. The static isRunBack flag decides whether leaving
 * the screen posts a background notification. Playback clears the flag so that opening the map
 * posts none, and onResume sets it again.
 */
package com.cyrotor.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.cyrotor.MyApp;
import com.cyrotor.R;
import com.cyrotor.adapter.HistoryDetailAdapter;
import com.cyrotor.entity.HistoryDetail;
import com.cyrotor.provide.HistoryDetailProvider;
import com.cyrotor.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HistoryInfoActivity extends Activity implements View.OnClickListener {

	private List<HistoryDetail> data = new ArrayList<HistoryDetail>();
	private ListView listView;
	private HistoryDetailAdapter adapter;
	private File file;
	private Button btnPlayback;
	private int position;
	/**
	 * Static, so every instance shares one value. When it is true, the user leaving the screen
	 * leads to the home-screen jump and notification.
	 */
	public static boolean isRunBack = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_info);
		initView();
	}

	private void initView() {

		findViewById(R.id.button_back).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		btnPlayback = (Button) findViewById(R.id.button_play);
		// Both extras are read here. "position" defaults to 0 and is passed unchanged to
		// MapActivity.
		file = (File) getIntent().getExtras().get("file");
		position = getIntent().getExtras().getInt("position", 0);
		String historyInfo = FileUtils.readFromSDCard(this, file.getName());
		data = new HistoryDetailProvider().getHistoryDetailList(historyInfo);
		adapter = new HistoryDetailAdapter(this, data);
		listView.setAdapter(adapter);
		btnPlayback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_play:
			// The flag is cleared before the empty check, so it stays false even when nothing is
			// selected, until the next onResume.
			isRunBack = false;
			ArrayList<HistoryDetail> details = ((HistoryDetailAdapter) listView
					.getAdapter()).getSelectData();
			// With no selected rows, the play button does nothing.
			if(details.size() == 0){
				break;
			}
			Intent intent = new Intent(this, MapActivity.class);
			intent.putExtra("details", details);
			intent.putExtra("position", position);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		isRunBack = true;
		super.onResume();
	}

	@Override
	protected void onUserLeaveHint() {
		if (isRunBack) {
			notification(getString(R.string.msg_running_in_back));
		}
		super.onUserLeaveHint();
	}

	/**
	 * Sends the user to the home screen, then posts a notification that cancels itself when
	 * tapped. The tap reopens this activity with CLEAR_TOP and SINGLE_TOP, so an existing instance
	 * in the task is reused. Id 0 makes a later notification replace an earlier one. Finally it
	 * sets "runBack" in MyApp.cache.
	 */
	public void notification(String content) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
		Intent intent = new Intent(this, HistoryInfoActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, 0);
		notification.icon = R.drawable.icon;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.tickerText = content;
		notification.setLatestEventInfo(this, getString(R.string.app_name), "",
				pendingIntent);
		nm.notify(0, notification);
		MyApp.cache.put("runBack", true);
	}
}
