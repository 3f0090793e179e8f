/*
 * Drives the records screen's start/stop, maintenance and history tabs through their query screen
 * against a local records service, and also runs the XML parser on its own, with the default time
 * zone fixed at GMT+8. setUp points the service_url setting at that service and seeds two vehicles
 * in MyApp.cache before the activity is built; the query spinner then lists Car2 second. Each test
 * clicks through real views and date and time dialogs. The query helper waits until the query
 * screen finishes, and idling the main looper afterwards lets the tab show the results. tearDown
 * closes the service, restores the zone and clears the cache.
 */
package com.cyrotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrotor.entity.Vehicle;
import com.cyrotor.model.MaintenanceRecord;
import com.cyrotor.model.StartStopRecord;
import com.cyrotor.ui.MaintenanceDetail;
import com.cyrotor.ui.QueryActivity;
import com.cyrotor.ui.RecordsActivity;
import com.cyrotor.ui.StartStopDetail;
import com.cyrotor.utils.SharedPreferencesHelper;
import com.cyrotor.utils.XMLContentHandler;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.SAXParserFactory;

import stubs.RecordsService;

/** The records screens against the records web service replacement, in the time zone GMT+8. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
	/**
	 * The JVM default zone, saved in setUp and restored in tearDown, because TimeZone.setDefault
	 * changes it for every later test in the same JVM.
	 */
	private TimeZone zone;
	private Application app;
	private RecordsService service;
	/**
	 * Kept so the first test can pause, stop and destroy the records screen and then check its
	 * receivers.
	 */
	private ActivityController<RecordsActivity> controller;
	private RecordsActivity records;

	@Before
	public void setUp() throws Exception {
		zone = TimeZone.getDefault();
		// Converted times are compared as strings, so the zone must be fixed: a GMT 02:00 row
		// reads as 10:00 local.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
		app = RuntimeEnvironment.getApplication();
		service = new RecordsService(TestSupport.RECORDS_DATA);
		// Runs before the activity is built, so the app sends its queries to this local service's
		// address.
		SharedPreferencesHelper.getInstance(app).putString("service_url", service.getUrl());
		MyApp.cache.put("vehicles", new ArrayList<Vehicle>(Arrays.asList(
				new Vehicle("100001", "13800000001", "1234", "GT", "Car1", "000000"),
				new Vehicle("100002", "13800000002", "1234", "GT", "Car2", "C40000"))));
		// selectedTab is static and startsPairWithStopsAndDatesConvert sets it to 1, so it is
		// reset here to open on the start/stop tab whatever test ran before.
		RecordsActivity.selectedTab = 0;
		controller = Robolectric.buildActivity(RecordsActivity.class).setup();
		records = controller.get();
	}

	@After
	public void tearDown() {
		service.close();
		TimeZone.setDefault(zone);
		MyApp.cache.clear();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the tab's radio button by its position in records_group and returns the activity the
	 * tab host then shows: 0 is start/stop, 1 maintenance and 2 history, as the titles checked
	 * after each click show.
	 */
	private Activity openTab(int index) {
		((RadioButton) ((RadioGroup) records.findViewById(R.id.records_group)).getChildAt(index)).performClick();
		idle();
		return records.getCurrentActivity();
	}

	/**
	 * The records screen opens the query screen only by an intent, which Robolectric records, so
	 * the query screen is built here from that same intent.
	 */
	private QueryActivity openQuery() {
		records.findViewById(R.id.records_top_query).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(QueryActivity.class, intent).setup().get();
	}

	/** Picks a local date and time range on the query screen, as a user does, and runs the query. */
	private void query(QueryActivity query, int day, String from, String to) {
		// The four fields are clicked in order and each opens one picker; positions 0 and 1 take
		// the from time and 2 and 3 the to time, through times[i / 2].
		int[] fields = { R.id.start_time_date, R.id.start_time_hours, R.id.end_time_date, R.id.end_time_hours };
		String[] times = { from, to };
		for (int i = 0; i < fields.length; i++) {
			query.findViewById(fields[i]).performClick();
			AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
			// Date fields open a DatePickerDialog set to December (month 11, counted from zero) of
			// 2026 on the given day, so both dates use the same day.
			if (picker instanceof DatePickerDialog) {
				((DatePickerDialog) picker).updateDate(2026, 11, day);
			} else {
				String[] hm = times[i / 2].split(":");
				((TimePickerDialog) picker).updateTime(Integer.parseInt(hm[0]), Integer.parseInt(hm[1]));
			}
			// The positive button commits the picked value to the field; idling runs the posted
			// updates before the next field is clicked.
			picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
		}
		query.findViewById(R.id.query_button).performClick();
		// The query is over when the query screen closes; waitFor idles the looper meanwhile so
		// the app's network work can complete.
		TestSupport.waitFor("the query", () -> query.isFinishing());
	}

	/**
	 * Collects the texts of every row view the adapter builds, in order; for example, a start/stop
	 * list of four rows yields four time strings.
	 */
	private static List<String> items(Activity activity, int listId) {
		List<String> texts = new ArrayList<String>();
		ListView list = activity.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TestSupport.texts(list.getAdapter().getView(i, null, list), texts);
		}
		return texts;
	}

	@Test
	public void queriesFillEachRecordsTab() {
		assertEquals(records.getString(R.string.text_top_records_start_stop2), text(records, R.id.records_top_title));
		Activity startStop = records.getCurrentActivity();
		QueryActivity query = openQuery();
		assertEquals(records.getString(R.string.text_records_query_start_stop), text(query, R.id.query_button));
		Spinner spinner = query.findViewById(R.id.spinner);
		assertEquals("Car2", spinner.getAdapter().getItem(1));
		// The date field starts at today in the default zone, which setUp fixed to GMT+8.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(query, R.id.start_time_date));
		query(query, 1, "15:00", "21:00"); // 07:00 to 13:00 GMT
		idle();
		// The list title names the vehicle chosen in the spinner, which is still the first one,
		// Car1.
		assertEquals("Car1's start/stop records", text(startStop, R.id.startstop_top_title));
		assertEquals(Arrays.asList("2026-12-01 16:00:00", "2026-12-01 16:40:00", "2026-12-01 20:00:00", "2026-12-01 20:30:00"),
				items(startStop, R.id.startstop_top_list));
		assertEquals(Arrays.asList("Car1", "2", "3", "1", "01 01:01:01", "4", "01 01:01:00", "00 01:10:00"),
				items(startStop, R.id.startstop_mid_list));
		((ListView) startStop.findViewById(R.id.startstop_top_list)).performItemClick(null, 0, 0);
		// Clicking a row only records a StartStopDetail intent, so the detail screen is built from
		// that intent to check the row's addresses, distance and fuel figures.
		Activity detail = Robolectric.buildActivity(StartStopDetail.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("1 Harbour Road", text(detail, R.id.start_address));
		assertEquals("9 Station Street", text(detail, R.id.stop_address));
		assertEquals("12.50 Km", text(detail, R.id.od_meter));
		assertEquals("8.80 L/100Km", text(detail, R.id.averfuel));

		Activity maintenance = openTab(1);
		assertEquals(records.getString(R.string.text_top_records_maintenance2), text(records, R.id.records_top_title));
		query = openQuery();
		assertEquals(records.getString(R.string.text_records_query_maintenance), text(query, R.id.query_button));
		// Midnight to noon local time on 1 December covers the 09:30 maintenance record expected
		// below.
		query(query, 1, "00:00", "12:00"); // local time
		idle();
		assertEquals(Arrays.asList("2026-12-01 09:30:00", "Oil change"), items(maintenance, R.id.startstop_list));
		((ListView) maintenance.findViewById(R.id.startstop_list)).performItemClick(null, 0, 0);
		detail = Robolectric.buildActivity(MaintenanceDetail.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("Car1", text(detail, R.id.mvehicle_no));
		assertEquals("Engine oil and filter", text(detail, R.id.m_content));
		assertEquals("15000 Km", text(detail, R.id.m_mileage));

		FragmentActivity history = (FragmentActivity) openTab(2);
		assertEquals(records.getString(R.string.text_top_records_history2), text(records, R.id.records_top_title));
		assertEquals(View.VISIBLE, records.findViewById(R.id.records_map_mode).getVisibility());
		query(openQuery(), 1, "15:00", "17:00");
		idle();
		// The map is read from the history tab's fragment after idling, once the query results
		// have been drawn on it.
		GoogleMap map = ((SupportMapFragment) history.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals(3, map.getMarkers().size());
		assertEquals("Car1", map.getMarkers().get(2).getTitle());
		assertEquals(3, map.getPolylines().get(0).getPoints().size());
		records.findViewById(R.id.records_map_mode).performClick();
		AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the third entry of the mode list; the positive button applies it, and the expected
		// result is the hybrid map type.
		shadowOf(modes).clickOnItem(2);
		modes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());

		// closing the records screen unregisters its tabs' receivers
		controller.pause().stop().destroy();
		// Receivers are matched by the three broadcast actions the tabs listen on, and none may
		// stay registered after destroy.
		assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(wrapper -> wrapper.intentFilter.hasAction("startandstop.data.action.broadcast")
				|| wrapper.intentFilter.hasAction("maintenance.data.action.broadcast") || wrapper.intentFilter.hasAction("history.data.action.broadcast")));
	}

	@Test
	public void emptyQueryShowsTheNoRecordToastAndAFailedOneTheFailureToast() {
		// The queries for 2 December come back empty on every tab, as the expected no-record
		// toasts show.
		query(openQuery(), 2, "00:00", "23:00");
		idle();
		assertEquals(records.getString(R.string.no_startstop_record), ShadowToast.getTextOfLatestToast());
		openTab(1);
		query(openQuery(), 2, "00:00", "23:00");
		idle();
		assertEquals(records.getString(R.string.no_maintenance_record), ShadowToast.getTextOfLatestToast());
		openTab(2);
		query(openQuery(), 2, "00:00", "23:00");
		idle();
		assertEquals(records.getString(R.string.no_history_record), ShadowToast.getTextOfLatestToast());

		// With the service closed, the query cannot be answered and the failure toast is expected;
		// the query helper still returns because the query screen closes.
		service.close();
		query(openQuery(), 1, "00:00", "23:00");
		assertEquals(records.getString(R.string.get_records_faile_tip), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Runs the app's XMLContentHandler over an XML string with a namespace-aware SAX parser and
	 * returns the handler, whose public lists hold the parsed records.
	 */
	private static XMLContentHandler parse(String xml) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		XMLContentHandler handler = new XMLContentHandler();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(xml)));
		return handler;
	}

	/**
	 * One Table row with a GPS time on 1 December at offset +00:00 and an event number, so each
	 * conversion to GMT+8 adds eight hours.
	 */
	private static String row(String time, int event) {
		return "<Table><DeviceID>1</DeviceID><GpsDatetime>2026-12-01T" + time + "+00:00</GpsDatetime><EventNO>" + event + "</EventNO></Table>";
	}

	@Test
	public void startsPairWithStopsAndDatesConvert() throws Exception {
		XMLContentHandler handler = parse("<NewDataSet>" + row("01:00:00", 254) + row("02:00:00", 253) + row("03:00:00", 253)
				+ row("04:00:00", 254) + row("05:00:00", 254) + row("23:30:00", 253) + "</NewDataSet>");
		// The event 253 rows at 02:00 and 23:30 become the two starts and the 254 at 04:00 the one
		// completed record; the 01:00 and 05:00 rows and the 253 at 03:00 appear in neither list.
		List<StartStopRecord> starts = handler.startStopRecords, stops = handler.completedStartStopRecords;
		assertEquals(2, starts.size());
		assertEquals(1, stops.size());
		assertEquals("2026-12-01 10:00:00", starts.get(0).getTime());
		assertEquals("2026-12-01 12:00:00", stops.get(0).getTime());
		assertEquals("2026-12-02 07:30:00", starts.get(1).getTime()); // GMT to GMT+8 crosses midnight

		// The maintenance answers are parsed with selectedTab at 1, the maintenance tab's index;
		// setUp puts it back to 0 for the next test.
		RecordsActivity.selectedTab = 1;
		MaintenanceRecord record = parse("<NewDataSet><Table><MaintenanceDate>2026-12-01T09:30:05.123+08:00</MaintenanceDate>"
				+ "<Runtime>50</Runtime></Table></NewDataSet>").maintenanceRecords.get(0);
		// The +08:00 offset matches the default zone, so the time stays 09:30:05 and the .123
		// fraction is dropped.
		assertEquals("2026-12-01 09:30:05", record.getDate());
		assertTrue(record.getRunTime() == 50);
		// a date without fractional seconds; an answer with no rows
		assertEquals("2026-12-01 09:30:05", parse("<NewDataSet><Table><MaintenanceDate>2026-12-01T09:30:05+08:00</MaintenanceDate>"
				+ "</Table></NewDataSet>").maintenanceRecords.get(0).getDate());
		// A NewDataSet with no Table rows yields an empty list, not an error.
		assertTrue(parse("<NewDataSet></NewDataSet>").maintenanceRecords.isEmpty());
	}
}
