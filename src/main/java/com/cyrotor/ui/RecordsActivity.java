/*
 * Hosts three record screens (start/stop, maintenance, history) as tabs in a TabHost, switched
 * from a RadioGroup bar instead of the tab indicators. Checking a radio button selects the tab at
 * the same child index. Each tab change updates the top title and shows the map-mode button only
 * on the history tab. The query button opens QueryActivity. The map-mode button opens a
 * single-choice dialog, and a confirmed choice is broadcast under the map.mode.action.broadcast
 * action.
 */
package com.cyrotor.ui;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.cyrotor.R;

/**
 * 行车记录
 * 
 */
public class RecordsActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener {
	private TabHost tabHost;
	private RadioGroup tabGroup;
	/**
	 * Index of the radio button last checked, written in onCheckedChanged; static, so it is shared
	 * by every instance and readable from other classes.
	 */
	public static int selectedTab;
	private Button queryButton;
	private Button mapModeButton;
	/**
	 * Chosen map mode as an index into the dialog's options, in the order standard, satellite,
	 * hybrid; starts at 0.
	 */
	private int mapMode = 0;
	private TextView titleView;

	// 设置tab_bar
	private void setupTabs() {
		tabHost = getTabHost();
		// 初始化顶部栏
		queryButton = (Button) findViewById(R.id.records_top_query);
		mapModeButton = (Button) findViewById(R.id.records_map_mode);
		titleView = (TextView) findViewById(R.id.records_top_title);
		tabGroup = (RadioGroup) findViewById(R.id.records_group);

		// add tabs
		TabHost.TabSpec spec0 = tabHost.newTabSpec("tab-start");
		// Tabs are added in the order start, maintenance, history, and onCheckedChanged depends on
		// this order matching the order of the RadioGroup's children.
		spec0.setIndicator("Tab0").setContent(
				new Intent(this, RecordsStartStopActivity.class));
		tabHost.addTab(spec0);

		TabHost.TabSpec spec1 = tabHost.newTabSpec("tab-maintenance");
		spec1.setIndicator("Tab1").setContent(
				new Intent(this, RecordsMaintenanceActivity.class));
		tabHost.addTab(spec1);

		TabHost.TabSpec spec2 = tabHost.newTabSpec("tab-history");
		spec2.setIndicator("Tab2").setContent(
				new Intent(this, RecordsHistoryActivity.class));
		tabHost.addTab(spec2);

		// The tab-change listener is attached only after this call, so it does not fire for the
		// first tab; that is why the title is set directly on the next line.
		tabHost.setCurrentTab(0);
		titleView.setText(this.getString(R.string.text_top_records_start_stop2));
		tabGroup.setOnCheckedChangeListener(this);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// 如果当前点击的是第一个按钮
				if (tabId.equals("tab-start")) {
					mapModeButton.setVisibility(View.INVISIBLE);
					titleView
							.setText(RecordsActivity.this
									.getString(R.string.text_top_records_start_stop2));
				}
				// 如果点击是第二个按钮
				else if (tabId.equals("tab-maintenance")) {
					mapModeButton.setVisibility(View.INVISIBLE);
					titleView
							.setText(RecordsActivity.this
									.getString(R.string.text_top_records_maintenance2));
				}
				// 如果点击第三个按钮
				else if (tabId.equals("tab-history")) {
					// Only the history tab shows the map-mode button; the other two tabs hide it.
					mapModeButton.setVisibility(View.VISIBLE);
					titleView
							.setText(RecordsActivity.this
									.getString(R.string.text_top_records_history2));
				}
			}
		});
		// 添加监听
		queryButton.setOnClickListener(new ButtonClickListener());
		// Both buttons share one listener class, which dispatches on the clicked view's ID.
		mapModeButton.setOnClickListener(new ButtonClickListener());
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Each radio child is visited; the one whose ID equals checkedId gives its position as the
		// tab index, so checking the third button selects tab 2 (history), and every other button
		// is explicitly unchecked.
		for (int i = 0; i < tabGroup.getChildCount(); i++) {

			boolean isCurrentTab = false;

			if (checkedId == tabGroup.getChildAt(i).getId()) {
				isCurrentTab = true;
				selectedTab = i;
				tabHost.setCurrentTab(i);
			}

			((RadioButton) tabGroup.getChildAt(i)).setChecked(isCurrentTab);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_records);
		setupTabs();
	}

	class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.records_top_query:
				MainActivity.isIntent =true;
				Intent intent = new Intent(getApplicationContext(),
						QueryActivity.class);
				startActivity(intent);
				break;
			case R.id.records_map_mode:
				showMapModeDialog();
				break;
			default:
				break;
			}
		}

		/**
		 * Opens with the current mapMode preselected. Picking an item writes mapMode at once, OK
		 * broadcasts it, and Cancel restores the value captured before the dialog opened, so a
		 * cancelled pick leaves the mode unchanged.
		 */
		private void showMapModeDialog() {
			String[] mapModes = new String[3];
			mapModes[0] = getString(R.string.text_map_standard);
			mapModes[1] = getString(R.string.text_map_statellite);
			mapModes[2] = getString(R.string.text_map_hybird);
			// Snapshot of the mode before the dialog opens, which the Cancel button rolls back to.
			final int shownMode = mapMode;
			new AlertDialog.Builder(RecordsActivity.this)
					.setTitle(getString(R.string.text_tab_map_mode_settings))
					.setIcon(null)
					.setPositiveButton(getString(R.string.text_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent();
									intent.setAction("map.mode.action.broadcast");
									// The mode is sent as an int extra under the key mapmode;
									// choosing the satellite option, for example, broadcasts 1.
									intent.putExtra("mapmode", mapMode);
									sendBroadcast(intent);
								}
							})
					.setSingleChoiceItems(mapModes, mapMode,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mapMode = which;

								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									mapMode = shownMode;
								}
							}).create().show();
		}
	}
}
