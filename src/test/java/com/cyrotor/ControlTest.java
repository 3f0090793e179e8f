/*
 * Drives the control tab of MainActivity, ControlTask and NotifyUtils under Robolectric against a
 * TrackingServer started for each test, checking the lines the app writes, the dialogs and SMS it
 * produces, and how pushed report frames are decoded, saved and broadcast. setUp starts the server
 * and clears MyApp.remoteFunc; tearDown clears the cached isRun flag, resets shared test state and
 * closes the server, so every test starts from the same static state. Helpers click a view and
 * idle the main looper, answer the newest dialog, and poll through TestSupport.waitFor until the
 * server or the dialog shows an expected value.
 */
package com.cyrotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.cyrotor.entity.Control;
import com.cyrotor.entity.Vehicle;
import com.cyrotor.task.ControlTask;
import com.cyrotor.ui.MainActivity;
import com.cyrotor.ui.TabControlActivity;
import com.cyrotor.utils.FileUtils;
import com.cyrotor.utils.NotifyUtils;
import com.cyrotor.utils.SharedPreferencesHelper;
import com.cyrotor.utils.SocketUtils;
import com.cyrotor.view.ControlView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.TrackingServer;

/** Vehicle control and reports against the tracking server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {
	/**
	 * Every frame test appends a hex frame to this prefix; the report is saved under its alias
	 * field Car1, as the readFromSDCard check confirms.
	 */
	private static final String ARM_REPORT = "$EA;Car1;13800000001;01/12/2026 08:00:00;N2233.1234E11356.1234;Arm;0;N;0000";
	private Application app;
	private TrackingServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = TestSupport.startServer(app);
		// remoteFunc is static and set by remoteStartEnable, so clearing it keeps one test's
		// vehicles from deciding the Remote or Panic label of the next.
		MyApp.remoteFunc = false;
	}

	@After
	public void tearDown() throws Exception {
		// MyApp.cache is static and outlives the test, so the flag is cleared before the rest of
		// the shared state is reset.
		MyApp.cache.put("isRun", false);
		TestSupport.reset();
		server.close();
	}

	private static TabControlActivity controlTab(MainActivity main) {
		// The control tab is the current tab right after MainActivity opens; the cast fails if
		// another tab is current.
		return (TabControlActivity) main.getCurrentActivity();
	}

	private void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling runs the work the click posted, such as showing a dialog, so the next step can
		// see its result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers the open dialog: an item of the vehicle choice (or none), then its positive button. */
	private static void answer(int item) {
		shadowOf(Looper.getMainLooper()).idle();
		// Takes the last alert dialog created, so answer must follow the click that opened it; an
		// item of -1 means the dialog has no list and only its positive button is pressed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (item >= 0) {
			shadowOf(dialog).clickOnItem(item);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitForLine(String line) {
		// Polls until the server has received exactly this line; the line itself names the wait in
		// a failure.
		TestSupport.waitFor(line, () -> server.getReceived().contains(line));
	}

	private void waitForDialog(Activity activity, int msgId) {
		// The message id is resolved on every poll and compared with the text of the dialog
		// currently shown.
		TestSupport.waitFor(activity.getString(msgId), () -> activity.getString(msgId).equals(TestSupport.dialogMessage()));
	}

	@Test
	public void controlPageOneSendsTheCommandsAndShowsTheAnswers() throws Exception {
		// The demo account has two vehicles, item 0 sending as 100001 and item 1 as 100002, as the
		// expected lines show.
		MainActivity main = TestSupport.openMain("demo", "demo123");
		TabControlActivity tab = controlTab(main);

		click(tab, R.id.imageButton_arm);
		answer(1); // Car2, status C40000: its permission bit 1 is on
		// The progress dialog shows while the command waits for its answer; the wait below needs
		// the acknowledgement to close it.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Sending Arm", String.valueOf(shadowOf(progress).getMessage()));
		// Lines take the form &&user;password;&&device id,command;code;; with code 511 for
		// EXTALARM commands and 502 for the others, the same builders
		// permissionFollowsTheStatusBits calls directly.
		waitForLine("&&demo;demo123;&&100002,EXTALARM,01;511;;");
		TestSupport.waitFor("the ack to close the progress", () -> !progress.isShowing());

		click(tab, R.id.imageButton_disarm);
		answer(0); // Car1, status 000000
		waitForLine("&&demo;demo123;&&100001,XA6;502;;");
		click(tab, R.id.control1); // page two's Arm to the same vehicle sends the same code as page one's
		answer(0);
		waitForLine("&&demo;demo123;&&100001,XA3;502;;");

		click(tab, R.id.imageButton_trunk);
		answer(1); // Car2's bit 3 is off
		// A denied control sends nothing and shows the no-permission dialog at once, so no wait is
		// needed.
		assertEquals(tab.getString(R.string.msg_no_permission), TestSupport.dialogMessage());

		assertEquals("Remote start", ((TextView) tab.findViewById(R.id.textView_remote)).getText().toString());
		click(tab, R.id.imageButton_remote); // Car2's status enables remote start: Remote, not Panic
		assertEquals("Send remote command?", TestSupport.dialogMessage());
		// The first answer confirms the remote-command question; the vehicle choice that follows
		// takes Car2.
		answer(-1);
		answer(1);
		waitForLine("&&demo;demo123;&&100002,EXTALARM,06;511;;");

		// A line pushed to the demo session answers the outstanding command, and the app shows it
		// as the command-failed dialog.
		server.push("demo", "&&3,502");
		waitForDialog(tab, R.string.error_command_failed);

		click(tab, R.id.imageButton_request);
		answer(0);
		waitForLine("&&demo;demo123;&&100001,Y01;502;;");
		// The Y01 request brings a position report, which turns the main tab host to the map tab
		// at index 1.
		TestSupport.waitFor("the map tab on the position report", () -> main.getTabHost().getCurrentTab() == 1);
	}

	@Test
	public void offlineVehicleShowsTheOfflineDialog() {
		MainActivity main = TestSupport.openMain("solo", "solo123");
		TabControlActivity tab = controlTab(main);
		click(tab, R.id.imageButton_arm); // one vehicle: no choice
		waitForLine("&&solo;solo123;&&300001,EXTALARM,01;511;;");
		// The command line reaches the server first; only then does the offline answer become a
		// dialog.
		waitForDialog(tab, R.string.error_vehicle_is_offline);
	}

	@Test
	public void noAnswerIn20SecondsShowsTheTimeoutDialog() throws Exception {
		// Nobody accepts or answers on this socket, but the system still completes the connection
		// into its backlog of 1, so the command goes out and no answer ever comes.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(app);
			helper.putString("server_port", String.valueOf(silent.getLocalPort()));
			// A single cached vehicle means no choice dialog; status 000000 permits Arm, as page
			// one showed.
			MyApp.cache.put("vehicles", new ArrayList<Vehicle>(Arrays.asList(new Vehicle("9", "1", "1234", "GT", "Car9", "000000"))));
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			TabControlActivity tab = controlTab(main);
			click(tab, R.id.imageButton_arm);
			waitForDialog(tab, R.string.error_send_timeout);
		}
	}

	@Test
	public void commandThatCannotBeSentShowsTheFailure() throws Exception {
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// Binding and then closing gives a port on which nothing listens, so the connection is
		// refused and the send fails.
		closed.close();
		SharedPreferencesHelper.getInstance(app).putString("server_port", String.valueOf(closed.getLocalPort()));
		MyApp.cache.put("vehicles", new ArrayList<Vehicle>(Arrays.asList(new Vehicle("9", "1", "1234", "GT", "Car9", "000000"))));
		TabControlActivity tab = controlTab(Robolectric.buildActivity(MainActivity.class).setup().get());
		click(tab, R.id.control1);
		// With one vehicle the page-two notice is the only dialog, and confirming it sends.
		answer(-1);
		waitForDialog(tab, R.string.error_command_failed);
	}

	@Test
	public void controlPageTwoConfirmsThenSendsOrTextsTheVehicle() {
		MainActivity main = TestSupport.openMain("solo", "solo123");
		TabControlActivity tab = controlTab(main);
		click(tab, R.id.control1);
		// Page-two controls first ask for confirmation, naming the control after the notice text.
		assertEquals(tab.getString(R.string.msg_control_notice) + " Arm ?", TestSupport.dialogMessage());
		answer(-1);
		waitForLine("&&solo;solo123;&&300001,EXTALARM,01;511;;");
		waitForDialog(tab, R.string.error_vehicle_is_offline);

		// With the auto-update frequency preference set to 1, control2 goes out as an SMS rather
		// than a server line, as the checks below show.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.auto_update_frequency_key), "1").commit();
		click(tab, R.id.control2);
		answer(-1);
		// The message goes to the solo vehicle's phone number and carries the control's SMS text.
		assertEquals("13800000031", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("*1234*02#", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertEquals(tab.getString(R.string.msg_send_by_SMS_success), TestSupport.dialogMessage());
	}

	/**
	 * Scans the broadcasts newest first for the report action and returns its content extra, or
	 * null when none was sent.
	 */
	private String lastReportBroadcast() {
		List<Intent> intents = shadowOf(app).getBroadcastIntents();
		for (int i = intents.size() - 1; i >= 0; i--) {
			if ("com.cyrotor.reportreceiver".equals(intents.get(i).getAction())) {
				return intents.get(i).getStringExtra("content");
			}
		}
		return null;
	}

	@Test
	public void pushedReportsAreDecodedSavedAndBroadcast() throws Exception {
		MainActivity main = TestSupport.openMain("demo", "demo123");
		// The whole pushed line is saved verbatim in Car1's file and broadcast in decoded form as
		// the event with the alias in brackets.
		server.push("demo", ARM_REPORT + "0C03020103080000000D");
		TestSupport.waitFor("the arm report", () -> "Arm(Car1)".equals(lastReportBroadcast()));
		assertTrue(FileUtils.readFromSDCard(app, "Car1").contains(ARM_REPORT + "0C03020103080000000D"));

		// This frame differs from the last in a single byte, and the report turns into a failed
		// arm.
		server.push("demo", ARM_REPORT + "0C03020103000000000D");
		TestSupport.waitFor("the failed arm report", () -> "Arm failed(Car1)".equals(lastReportBroadcast()));

		server.push("demo", ARM_REPORT + "0C03021403088100000D");
		// A system query report opens a dialog titled with the alias whose message begins with the
		// decoded status.
		TestSupport.waitFor("the system query dialog", () -> TestSupport.dialogMessage() != null
				&& TestSupport.dialogMessage().startsWith("Armed. Doors unlocked. ACC on."));
		assertEquals("Car1", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertEquals(controlTab(main).getString(R.string.text_event_system_query) + "(Car1)", lastReportBroadcast());
		// status byte 3: timer start on (bit 5), its delay in bits 0-4
		server.push("demo", ARM_REPORT + "0C03021403088125000D");
		// 0x25 is binary 100101: bit 5 is on and bits 0-4 hold 5, which the dialog shows as Timer
		// start:5H.
		TestSupport.waitFor("the timer start delay", () -> TestSupport.dialogMessage() != null
				&& TestSupport.dialogMessage().contains("Timer start:5H"));
	}

	/** ControlTask reads the answer itself on the app's connection: the test stops the app's reader meanwhile. */
	private void runControlTask(Activity activity, Vehicle vehicle, Control control) throws Exception {
		SocketUtils socket = SocketUtils.getInstance();
		// Makes sure a connection and its reader thread exist before the test reaches the private
		// thread field.
		socket.getConnection();
		Thread reader = ReflectionHelpers.getField(socket, "thread");
		// Interrupting and joining stops the app's reader, so only the task reads the reply from
		// the server.
		reader.interrupt();
		reader.join();
		ControlTask task = new ControlTask(activity, vehicle, control);
		task.execute();
		// AsyncTask turns FINISHED only after onPostExecute, so the task's dialog is up when the
		// wait ends.
		TestSupport.waitFor("the task's answer", () -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
	}

	@Test
	public void controlTaskSendsAndShowsTheAnswer() throws Exception {
		// ControlTask takes the account from these preferences, which pick the server session that
		// answers.
		SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(app);
		helper.putString("username", "solo");
		helper.putString("password", "solo123");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// the task's getConnection on a live connection starts no second reader: closing stops the one there is
		SocketUtils.getInstance().getConnection();
		Thread reader = ReflectionHelpers.getField(SocketUtils.getInstance(), "thread");
		SocketUtils.getInstance().getConnection();
		SocketUtils.getInstance().closeConnection();
		// After closeConnection the one reader ends within five seconds, showing the second
		// getConnection started no extra thread.
		reader.join(5000);
		assertFalse(reader.isAlive());

		Vehicle van = new Vehicle("300001", "13800000031", "1234", "GT", "Van1", "FFFFFE");
		runControlTask(activity, van, new Control(0, "Request Position", "Y01", null));
		// For the solo account's van, the position request is answered as offline and the Arm
		// command as a failure.
		assertEquals(activity.getString(R.string.error_offline), TestSupport.dialogMessage());
		runControlTask(activity, van, new Control(1, "Arm", "01", "*1234*01#"));
		assertEquals(activity.getString(R.string.error_command_failed), TestSupport.dialogMessage());

		helper.putString("username", "far");
		helper.putString("password", "far123");
		Vehicle boat = new Vehicle("500001", "13800000051", "1234", "GT", "Boat1", "000000");
		// For the far account the answer asks to send by SMS instead; confirming texts the 515
		// form of the command line.
		runControlTask(activity, boat, new Control(1, "Arm", "01", "*1234*01#"));
		assertEquals(activity.getString(R.string.msg_send_sms), TestSupport.dialogMessage());
		answer(-1);
		assertEquals("&&far;far123;&&500001,01;515;;", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Closing first makes the task's next getConnection open a new connection to the
			// silent port, where the reply times out.
			SocketUtils.getInstance().closeConnection();
			helper.putString("server_port", String.valueOf(silent.getLocalPort()));
			runControlTask(activity, boat, new Control(1, "Arm", "01", "*1234*01#"));
			assertEquals(activity.getString(R.string.error_time_out), TestSupport.dialogMessage());
		}
	}

	@Test
	public void permissionFollowsTheStatusBits() {
		// An empty vehicle list gives a control tab that needs no vehicle for the checks below.
		MyApp.cache.put("vehicles", new ArrayList<Vehicle>());
		TabControlActivity tab = controlTab(Robolectric.buildActivity(MainActivity.class).setup().get());
		ControlView view = new ControlView(tab);
		// Each control id has one expected result per status, and the tab and ControlView must
		// agree: id 6 is refused under 000000 but allowed under C40000, while id 8 is the reverse.
		int[] ids = { 0, 1, 2, 3, 6, 8, 9, 17 };
		boolean[] zero = { true, true, true, true, false, true, true, false };
		boolean[] c4 = { true, true, true, false, true, false, false, false };
		for (int i = 0; i < ids.length; i++) {
			Control control = new Control(ids[i], "c", "01", null);
			assertEquals("000000 id " + ids[i], zero[i], tab.check(control, "000000"));
			assertEquals("000000 id " + ids[i], zero[i], view.check(control, "000000"));
			assertEquals("C40000 id " + ids[i], c4[i], tab.check(control, "C40000"));
			assertEquals("C40000 id " + ids[i], c4[i], view.check(control, "C40000"));
		}
		// status 000000 sends only controls 1, 2, 3, 8 and 9, by 502
		Vehicle plain = new Vehicle("9", "1", "1234", "GT", "Car9", "000000");
		// Remote is refused under 000000, so only the no-permission dialog appears.
		tab.sendCommand(plain, new Control(6, "Remote", "06", "*1234*06#"));
		assertEquals(tab.getString(R.string.msg_no_permission), TestSupport.dialogMessage());
		// Both builders end the line with CRLF; the credential fields read null because no account
		// is stored in this test.
		assertEquals("&&null;null;&&9,XA4;502;;\r\n", tab.get502Content(plain, new Control(8, "Panic", "08", null)));
		assertEquals("&&null;null;&&9,EXTALARM,08;511;;\r\n", tab.get511Content(plain, new Control(8, "Panic", "08", null)));

		// a vehicle whose status byte 0 has bit 2 set turns Panic into Remote
		tab.remoteStartEnable();
		// With no cached vehicles nothing enables remote start, so the flag stays false and the
		// label reads Panic.
		assertFalse(MyApp.remoteFunc);
		assertEquals("Panic", ((TextView) tab.findViewById(R.id.textView_remote)).getText().toString());
		MyApp.cache.put("vehicles", new ArrayList<Vehicle>(Arrays.asList(plain, new Vehicle("8", "1", "1", "GT", "Car8", "040000"))));
		// Car8's status 040000 has bit 2 of byte 0 set, so the flag turns true.
		tab.remoteStartEnable();
		assertTrue(MyApp.remoteFunc);
	}

	private String notify(NotifyUtils notifyUtils, String frame) {
		notifyUtils.notify(ARM_REPORT + frame);
		return lastReportBroadcast();
	}

	@Test
	public void reportFramesDecodeTheirCodeAndStatusBits() {
		// A cached Car1 gives the frames a vehicle of the account to be reported under.
		MyApp.cache.put("vehicles", new ArrayList<Vehicle>(Arrays.asList(new Vehicle("1", "1", "1", "GT", "Car1", "000000"))));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// NotifyUtils is called directly here, and each notify is checked through the broadcast it
		// sends.
		NotifyUtils notifyUtils = new NotifyUtils(activity, new Handler(Looper.getMainLooper()));
		assertEquals("Lock(Car1)", notify(notifyUtils, "0C03020303400000000D"));
		assertEquals("Lock failed(Car1)", notify(notifyUtils, "0C03020303000000000D"));
		assertEquals("Unlock(Car1)", notify(notifyUtils, "0C03020403000000000D"));
		assertEquals("Disarm failed(Car1)", notify(notifyUtils, "0C03020203080000000D"));
		assertEquals("Disarm(Car1)", notify(notifyUtils, "0C03021B03000000000D"));
		// a trigger names the first input it finds on, in the order ACC, door, hood, sensors
		assertEquals("Alarm: door triggered(Car1)", notify(notifyUtils, "0C03022C03006000000D"));
		assertEquals("Alarm: ACC triggered(Car1)", notify(notifyUtils, "0C0302AC0300C000000D"));
		assertEquals("Alarm triggered(Car1)", notify(notifyUtils, "0C03022C03000000000D"));
		assertEquals("Anti-jacking mode(Car1)", notify(notifyUtils, "0C03021F03001000000D"));
		// This frame's event is decoded together with its remote start time.
		assertEquals("Remote start success remoteStartTime:5Min(Car1)", notify(notifyUtils, "0C0302A803000085000D"));
		// not a frame of the alarm (start byte 0B): the event stays as sent
		assertEquals("Arm(Car1)", notify(notifyUtils, "0B03020103000000000D"));
		// a report of a vehicle that is not the account's is not saved
		notifyUtils.notify("Boat9;1;01/12/2026 08:00:00;N2233.1234E11356.1234;Position;0;N");
		assertEquals("Position(Boat9)", lastReportBroadcast());
		// No file named Boat9 appears, so the report was broadcast but not saved.
		assertNull(FileUtils.getFiles(activity).stream().filter(f -> f.getName().equals("Boat9")).findFirst().orElse(null));
	}
}
