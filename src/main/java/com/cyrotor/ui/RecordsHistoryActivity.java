/*
 * Draws on a Google map the track held in MyApp.historyRecords, and switches the map type on
 * request, both driven by broadcasts. A broadcast with the history action clears the map and
 * redraws one marker per record plus a polyline through them. Any other action the filter lets in
 * sets the map type from its mapmode extra. The receiver is registered in onCreate and
 * unregistered in onDestroy, so broadcasts change the map only while the activity lives.
 */
package com.cyrotor.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.cyrotor.MyApp;
import com.cyrotor.R;
import com.cyrotor.model.HistoryRecord;

/**
 * History track: the records QueryActivity got, drawn on the map
 */
public class RecordsHistoryActivity extends FragmentActivity {

	/**
	 * Indexed by the mapmode extra, which defaults to 0 when absent: 0 normal, 1 satellite, 2
	 * hybrid.
	 */
	private static final int[] MAP_TYPES = { GoogleMap.MAP_TYPE_NORMAL,
			GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_HYBRID };

	private GoogleMap map;
	private HistoryReceiver receiver = new HistoryReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_records_history);
		map = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("history.data.action.broadcast");
		intentFilter.addAction("map.mode.action.broadcast");
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void showHistory() {
		// Clearing first makes each history broadcast replace the previous markers and line
		// instead of stacking them; an empty list still leaves the map cleared.
		map.clear();
		if (MyApp.historyRecords.size() == 0) {
			Toast.makeText(this, getString(R.string.no_history_record),
					Toast.LENGTH_LONG).show();
			return;
		}
		PolylineOptions polyOptions = new PolylineOptions();
		// Ends as the last record's position, which the camera centres on at zoom 13; the early
		// return for an empty list keeps it non-null there.
		LatLng latLng = null;
		for (HistoryRecord record : MyApp.historyRecords) {
			latLng = new LatLng(record.getLatitude(), record.getLongitude());
			map.addMarker(new MarkerOptions().position(latLng)
					.title(record.getVehicleAlias())
					.snippet(record.getGpsDatetime() + " " + record.getEventEnglish()
							+ " " + record.getSpeed()));
			// Points join in list order, so the line runs through the records in the order they
			// are stored.
			polyOptions.add(latLng);
		}
		map.addPolyline(polyOptions);
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
	}

	private class HistoryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("history.data.action.broadcast")) {
				showHistory();
			} else {
				map.setMapType(MAP_TYPES[intent.getIntExtra("mapmode", 0)]);
			}
		}
	}
}
