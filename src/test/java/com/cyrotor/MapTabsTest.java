/*
 * Opens MainActivity under Robolectric with two cached vehicles and report files for Car1 (an
 * older line with a frame, then a newer plain position line) and Car2, then checks each tab: the
 * markers and map-type buttons of the map tab, the vehicle and about texts, and the history file
 * list with its report playback. Two further tests parse report lines with HistoryDetailProvider
 * and decode frames in HistoryDetailAdapter. setUp writes the files before building the activity
 * so they are in place before any tab is built; tearDown clears the cached run flag and the shared
 * state.
 */
package com.cyrotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyrotor.adapter.HistoryDetailAdapter;
import com.cyrotor.entity.HistoryDetail;
import com.cyrotor.entity.Vehicle;
import com.cyrotor.provide.HistoryDetailProvider;
import com.cyrotor.ui.HistoryInfoActivity;
import com.cyrotor.ui.MainActivity;
import com.cyrotor.ui.MapActivity;
import com.cyrotor.utils.FileUtils;
import com.cyrotor.utils.SocketResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** The map, vehicle, history and about tabs, with the maps stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapTabsTest {
	/**
	 * Lines with the $EA prefix carry a trailing frame and those without do not;
	 * reportLinesParseInBothFormats checks that both are read.
	 */
	private static final String CAR1_OLD = "$EA;Car1;13800000001;01/12/2026 08:00:00;N2230.0000E11350.0000;Arm;0;E;00000C03020103080000000D";
	/**
	 * Written after CAR1_OLD, this is Car1's newest report: N2233.1234 gives 22 + 33.1234/60 =
	 * 22.55206 and E11356.1234 gives 113 + 56.1234/60 = 113.93539, the marker position asserted
	 * below.
	 */
	private static final String CAR1_NEW = "Car1;13800000001;01/12/2026 09:00:00;N2233.1234E11356.1234;Position;12;N";
	private static final String CAR2 = "$EA;Car2;13800000002;01/12/2026 09:30:00;N2232.5000E11357.0000;Alarm;0;NE;00000C0302AC03004000000D";
	private Application app;
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		FileUtils.writeToSDCard(app, "Car1", CAR1_OLD);
		FileUtils.writeToSDCard(app, "Car1", CAR1_NEW);
		FileUtils.writeToSDCard(app, "Car2", CAR2);
		MyApp.cache.put("vehicles", new ArrayList<Vehicle>(Arrays.asList(
				new Vehicle("100001", "13800000001", "1234", "GT", "Car1", "000000"),
				new Vehicle("100002", "13800000002", "1234", "GT", "Car2", "C40000"))));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	@After
	public void tearDown() throws Exception {
		MyApp.cache.put("isRun", false);
		TestSupport.reset();
	}

	private Activity openTab(int index) {
		((RadioButton) ((RadioGroup) main.findViewById(R.id.group)).getChildAt(index)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main.getCurrentActivity();
	}

	private static GoogleMap map(FragmentActivity activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static List<String> shown(Activity activity) {
		List<String> texts = new ArrayList<String>();
		TestSupport.texts(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	@Test
	public void mapTabShowsEachVehicleAtItsNewestReport() {
		FragmentActivity tab = (FragmentActivity) openTab(1);
		GoogleMap map = map(tab);
		List<Marker> markers = map.getMarkers();
		// Markers follow the vehicle order, and each sits at its vehicle's newest report; Car1's
		// direction N gives the black_n icon.
		assertEquals(2, markers.size());
		assertEquals("Car1", markers.get(0).getTitle());
		assertEquals(22.55206, markers.get(0).getPosition().latitude, 1e-4);
		assertEquals(113.93539, markers.get(0).getPosition().longitude, 1e-4);
		assertEquals(R.drawable.black_n, markers.get(0).getIcon().getResourceId());
		assertEquals(R.drawable.blue_ne, markers.get(1).getIcon().getResourceId());
		assertTrue(markers.get(0).getSnippet().startsWith("Device:Car1\n"));
		View info = map.getInfoWindowAdapter().getInfoContents(markers.get(0));
		assertEquals("Car1", ((TextView) info.findViewById(R.id.textView_title)).getText().toString());
		assertEquals(markers.get(0).getSnippet(), ((TextView) info.findViewById(R.id.textView)).getText().toString());

		int[] buttons = { R.id.statellite, R.id.hybird, R.id.standard };
		int[] types = { GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_NORMAL };
		// Each button sets the matching type in turn, ending back on normal.
		for (int i = 0; i < buttons.length; i++) {
			tab.findViewById(buttons[i]).performClick();
			assertEquals(types[i], map.getMapType());
		}

		tab.findViewById(R.id.imageButton_refresh).performClick();
		// Refresh centres between the two vehicles: Car2's N2232.5000 E11357.0000 is 22.54167,
		// 113.95, so the target is the mean of each coordinate.
		assertEquals((22.55206 + 22.54167) / 2, map.getCameraTarget().latitude, 1e-4);
		assertEquals((113.93539 + 113.95) / 2, map.getCameraTarget().longitude, 1e-4);

		// a position report turns the main screen to the map, which then centres on it
		openTab(0);
		// N2240.0000 E11400.0000 is 22.66667, 114.0, where the camera should then point; idling
		// three seconds lets the delayed tab switch and camera move run.
		SocketResult.notify("Car2;13800000002;01/12/2026 10:00:00;N2240.0000E11400.0000;Request Current Location;0;N");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, main.getTabHost().getCurrentTab());
		LatLng target = map.getCameraTarget();
		assertEquals(22.66667, target.latitude, 1e-4);
		assertEquals(114.0, target.longitude, 1e-4);
		SocketResult.notify("not a report"); // no position: the map stays as it is
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		// closing the main screen drops its report listener and its tabs'
		controller.pause().stop().destroy();
		assertTrue(ReflectionHelpers.<List<?>>getStaticField(SocketResult.class, "receives").isEmpty());
	}

	@Test
	public void vehicleTabShowsTheAccountsVehicles() {
		assertEquals(Arrays.asList("Car1 (100001)", "Car2 (100002)"), shown(openTab(2)));
	}

	@Test
	public void aboutTabShowsNameAndVersion() {
		assertEquals(Arrays.asList("Cyrotor 1.0"), shown(openTab(4)));
	}

	@Test
	public void historyTabOpensTheReportsOfAVehicleAndPlaysBackTheTicked() {
		Activity tab = openTab(3);
		// getFiles sorts the files, so Car1 is row 0 and opens as position 0.
		assertEquals(Arrays.asList("Car1", "Car2"), shown(tab));
		ListView files = tab.findViewById(android.R.id.list);
		files.performItemClick(null, 0, 0);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(HistoryInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(0, open.getIntExtra("position", -1));

		HistoryInfoActivity info = Robolectric.buildActivity(HistoryInfoActivity.class, open).setup().get();
		ListView reports = info.findViewById(R.id.listView);
		// Car1's file holds two reports, shown newest first.
		assertEquals(2, reports.getAdapter().getCount());
		View newest = reports.getAdapter().getView(0, null, reports);
		assertEquals("Position", ((TextView) newest.findViewById(R.id.textView_event)).getText().toString());
		View older = reports.getAdapter().getView(1, null, reports);
		assertEquals(info.getString(R.string.text_event_arm), ((TextView) older.findViewById(R.id.textView_event)).getText().toString());

		info.findViewById(R.id.button_play).performClick();
		// With nothing ticked, play starts no activity.
		assertNull(shadowOf(app).getNextStartedActivity());

		newest.findViewById(R.id.checkBox).performClick();
		older.findViewById(R.id.checkBox).performClick();
		info.findViewById(R.id.button_play).performClick();
		Intent play = shadowOf(app).getNextStartedActivity();
		MapActivity mapActivity = Robolectric.buildActivity(MapActivity.class, play).setup().get();
		GoogleMap map = map(mapActivity);
		// The track's markers come End first, then Start; Start is the older report, whose
		// direction E gives black_e.
		assertEquals("End:Car1", map.getMarkers().get(0).getTitle());
		assertEquals("Start:Car1", map.getMarkers().get(1).getTitle());
		assertEquals(R.drawable.black_e, map.getMarkers().get(1).getIcon().getResourceId());
		List<LatLng> track = map.getPolylines().get(map.getPolylines().size() - 1).getPoints();
		assertEquals(2, track.size());
		// The track keeps the rows' newest-first order, so its second point is the older report at
		// 22 + 30/60 = 22.5.
		assertEquals(22.5, track.get(1).latitude, 1e-4);
	}

	@Test
	public void reportLinesParseInBothFormats() {
		HistoryDetailProvider provider = new HistoryDetailProvider();
		// The line that is not a report is dropped, and the others keep their file order.
		List<HistoryDetail> details = provider.getHistoryDetailList(CAR1_OLD + "\r\nnot a report\r\n" + CAR1_NEW + "\r\n");
		assertEquals(2, details.size());
		assertEquals("Car1", details.get(0).getDeciveAlias());
		assertEquals("00000C03020103080000000D", details.get(0).getCommand());
		assertEquals("E", details.get(0).getDirection());
		assertEquals("Position", details.get(1).getEvent());
		assertNull(details.get(1).getCommand());
		// Only the last line counts; empty input gives null.
		assertEquals("12", provider.getLastHistoryDetailList(CAR1_OLD + "\r\n" + CAR1_NEW).getSpeed());
		assertNull(provider.getLastHistoryDetailList(""));

		// south and west are negative: ddmm.mmmm and dddmm.mmmm
		HistoryDetail south = new HistoryDetail("Van1", "", "", "S3351.5100W07036.3900", "", "", "W", null);
		// S3351.5100 is -(33 + 51.51/60) = -33.8585 and W07036.3900 is -(70 + 36.39/60) =
		// -70.6065.
		assertEquals(-33.8585, south.getLatitude(), 1e-4);
		assertEquals(-70.6065, south.getLongitude(), 1e-4);

		// the report's GMT time in local time; on a 12-hour clock with AM or PM
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
		MyApp.hour24Format = false;
		String shown = details.get(1).toString();
		// Restoring the zone before asserting keeps a failed check from leaving the default
		// changed; 09:00 GMT at GMT+8 is 17:00, shown on the 12-hour clock as 05:00:00 PM.
		TimeZone.setDefault(zone);
		assertTrue(shown.contains("Date/Time:01/12/2026 05:00:00 PM\n"));
	}

	@Test
	public void historyEventsDecodeAndMarkAlarmsRed() {
		String[] frames = { "0C03020103080000000D", "0C03021C03000000000D", "0C0302AC03002000000D", "0C03022C03004000000D", "0C03023C03000000000D", "0B03020103000000000D" };
		String[] events = { "Arm", "Stop alarm", "Alarm: hood triggered", "Alarm: door triggered", "No carry pro", "Sent" };
		boolean[] red = { false, true, true, true, true, false };
		List<HistoryDetail> details = new ArrayList<HistoryDetail>();
		for (String frame : frames) {
			// Inserting at the front reverses the list, so row i of the adapter must be frames[i];
			// the adapter is expected to show the list back to front.
			details.add(0, new HistoryDetail("Car1", "", "01/12/2026 08:00:00", "N2233.1234E11356.1234", "Sent", "0", "N", "0000" + frame));
		}
		HistoryDetailAdapter adapter = new HistoryDetailAdapter(main, details);
		for (int i = 0; i < frames.length; i++) {
			View row = adapter.getView(i, null, null);
			TextView event = row.findViewById(R.id.textView_event);
			assertEquals(frames[i], events[i], event.getText().toString());
			// The colour is only checked as red or not red, so any other colour passes as white.
			assertEquals(frames[i], red[i] ? Color.RED : Color.WHITE, event.getCurrentTextColor() == Color.RED ? Color.RED : Color.WHITE);
		}

		// the row's GMT time in local time, summer time included
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		details = Arrays.asList(new HistoryDetail("Car1", "", "01/07/2026 08:00:00", "N2233.1234E11356.1234", "Sent", "0", "N", null));
		View row = new HistoryDetailAdapter(main, details).getView(0, null, null);
		TimeZone.setDefault(zone);
		// 08:00 GMT shows as 10:00 in Berlin summer time, two hours ahead.
		assertEquals("01/07/2026 10:00:00", ((TextView) row.findViewById(R.id.textView_date)).getText().toString());
	}
}
