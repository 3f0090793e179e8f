/*
 * Lists the files from FileUtils.getFiles by name. Tapping a file opens HistoryInfoActivity with
 * that File and the index of the cached vehicle whose alias equals the file name. The list is
 * rebuilt on every resume.
 */
package com.cyrotor.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyrotor.MyApp;
import com.cyrotor.entity.Vehicle;
import com.cyrotor.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The saved report files, one for each vehicle
 */
public class TabHistoryActivity extends ListActivity {

	public static TabHistoryActivity instance;

	private List<File> files;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt in onResume so files added while the tab was hidden appear on return.
		// onListItemClick indexes this same list by the tapped position, which keeps the two in
		// step.
		files = FileUtils.getFiles(this);
		List<String> names = new ArrayList<String>();
		for (File file : files) {
			names.add(file.getName());
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File file = files.get(position);
		// Stays 0 when nothing matches or when the cache holds no vehicles, so an unmatched file
		// opens with position 0.
		int index = 0;
		@SuppressWarnings("unchecked")
		List<Vehicle> vehicles = (List<Vehicle>) MyApp.cache.get("vehicles");
		// The loop has no break, so if two vehicles share the alias, the later index wins; with
		// aliases A, B, A and file A, index becomes 2.
		for (int i = 0; vehicles != null && i < vehicles.size(); i++) {
			if (vehicles.get(i).getDiviceAlias().equals(file.getName())) {
				index = i;
			}
		}
		Intent intent = new Intent(this, HistoryInfoActivity.class);
		intent.putExtra("file", file);
		intent.putExtra("position", index);
		startActivity(intent);
	}
}
