/*
 * Lists the maintenance records held in the shared MyApp.maintenanceRecords, showing each record's
 * date and name. A receiver registered for the activity's lifetime passes each
 * maintenance.data.action.broadcast event to a handler as message 2. The handler shows a toast
 * when the list is empty and rebuilds the adapter. Tapping a row opens MaintenanceDetail with the
 * row position as the record index.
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
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotor.MyApp;
import com.cyrotor.R;
import com.cyrotor.model.MaintenanceRecord;

import java.util.List;

public class RecordsMaintenanceActivity extends Activity {

	private TextView titleView;
	private ListView maintenanceList;
	private MaintenanceReceiver receiver = new MaintenanceReceiver();

	/**
	 * Created on the main thread, so handleMessage runs there and refresh can update views even
	 * though the trigger comes from the receiver.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				if (MyApp.maintenanceRecords.size() == 0) {
					Toast.makeText(RecordsMaintenanceActivity.this,
							getString(R.string.no_maintenance_record),
							Toast.LENGTH_LONG).show();
				}
				refresh();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Clears the title when there are no records; otherwise it shows the static deviceId of
	 * RecordsStartStopActivity, an apostrophe and a localized label, then wraps the shared list in
	 * a new adapter.
	 */
	private void refresh() {
		if (MyApp.maintenanceRecords.size() == 0) {
			titleView.setText("");
		} else {
			titleView.setText(RecordsStartStopActivity.deviceId + "'"
					+ getString(R.string.person_maintenance));
		}
		if (MyApp.maintenanceRecords == null || MyApp.maintenanceRecords.size() < 0) {
			return;
		}
		// The adapter receives the shared list itself, so a row position equals the index in
		// MyApp.maintenanceRecords, which the click handler depends on.
		maintenanceList.setAdapter(new MaintenanceAdapter(
				RecordsMaintenanceActivity.this, 0, MyApp.maintenanceRecords));
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.startstop_list_title);
		maintenanceList = (ListView) findViewById(R.id.startstop_list);
		maintenanceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 进入详情界面
				MainActivity.isIntent =true;
				MaintenanceRecord r = MyApp.maintenanceRecords.get(position);
				if (r == null) {
					return;
				}
				Intent intent = new Intent(RecordsMaintenanceActivity.this,
						MaintenanceDetail.class);
				// Only the position is passed, so the detail screen gets an index into the shared
				// list rather than the record.
				intent.putExtra("maintenanceIndex", position);
				startActivity(intent);
			}
		});
		// Fills the list at creation from records already present, before any broadcast arrives.
		refresh();
	}

	private class MaintenanceAdapter extends ArrayAdapter<MaintenanceRecord> {
		private List<MaintenanceRecord> records;

		public MaintenanceAdapter(Context context,
				int textViewResourceId,
				List<MaintenanceRecord> maintenanceRecords) {
			// The resource ID passed here (0 from refresh) is never used for inflation, because
			// getView is overridden.
			super(context, textViewResourceId, maintenanceRecords);
			this.records = maintenanceRecords;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A row is inflated only when the list offers no recycled view; recycled rows are
			// rebound below.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.maintenance_list, null);
			}
			MaintenanceRecord record = records.get(position);
			if (record != null) {
				TextView timeView = (TextView) v.findViewById(R.id.m_date);
				TextView nameView = (TextView) v.findViewById(R.id.m_name);
				timeView.setText(record.getDate());
				nameView.setText(record.getName());
			}
			return v;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_records_maintenance);
		// 注册并接收广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("maintenance.data.action.broadcast");
		// Registered before initViews and unregistered in onDestroy, so broadcasts are handled for
		// as long as the activity exists.
		registerReceiver(receiver, intentFilter);
		initViews();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private class MaintenanceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"maintenance.data.action.broadcast")) {
				if (handler != null) {
					handler.sendEmptyMessage(2);
				}
			}
		}
	}
}
