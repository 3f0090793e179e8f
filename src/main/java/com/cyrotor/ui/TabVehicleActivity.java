/*
 * Lists each cached vehicle as its alias followed by its id in parentheses, for example "Truck
 * (42)". The list is built once in onCreate from MyApp.cache, so later cache changes do not appear
 * until the activity is created again.
 */
package com.cyrotor.ui;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.cyrotor.MyApp;
import com.cyrotor.entity.Vehicle;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's vehicles
 */
public class TabVehicleActivity extends ListActivity {

	public static TabVehicleActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		List<String> items = new ArrayList<String>();
		@SuppressWarnings("unchecked")
		List<Vehicle> vehicles = (List<Vehicle>) MyApp.cache.get("vehicles");
		// When no vehicles are cached, the list is shown empty instead of failing.
		if (vehicles != null) {
			for (Vehicle vehicle : vehicles) {
				items.add(vehicle.getDiviceAlias() + " (" + vehicle.getDiviceId() + ")");
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
	}
}
