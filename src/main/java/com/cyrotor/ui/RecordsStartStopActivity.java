/*
 * Shows one vehicle's driving records in two lists: the top list pairs start and stop times by
 * index, and the middle list shows one summary row built from MyApp.drivingTotal. refresh rebuilds
 * both lists, once at creation and again whenever a startandstop.data.action.broadcast event
 * reaches the receiver. The receiver forwards each event as message 1 to a main-thread handler.
 * The vehicle's display name is looked up in the cached vehicle list by drivingTotal's device ID.
 * Tapping a top row opens StartStopDetail with the row position, which that screen uses as an
 * index into the start, stop and fuel lists.
 */
package com.cyrotor.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotor.MyApp;
import com.cyrotor.R;
import com.cyrotor.model.StartStopItem;
import com.cyrotor.model.StartStopRecord;
import com.cyrotor.entity.Vehicle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordsStartStopActivity extends Activity {
	/**
	 * Static and read by other screens; RecordsMaintenanceActivity uses it in its title.
	 */
	public static String deviceId;
	private TextView topTitle;
	private TextView midTitle;
	private ListView topList;
	private ListView midList;
	private List<StartStopItem> startStopItems;
	private List<Map<String, Object>> totalItems;
	private List<Vehicle> vehicles;
	private StartStopReceiver receiver = new StartStopReceiver();

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// An empty drivingTotal device ID counts as no summary data, so the toast appears only
			// when both record lists and the summary are all empty.
			if (msg.what == 1) {
				if (MyApp.startRecords.size() == 0 && MyApp.stopRecords.size() == 0
						&& MyApp.drivingTotal.getDeviceId().equals("")) {
					Toast.makeText(RecordsStartStopActivity.this,
							getString(R.string.no_startstop_record),
							Toast.LENGTH_LONG).show();
				}
				refresh();
			}
		}
	};

	/**
	 * Returns the alias of the first cached vehicle whose device ID equals drivingTotal's, or an
	 * empty string when the cache holds no vehicles or none match.
	 */
	private String getVehicleAlias() {
		String vehicleNo = "";
		// As a side effect, the looked-up list is also stored in the vehicles field.
		vehicles = (List<Vehicle>) MyApp.cache.get("vehicles");
		if (vehicles == null || vehicles.size() <= 0) {
			return vehicleNo;
		}
		for (int i = 0; i < vehicles.size(); i++) {
			if (vehicles.get(i).getDiviceId().equals(MyApp.drivingTotal.getDeviceId())) {
				vehicleNo = vehicles.get(i).getDiviceAlias();
				break;
			}
		}
		return vehicleNo;
	}

	private class StartStopAdapter extends ArrayAdapter<StartStopItem> {
		private List<StartStopItem> items;

		public StartStopAdapter(Context context,
				int textViewResourceId, List<StartStopItem> startStopItems) {
			super(context, textViewResourceId, startStopItems);
			this.items = startStopItems;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A row is inflated only when no recycled view is supplied.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.startstoplist_layout, null);
			}
			StartStopItem item = items.get(position);
			if (item != null) {
				TextView startTime = (TextView) v.findViewById(R.id.start_time);
				TextView endTime = (TextView) v.findViewById(R.id.end_time);
				startTime.setText(item.getStartTime());
				endTime.setText(item.getStopTime());
			}
			return v;
		}
	}

	private void initViews() {
		topTitle = (TextView) findViewById(R.id.startstop_top_title);
		midTitle = (TextView) findViewById(R.id.startstop_mid_title);
		topList = (ListView) findViewById(R.id.startstop_top_list);
		midList = (ListView) findViewById(R.id.startstop_mid_list);
		topList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MainActivity.isIntent =true;
				// Both lists are read at the same position because top row i was built from the
				// i-th start record and the i-th stop record.
				StartStopRecord start = MyApp.startRecords.get(position);
				StartStopRecord stop = MyApp.stopRecords.get(position);
				if (start == null || stop == null) {
					return;
				}
				Intent intent = new Intent(RecordsStartStopActivity.this,
						StartStopDetail.class);
				intent.putExtra("startStopInfoIndex", position);
				startActivity(intent);
			}
		});
		refresh();
	}

	protected void refresh() {
		if (MyApp.startRecords.size() == 0) {
			topTitle.setText("");
		} else {
			// The title is the vehicle alias, an apostrophe, then a localized label.
			topTitle.setText(getVehicleAlias() + "'"
					+ getString(R.string.person_fornt));
		}

		if (MyApp.drivingTotal.getDeviceId().equals("")) {
			midTitle.setText("");
		} else {
			midTitle.setText(getVehicleAlias() + "'"
					+ getString(R.string.person_total));
		}

		startStopItems = new ArrayList<StartStopItem>();
		totalItems = new ArrayList<Map<String, Object>>();
		List<StartStopRecord> shorterRecords;
		// Rows are paired only up to the length of the shorter list: 3 start records and 2 stop
		// records give 2 rows, and the third start record is not shown.
		if (MyApp.startRecords.size() <= MyApp.stopRecords.size()) {
			shorterRecords = MyApp.startRecords;
		} else {
			shorterRecords = MyApp.stopRecords;
		}
		for (int index = 0; index < shorterRecords.size(); index++) {
			StartStopItem item = new StartStopItem();
			StartStopRecord startRecord = MyApp.startRecords.get(index);
			StartStopRecord stopRecord = MyApp.stopRecords.get(index);
			item.setStartTime(startRecord.getTime());
			item.setStopTime(stopRecord.getTime());
			startStopItems.add(item);
		}
		if (startStopItems != null && startStopItems.size() >= 0) {
			// A new adapter is set on every refresh, so the list shows the newly built items.
			topList.setAdapter(new StartStopAdapter(
					RecordsStartStopActivity.this, 0, startStopItems));
		}
		// At most one summary map is added, so the middle list has one row or none.
		if (!MyApp.drivingTotal.getDeviceId().equals("")) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("vehicleNo", getVehicleAlias());
			map.put("overSpeed", MyApp.drivingTotal.getOverSpeed());
			map.put("increaseSpeed", MyApp.drivingTotal.getIncreaseSpeed());
			map.put("hashTurn", MyApp.drivingTotal.getHashTurn());
			// Splits a total in seconds into days, hours, minutes and seconds: 90061 seconds gives
			// 1, 1, 1, 1 and formats as 01 01:01:01.
			int rpmDay = (MyApp.drivingTotal.getRpmSeconds() / 86400);
			int rpmHour = (MyApp.drivingTotal.getRpmSeconds() % 86400) / 3600;
			int rpmMinute = (MyApp.drivingTotal.getRpmSeconds() % 86400 % 3600) / 60;
			int rpmSecond = (MyApp.drivingTotal.getRpmSeconds() % 86400 % 3600 % 60);
			String rpm = String.format("%02d %02d:%02d:%02d", rpmDay, rpmHour,
					rpmMinute, rpmSecond);
			map.put("rpm", rpm);
			map.put("hashBrake", MyApp.drivingTotal.getHashBrake());
			// Minute totals are split using 1440 minutes per day and 60 per hour: 1501 idle
			// minutes gives 1 day, 1 hour, 1 minute.
			int idleDay = (MyApp.drivingTotal.getIdleMinutes() / 1440);
			int idleHour = (MyApp.drivingTotal.getIdleMinutes() % 1440) / 60;
			int idleMinute = (MyApp.drivingTotal.getIdleMinutes() % 1440) % 60;
			int idleSecond = (MyApp.drivingTotal.getIdleMinutes() % 1440 % 60) / 60;
			String idleTime = String.format("%02d %02d:%02d:%02d", idleDay,
					idleHour, idleMinute, idleSecond);
			map.put("idleTime", idleTime);
			// Run minutes are split the same way as idle minutes.
			int runDay = (MyApp.drivingTotal.getRunMinutes() / 1440);
			int runHour = (MyApp.drivingTotal.getRunMinutes() % 1440) / 60;
			int runMinute = (MyApp.drivingTotal.getRunMinutes() % 1440) % 60;
			int runSecond = (MyApp.drivingTotal.getRunMinutes() % 1440 % 60) / 60;
			String runTime = String.format("%02d %02d:%02d:%02d", runDay,
					runHour, runMinute, runSecond);
			map.put("runTime", runTime);
			totalItems.add(map);
		}
		// 设置适配器
		SimpleAdapter adapter = new SimpleAdapter(
						RecordsStartStopActivity.this,
						totalItems,
						R.layout.start_stop_total,
						new String[] { "vehicleNo", "overSpeed",
								"increaseSpeed", "hashTurn", "rpm",
								"hashBrake", "idleTime", "runTime" },
						new int[] { R.id.total_vehicle_no, R.id.over_speed,
								R.id.increase_speed, R.id.hash_turn, R.id.rpm,
								R.id.hash_brake, R.id.idle_time, R.id.run_time });
		// The key and ID arrays are paired by position, so each map value lands in the view at the
		// same index; when totalItems is empty, the list shows no rows.
		midList.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_records_startstop);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("startandstop.data.action.broadcast");
		// Registered before initViews so that later broadcasts trigger refresh, and unregistered
		// in onDestroy so that handling ends with the activity.
		registerReceiver(receiver, intentFilter);
		initViews();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private class StartStopReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"startandstop.data.action.broadcast")) {
				if (handler != null) {
					handler.sendEmptyMessage(1);
				}
			}
		}
	}
}
