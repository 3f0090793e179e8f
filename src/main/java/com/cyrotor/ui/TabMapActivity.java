/*
 * Shows the newest position of each tracked vehicle on a Google Map and recenters the map when new
 * position reports arrive over the socket. onCreate sets up the map controls and registers a
 * ReceiveListener. That listener parses each reported line into a HistoryDetail and posts it to
 * the handler after a delay. The handler redraws every marker through showMap, then zooms in on
 * the reported point. showMap rebuilds the markers from the stored files, records the
 * southwest/northeast box that refresh centers on, and colors each marker by its vehicle's index
 * in the cached vehicle list. getEventTitle turns a hex command frame into a readable event label.
 */
package com.cyrotor.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cyrotor.MyApp;
import com.cyrotor.R;
import com.cyrotor.entity.HistoryDetail;
import com.cyrotor.entity.Vehicle;
import com.cyrotor.listener.ReceiveListener;
import com.cyrotor.provide.HistoryDetailProvider;
import com.cyrotor.utils.CommandUtils;
import com.cyrotor.utils.FileUtils;
import com.cyrotor.utils.NotifyUtils;
import com.cyrotor.utils.SocketResult;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class TabMapActivity extends FragmentActivity implements
		OnClickListener {

	/**
	 * Assigned in onCreate to the most recently created instance of this activity.
	 */
	public static TabMapActivity instance;

	private ImageButton btnRefresh;

	private RadioButton standard;
	private RadioButton satellite;
	private RadioButton hybrid;

	private SocketResult result = new SocketResult();

	/**
	 * Set only when Play services reported SUCCESS in onCreate, and showMap repeats that check
	 * before it touches the map.
	 */
	private GoogleMap map;

	/**
	 * Corners of the box around every marker drawn by the last showMap. showMap resets both to
	 * null and then widens them one marker at a time, and refresh reads them.
	 */
	private LatLng southwest;
	private LatLng northeast;

	/**
	 * Files from FileUtils.getFiles; showMap reads each one and parses it for its last
	 * HistoryDetail.
	 */
	private List<File> files;

	/**
	 * Kept so that onDestroy can unregister the same listener instance it registered.
	 */
	private ReceiveListener receiveListener;

	/**
	 * Ten colour tables with the same eight compass keys. setMarkerIcon picks a table by vehicle
	 * index and looks up the entry by HistoryDetail.getDirection(), so the direction must be one
	 * of these eight strings to find an icon.
	 */
	private static HashMap<String, Integer> blackIcons = new HashMap<String, Integer>();
	static {
		blackIcons.put("E", R.drawable.black_e);
		blackIcons.put("N", R.drawable.black_n);
		blackIcons.put("NE", R.drawable.black_ne);
		blackIcons.put("NW", R.drawable.black_nw);
		blackIcons.put("S", R.drawable.black_s);
		blackIcons.put("SE", R.drawable.black_se);
		blackIcons.put("SW", R.drawable.black_sw);
		blackIcons.put("W", R.drawable.black_w);
	}
	private static HashMap<String, Integer> blueIcons = new HashMap<String, Integer>();
	static {
		blueIcons.put("E", R.drawable.blue_e);
		blueIcons.put("N", R.drawable.blue_n);
		blueIcons.put("NE", R.drawable.blue_ne);
		blueIcons.put("NW", R.drawable.blue_nw);
		blueIcons.put("S", R.drawable.blue_s);
		blueIcons.put("SE", R.drawable.blue_se);
		blueIcons.put("SW", R.drawable.blue_sw);
		blueIcons.put("W", R.drawable.blue_w);
	}
	private static HashMap<String, Integer> brownIcons = new HashMap<String, Integer>();
	static {
		brownIcons.put("E", R.drawable.brown_e);
		brownIcons.put("N", R.drawable.brown_n);
		brownIcons.put("NE", R.drawable.brown_ne);
		brownIcons.put("NW", R.drawable.brown_nw);
		brownIcons.put("S", R.drawable.brown_s);
		brownIcons.put("SE", R.drawable.brown_se);
		brownIcons.put("SW", R.drawable.brown_sw);
		brownIcons.put("W", R.drawable.brown_w);
	}
	private static HashMap<String, Integer> cyanIcons = new HashMap<String, Integer>();
	static {
		cyanIcons.put("E", R.drawable.cyan_e);
		cyanIcons.put("N", R.drawable.cyan_n);
		cyanIcons.put("NE", R.drawable.cyan_ne);
		cyanIcons.put("NW", R.drawable.cyan_nw);
		cyanIcons.put("S", R.drawable.cyan_s);
		cyanIcons.put("SE", R.drawable.cyan_se);
		cyanIcons.put("SW", R.drawable.cyan_sw);
		cyanIcons.put("W", R.drawable.cyan_w);
	}
	private static HashMap<String, Integer> grayIcons = new HashMap<String, Integer>();
	static {
		grayIcons.put("E", R.drawable.gray_e);
		grayIcons.put("N", R.drawable.gray_n);
		grayIcons.put("NE", R.drawable.gray_ne);
		grayIcons.put("NW", R.drawable.gray_nw);
		grayIcons.put("S", R.drawable.gray_s);
		grayIcons.put("SE", R.drawable.gray_se);
		grayIcons.put("SW", R.drawable.gray_sw);
		grayIcons.put("W", R.drawable.gray_w);
	}
	private static HashMap<String, Integer> greenIcons = new HashMap<String, Integer>();
	static {
		greenIcons.put("E", R.drawable.green_e);
		greenIcons.put("N", R.drawable.green_n);
		greenIcons.put("NE", R.drawable.green_ne);
		greenIcons.put("NW", R.drawable.green_nw);
		greenIcons.put("S", R.drawable.green_s);
		greenIcons.put("SE", R.drawable.green_se);
		greenIcons.put("SW", R.drawable.green_sw);
		greenIcons.put("W", R.drawable.green_w);
	}
	private static HashMap<String, Integer> magentaIcons = new HashMap<String, Integer>();
	static {
		magentaIcons.put("E", R.drawable.magenta_e);
		magentaIcons.put("N", R.drawable.magenta_n);
		magentaIcons.put("NE", R.drawable.magenta_ne);
		magentaIcons.put("NW", R.drawable.magenta_nw);
		magentaIcons.put("S", R.drawable.magenta_s);
		magentaIcons.put("SE", R.drawable.magenta_se);
		magentaIcons.put("SW", R.drawable.magenta_sw);
		magentaIcons.put("W", R.drawable.magenta_w);
	}
	private static HashMap<String, Integer> orangeIcons = new HashMap<String, Integer>();
	static {
		orangeIcons.put("E", R.drawable.orange_e);
		orangeIcons.put("N", R.drawable.orange_n);
		orangeIcons.put("NE", R.drawable.orange_ne);
		orangeIcons.put("NW", R.drawable.orange_nw);
		orangeIcons.put("S", R.drawable.orange_s);
		orangeIcons.put("SE", R.drawable.orange_se);
		orangeIcons.put("SW", R.drawable.orange_sw);
		orangeIcons.put("W", R.drawable.orange_w);
	}
	private static HashMap<String, Integer> redIcons = new HashMap<String, Integer>();
	static {
		redIcons.put("E", R.drawable.red_e);
		redIcons.put("N", R.drawable.red_n);
		redIcons.put("NE", R.drawable.red_ne);
		redIcons.put("NW", R.drawable.red_nw);
		redIcons.put("S", R.drawable.red_s);
		redIcons.put("SE", R.drawable.red_se);
		redIcons.put("SW", R.drawable.red_sw);
		redIcons.put("W", R.drawable.red_w);
	}
	/**
	 * Yellow is the tenth table and belongs to vehicle index 9; indexes above that fall back to
	 * black.
	 */
	private static HashMap<String, Integer> yellowIcons = new HashMap<String, Integer>();
	static {
		yellowIcons.put("E", R.drawable.yellow_e);
		yellowIcons.put("N", R.drawable.yellow_n);
		yellowIcons.put("NE", R.drawable.yellow_ne);
		yellowIcons.put("NW", R.drawable.yellow_nw);
		yellowIcons.put("S", R.drawable.yellow_s);
		yellowIcons.put("SE", R.drawable.yellow_se);
		yellowIcons.put("SW", R.drawable.yellow_sw);
		yellowIcons.put("W", R.drawable.yellow_w);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findFragmentById and findViewById can find the map
		// fragment and the buttons.
		setContentView(R.layout.fragment_map);
		instance = this;
		// If Play services is unavailable, none of the listeners are attached and map stays null.
		if (GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(TabMapActivity.this) == ConnectionResult.SUCCESS) {
			// The maps library is initialised here, before the map is fetched and before
			// BitmapDescriptorFactory builds any marker icons in setMarkerIcon.
			MapsInitializer.initialize(TabMapActivity.this);
			map = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();

			btnRefresh = (ImageButton) findViewById(R.id.imageButton_refresh);

			standard = (RadioButton) findViewById(R.id.standard);
			satellite = (RadioButton) findViewById(R.id.statellite);
			hybrid = (RadioButton) findViewById(R.id.hybird);
			standard.setOnClickListener(this);
			satellite.setOnClickListener(this);
			hybrid.setOnClickListener(this);

			UiSettings settings = map.getUiSettings();
			settings.setCompassEnabled(true);
			settings.setZoomControlsEnabled(false);
			settings.setMyLocationButtonEnabled(true);

			btnRefresh.setOnClickListener(this);
			// The listener is registered on the static SocketResult. Each parsed report is sent
			// through handler, which was created with this activity, so the map work runs on the
			// UI thread and not on the socket's calling thread.
			SocketResult.addReceiveListener(receiveListener = new ReceiveListener() {
				@Override
				public void receive(String content) {
					// One delivery can carry several CRLF-separated lines, and each line is parsed
					// on its own.
					String[] strs = content.split("\r\n");
					for (String str : strs) {
						// Lines starting with "%%" or "&&" are not position records and are
						// skipped.
						if (str.startsWith("%%") || str.startsWith("&&")) {
							continue;
						}

						HistoryDetail history = null;
						// Lines prefixed with "$EA;" carry eight values in fields 1 to 8. Other
						// lines carry seven values in fields 0 to 6, and null is passed as the
						// eighth. A line with too few fields, e.g. "a;b;c", throws on strr[3]; the
						// exception is swallowed, history stays null, and the line is dropped.
						if (str.startsWith("$EA;")) {
							String[] strr = str.split(";");
							try {
								history = new HistoryDetail(strr[1], strr[2],
										strr[3], strr[4], strr[5], strr[6],
										strr[7], strr[8]);
							} catch (Exception e1) {
							}

						} else {
							String[] strr = str.split(";");
							try {
								history = new HistoryDetail(strr[0], strr[1],
										strr[2], strr[3], strr[4], strr[5],
										strr[6], null);
							} catch (Exception e1) {
							}
						}
						if (history != null) {
							// Each valid record is posted as message 1 with a 2000 ms delay, so a
							// burst of lines produces one redraw per line.
							handler.sendMessageDelayed(
									handler.obtainMessage(1, history), 2000);
						}
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.standard:
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			break;
		case R.id.statellite:
			map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			break;
		case R.id.hybird:
			map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			break;
		case R.id.imageButton_refresh:
			// Any exception from refresh is printed and otherwise ignored, so a tap on the button
			// never crashes the activity.
			try {
				refresh();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Centers the camera on the middle of the marker box at zoom 13. It does nothing until showMap
	 * has stored both corners. Example: southwest (10,20) and northeast (12,26) give a center of
	 * (11,23).
	 */
	public void refresh() throws Exception {
		if (southwest != null && northeast != null && map != null) {
			// Equal latitudes or equal longitudes mean a box with no height or width, for example
			// a single marker, so the camera is left where showMap put it.
			if (northeast.latitude == southwest.latitude
					|| northeast.longitude == southwest.longitude) {
				return;
			}
			// The corners are put into min/max order because LatLngBounds requires the southwest
			// latitude to be no greater than the northeast latitude. Boxes built by showMap are
			// already ordered, so these branches keep their values.
			double maxLat = 0, minLat = 0, maxLng = 0, minLng = 0;
			if (northeast.latitude > southwest.latitude) {
				maxLat = northeast.latitude;
				minLat = southwest.latitude;
			} else {
				maxLat = southwest.latitude;
				minLat = northeast.latitude;
			}
			if (northeast.longitude > southwest.longitude) {
				maxLng = northeast.longitude;
				minLng = southwest.longitude;
			} else {
				maxLng = southwest.longitude;
				minLng = northeast.longitude;
			}

			LatLngBounds bounds = new LatLngBounds(new LatLng(minLat, minLng),
					new LatLng(maxLat, maxLng));
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(
					bounds.getCenter(), 13));
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 carries the HistoryDetail posted by the socket listener.
			case 1:
				// 根据地址绘制标志位置以及标志地址
				HistoryDetail historyDetail = (HistoryDetail) msg.obj;
				// Redrawing from the files first clears the map and rebuilds every marker. The
				// zoom-19 move on the reported point then overrides the zoom-13 move made inside
				// showMap.
				showMap();
				LatLng position = new LatLng(historyDetail.getLatitude(),
						historyDetail.getLongitude());
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 19));
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onResume() {
		// Markers are rebuilt on every resume, so changes to the files made while the activity was
		// in the background appear on return.
		showMap();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops SocketResult from delivering reports to this activity after it is
		// destroyed.
		SocketResult.removeReceiveListener(receiveListener);
		super.onDestroy();
	}

	public void showMap() {
		if (GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(TabMapActivity.this) != ConnectionResult.SUCCESS) {
			return;
		}
		// Old markers and the old bounds are dropped, so a vehicle whose file no longer parses
		// does not leave a stale marker or widen the box.
		map.clear();
		southwest = northeast = null;
		files = FileUtils.getFiles(this);
		// With no files, the map is left empty and the bounds stay null, so refresh does nothing.
		if (files == null || files.size() == 0) {
			return;
		}
		for (int n = 0; n < files.size(); n++) {
			MarkerOptions mark = new MarkerOptions();
			String fileContent = FileUtils.readFromSDCard(this, files.get(n)
					.getName());
			HistoryDetailProvider historyDetailProvider = new HistoryDetailProvider();
			HistoryDetail historyDetail = historyDetailProvider
					.getLastHistoryDetailList(fileContent);
			// A file that yields no HistoryDetail adds no marker and does not affect the bounds.
			if (historyDetail != null) {
				LatLng marker = new LatLng(historyDetail.getLatitude(),
						historyDetail.getLongitude());
				mark = mark.position(marker);
				mark.title(historyDetail.getDeciveAlias());
				// The snippet holds HistoryDetail.toString(), which the info window adapter below
				// shows under the title.
				mark.snippet(historyDetail.toString());

				// the bounds of all the markers
				if (southwest == null) {
					// The first marker sets both corners to itself, and each later marker widens
					// the box with min/max. Example: (10,20) then (12,18) gives southwest (10,18)
					// and northeast (12,20).
					southwest = northeast = marker;
				} else {
					southwest = new LatLng(Math.min(southwest.latitude, marker.latitude), Math.min(southwest.longitude, marker.longitude));
					northeast = new LatLng(Math.max(northeast.latitude, marker.latitude), Math.max(northeast.longitude, marker.longitude));
				}
				// The colour comes from the index of the first cached vehicle whose alias equals
				// this record's alias. If the cache is empty or no alias matches, the marker keeps
				// the default icon.
				@SuppressWarnings("unchecked")
				List<Vehicle> vehicles = (List<Vehicle>) MyApp.cache
						.get("vehicles");
				if (vehicles != null && vehicles.size() > 0) {
					for (int i = 0; i < vehicles.size(); i++) {

						if (vehicles.get(i).getDiviceAlias()
								.equals(historyDetail.getDeciveAlias())) {
							setMarkerIcon(historyDetail, mark, i);
							break;
						}

					}
				}
				map.addMarker(mark);
				// The camera moves to each marker in turn, so after the loop it rests on the last
				// drawn marker at zoom 13.
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(marker, 13));
			}
		}
		// Returning null from getInfoWindow keeps the default window frame, and getInfoContents
		// fills it from the marker layout with the marker's title and snippet.
		map.setInfoWindowAdapter(new InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker marker) {
				return null;
			}

			@Override
			public View getInfoContents(Marker marker) {
				View view = getLayoutInflater().inflate(R.layout.marker, null);
				TextView textView_title = (TextView) view
						.findViewById(R.id.textView_title);
				TextView textView = (TextView) view
						.findViewById(R.id.textView);
				textView_title.setText(marker.getTitle());
				textView.setText(marker.getSnippet());
				return view;
			}
		});

	}

	/**
	 * The index chooses the colour, and the direction chooses the arrow within that colour.
	 * Example: i = 3 and direction "NE" give cyan_ne. Any index outside 0 to 9 uses the black
	 * table.
	 */
	private void setMarkerIcon(HistoryDetail historyDetail, MarkerOptions mark,
			int i) {
		switch (i) {
		case 0:
			mark.icon(BitmapDescriptorFactory.fromResource(blackIcons
					.get(historyDetail.getDirection())));
			break;
		case 1:
			mark.icon(BitmapDescriptorFactory.fromResource(blueIcons
					.get(historyDetail.getDirection())));
			break;
		case 2:
			mark.icon(BitmapDescriptorFactory.fromResource(brownIcons
					.get(historyDetail.getDirection())));
			break;
		case 3:
			mark.icon(BitmapDescriptorFactory.fromResource(cyanIcons
					.get(historyDetail.getDirection())));
			break;
		case 4:
			mark.icon(BitmapDescriptorFactory.fromResource(grayIcons
					.get(historyDetail.getDirection())));
			break;
		case 5:
			mark.icon(BitmapDescriptorFactory.fromResource(greenIcons
					.get(historyDetail.getDirection())));
			break;
		case 6:
			mark.icon(BitmapDescriptorFactory.fromResource(magentaIcons
					.get(historyDetail.getDirection())));
			break;
		case 7:
			mark.icon(BitmapDescriptorFactory.fromResource(orangeIcons
					.get(historyDetail.getDirection())));
			break;
		case 8:
			mark.icon(BitmapDescriptorFactory.fromResource(redIcons
					.get(historyDetail.getDirection())));
			break;
		case 9:
			mark.icon(BitmapDescriptorFactory.fromResource(yellowIcons
					.get(historyDetail.getDirection())));
			break;
		default:
			mark.icon(BitmapDescriptorFactory.fromResource(blackIcons
					.get(historyDetail.getDirection())));
			break;
		}
	}

	/**
	 * 根据数据事件类型标识符 确定事件类型名称
	 */
	public String getEventTitle(HistoryDetail historyDetail) {
		// Stays null when there is no command or the frame check fails, and the return line then
		// falls back to historyDetail.getEvent().
		String eventTitle = null;
		if (!TextUtils.isEmpty(historyDetail.getCommand())) {

			// Takes 20 hex characters, i.e. 10 bytes for results[0] to results[9], starting after
			// the first four characters. The command must be at least 24 characters long, or
			// substring throws.
			String data = historyDetail.getCommand().substring(4, 24);

			int[] results = CommandUtils.hexStringToBytes(data);
			// These flags all test status byte results[6]. They are computed up front but used
			// only for the 0x2c/0xAC trigger codes.
			boolean accTriggerState = (results[6] & NotifyUtils.ACC_MASK) == NotifyUtils.ACC_MASK;
			boolean doorTriggerState = (results[6] & NotifyUtils.DOOR_MASK) == NotifyUtils.DOOR_MASK;
			boolean hoodTriggerState = (results[6] & NotifyUtils.HOOD_MASK) == NotifyUtils.HOOD_MASK;
			boolean sensorFullTriggerState = (results[6] & NotifyUtils.SENSOR_TRIGGER_MASK) == NotifyUtils.SENSOR_TRIGGER_MASK;
			boolean sensorWarnState = (results[6] & NotifyUtils.SENSOR_WARN_MASK) == NotifyUtils.SENSOR_WARN_MASK;

			// The frame is accepted only if its start and end bytes match, both addresses match,
			// and results[4] is 3. results[3] then holds the event code the switch reads.
			if (results[0] == MyApp.CMD_SOF && results[9] == MyApp.CMD_EOF && results[1] == MyApp.CMD_DES_ADDRESS
					&& results[2] == MyApp.CMD_SRC_ADDRESS && results[4] == 3) {
				switch (results[3]) {
				case 0x3c:
					eventTitle = getString(R.string.text_event_no_carry_pro);
					break;
				/* 快锁 */
				case 0x03:
					eventTitle = getString(R.string.text_event_lock);
					break;
				/* 快撤 */
				case 0x04:
					eventTitle = getString(R.string.text_event_unlocd);
					break;
				case 0x2b:
					eventTitle = getString(R.string.text_event_stop_finder);
					break;
				/* 窃防模式 */
				case 0x1f:
				// 0x1f and 0x9f produce the same title.
				case 0x9f:
					eventTitle = getString(R.string.text_event_enter_anti);
					break;
				/* 退出窃防模式 */
				case 0xa0:
					eventTitle = getString(R.string.text_event_exit_anti_report);
					break;
				/* 温度查询 */
				case 0x15:
					eventTitle = getString(R.string.text_event_temperature_query);
					break;
				/* 系统状态查询 */
				case NotifyUtils.SYSTEM_QUERY_RPT_CODE:
					eventTitle = getString(R.string.text_event_system_query);
					break;
				case 0x0a:
					eventTitle = getString(R.string.text_event_timer_start);
					break;
				case 0x0b:
					eventTitle = getString(R.string.text_event_exit_timer_start);
					break;
				case 0x07:
					eventTitle = getString(R.string.text_event_all_door_open);
					break;
				/* 开行李箱 */
				case 0x08:
					eventTitle = getString(R.string.text_event_open_trunk);
					break;
				case 0x1c:
					eventTitle = getString(R.string.text_event_stop_alarm);
					break;
				/* 紧急报警关闭 */
				case 0x1e:
					eventTitle = getString(R.string.text_event_panic_stop);
					break;
				/* 紧急报警 */
				case 0x05:
					eventTitle = getString(R.string.text_event_panic);
					break;
				/* 隐蔽布防 */
				case 0x11:
					eventTitle = getString(R.string.text_event_silent_arm);
					break;
				case 0x10:
					eventTitle = getString(R.string.text_event_ch4);
					break;
				case 0x0f:
					eventTitle = getString(R.string.text_event_ch3);
					break;
				case 0x0e:
					eventTitle = getString(R.string.text_event_ch2);
					break;
				/* 过家门锁车 */
				case 0xaa:
					eventTitle = getString(R.string.text_event_pass_lock);
					break;
				/* 自动离开锁车 */
				case NotifyUtils.START_EXIT_RPT_CODE:
					eventTitle = getString(R.string.text_event_start_exit);
					break;
				/* 一键启动 */
				case 0x09:
					eventTitle = getString(R.string.text_event_start_ready);
					break;
				/* 一键寻车 */
				case 0x06:
					eventTitle = getString(R.string.text_event_car_finder);
					break;
				case 0x02:
					eventTitle = getString(R.string.text_event_disarm);
					break;
				/* 一键布防 */
				case 0x01:
					eventTitle = getString(R.string.text_event_arm);
					break;
				/* 停车小护航 */
				case 0x0d:
					eventTitle = getString(R.string.text_event_exit_valet);
					break;
				/* 开车小护航 */
				case 0x0c:
					eventTitle = getString(R.string.text_event_valet);
					break;
				case 0xAC:
				// 0xAC and 0x2c are both trigger reports. The branches below pick one cause in
				// priority order: ACC, door, hood, full sensor, sensor warning, then a generic
				// alarm. Example: a status byte with both the door and hood bits set yields the
				// door message.
				case 0x2c:
					if (accTriggerState) {
						eventTitle = MyApp.getInstance().getString(
								R.string.msg_acc_trigger);
					} else if (doorTriggerState) {
						eventTitle = MyApp.getInstance().getString(
								R.string.msg_door_trigger);
					} else if (hoodTriggerState) {
						eventTitle = MyApp.getInstance().getString(
								R.string.msg_hood_trigger);
					} else if (sensorFullTriggerState) {
						eventTitle = MyApp.getInstance().getString(
								R.string.msg_sensor_full_trigger);
					} else if (sensorWarnState) {
						eventTitle = MyApp.getInstance().getString(
								R.string.msg_sensor_warn_trigger);
					} else {
						eventTitle = MyApp.getInstance().getString(
								R.string.msg_trigger_alarm);
					}

					break;
				default:
					// Event codes not listed here use the stored event text as they are.
					eventTitle = historyDetail.getEvent();
					break;
				}

			}
		}

		// The fallback applies when the command is empty or the frame did not match.
		return eventTitle == null ? historyDetail.getEvent() : eventTitle;
	}
}
