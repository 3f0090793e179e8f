/*
 * Shows the details of one trip chosen on the start/stop screen: start and stop time and address,
 * plus mileage and fuel figures. The index comes from the startStopInfoIndex extra, defaulting to
 * 0. It is looked up in the shared start, stop and fuel-statistics lists, each only when the index
 * is within that list's bounds. Views with no data keep the text their layout gives them.
 */
package com.cyrotor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyrotor.MyApp;
import com.cyrotor.R;
import com.cyrotor.model.FuelStats;
import com.cyrotor.model.StartStopRecord;
import com.cyrotor.entity.Vehicle;

import java.util.List;

public class StartStopDetail extends Activity {
	private TextView vehicleNoView;
	private TextView startTimeView;
	private TextView startAddressView;
	private TextView stopTimeView;
	private TextView stopAddressView;
	private TextView odMeterView;
	private TextView fuelConView;
	private TextView averFuelView;

	/**
	 * Stays null when the index is past the end of the matching list; onCreate fills views only
	 * from non-null values.
	 */
	private StartStopRecord start;
	private StartStopRecord stop;
	private FuelStats fuel;
	private void initViews() {
		vehicleNoView = (TextView) findViewById(R.id.vehicle_no);
		startTimeView = (TextView) findViewById(R.id.start_time_detail);
		startAddressView = (TextView) findViewById(R.id.start_address);
		stopTimeView = (TextView) findViewById(R.id.stop_time_detail);
		stopAddressView = (TextView) findViewById(R.id.stop_address);
		odMeterView = (TextView) findViewById(R.id.od_meter);
		fuelConView = (TextView) findViewById(R.id.fuel_con);
		averFuelView = (TextView) findViewById(R.id.averfuel);
	}
	
	/**
	 * The alias comes from the vehicle matching drivingTotal's device ID, not from the selected
	 * record, and is empty when no vehicle matches.
	 */
	private String getVehicleAlias() {
		String vehicleNo = "";
		List<Vehicle> vehicles = (List<Vehicle>) MyApp.cache.get("vehicles");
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startstop_detail);
		initViews();

		findViewById(R.id.startstop_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Intent intent = getIntent();
		int index = intent.getIntExtra("startStopInfoIndex", 0);
		
		// Bounds check: index 2 with only two start records leaves start null.
		if (MyApp.startRecords.size() > index) {
			start = MyApp.startRecords.get(index);
		}
		if (MyApp.stopRecords.size() > index) {
			stop = MyApp.stopRecords.get(index);
		}
		if (MyApp.fuelStats.size() > 0
				&& MyApp.fuelStats.size() > index) {
			fuel = MyApp.fuelStats
					.get(index);
		}
		// Times and addresses are shown only when both ends of the trip are present, so an
		// unpaired record shows neither.
		if(start != null && stop != null){
			vehicleNoView.setText(getVehicleAlias());
			startTimeView.setText(start.getTime());
			startAddressView.setText(start.getAddress());
			stopTimeView.setText(stop.getTime());
			stopAddressView.setText(stop.getAddress());
		}
		if(fuel != null){
			// Values are shown with two decimals and a unit: a mileage of 12.5 shows as 12.50 Km.
			odMeterView.setText(String.format("%.2f Km", fuel.getMileage()));
			fuelConView.setText(String.format("%.2f L", fuel.getFuelConsumption()));
			averFuelView.setText(String.format("%.2f L/100Km", fuel.getAverageFuel()));
		}
	}
}
