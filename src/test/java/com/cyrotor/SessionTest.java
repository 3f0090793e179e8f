/*
 * Runs the app's login, main-screen and keepalive flows against a local tracking server, which
 * setUp starts on loopback and writes into the server_address and server_port settings. Tests
 * drive activities through Robolectric and then poll with TestSupport.waitFor, which idles the
 * main looper while the app's socket thread talks to the server. Results are read from
 * MyApp.cache, the lines the server received, dialogs, logs and notifications. tearDown resets the
 * static SocketUtils and SocketResult state and the cache before closing the server, because these
 * outlive a single test.
 */
package com.cyrotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.cyrotor.entity.Vehicle;
import com.cyrotor.server.MyServer;
import com.cyrotor.ui.AboutActivity;
import com.cyrotor.ui.LoginActivity;
import com.cyrotor.ui.MainActivity;
import com.cyrotor.ui.TabControlActivity;
import com.cyrotor.ui.TabHistoryActivity;
import com.cyrotor.ui.TabMapActivity;
import com.cyrotor.ui.TabVehicleActivity;
import com.cyrotor.utils.SharedPreferencesHelper;
import com.cyrotor.utils.SocketResult;
import com.cyrotor.utils.SocketUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import stubs.TrackingServer;

/** Start, login, main screen, keepalive and logout against the tracking server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
	private Application app;
	private TrackingServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = TestSupport.startServer(app);
	}

	@After
	public void tearDown() throws Exception {
		MyApp.cache.put("isRun", false);
		TestSupport.reset();
		server.close();
	}

	@SuppressWarnings("unchecked")
	private List<Vehicle> vehicles() {
		return (List<Vehicle>) MyApp.cache.get("vehicles");
	}

	@Test
	public void startWithSavedAccountLogsInAndOpensMainWithVehicles() {
		Intent next = TestSupport.startSplash("demo", "demo123");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, vehicles().size());
		assertEquals("Car2", vehicles().get(1).getDiviceAlias());
		assertEquals("C40000", vehicles().get(1).getStatus());
		assertEquals("demo", MyApp.USER_NAME);
		// The server keeps every line it receives, so this checks that the login line the app
		// wrote carries the saved user and password.
		assertTrue(server.getReceived().contains("&&demo;demo123;;503;;"));
	}

	@Test
	public void startWithRefusedAccountEndsOnLogin() {
		Intent next = TestSupport.startSplash("demo", "wrong");
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// A refused login leaves no vehicle list in the cache.
		assertFalse(MyApp.cache.containsKey("vehicles"));
	}

	@Test
	public void loginChecksFieldsThenOpensMainAndRemembersTheAccount() {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = controller.get();
		EditText user = login.findViewById(R.id.editText_username);
		EditText password = login.findViewById(R.id.editText_password);
		// login(null) runs the button handler without a view; with the user field empty the
		// username error is set, and the password error follows only once a user is filled in.
		login.login(null);
		assertEquals(login.getString(R.string.error_username), String.valueOf(user.getError()));
		user.setText("demo");
		login.login(null);
		assertEquals(login.getString(R.string.error_password), String.valueOf(password.getError()));

		password.setText("wrong");
		login.login(null);
		// The refusal comes from the server on the socket thread, so the dialog is waited for
		// rather than asserted at once.
		TestSupport.waitFor("the refused-login dialog",
				() -> login.getString(R.string.error_not_invalid).equals(TestSupport.dialogMessage()));

		password.setText("demo123");
		login.login(null);
		assertEquals(MainActivity.class.getName(), TestSupport.nextActivity().getComponent().getClassName());
		assertEquals(2, vehicles().size());
		controller.pause().stop();

		// remembered: the next start fills the fields; unticked, it leaves them empty
		controller = Robolectric.buildActivity(LoginActivity.class).setup();
		assertEquals("demo", ((EditText) controller.get().findViewById(R.id.editText_username)).getText().toString());
		((ToggleButton) controller.get().findViewById(R.id.toggleButton)).setChecked(false);
		controller.pause().stop();
		controller = Robolectric.buildActivity(LoginActivity.class).setup();
		assertEquals("", ((EditText) controller.get().findViewById(R.id.editText_username)).getText().toString());
	}

	@Test
	public void vehicleListWhoseCountDoesNotMatchIsRefusedAndAnEmptyOneIsTold() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The two %% vehicle lines go straight to SocketResult.notify without the server; the
		// refused dialog and the missing cache entry show that the list was not accepted.
		SocketResult.notify("%%100001;1;1234;GT;Car1;000000;1;;3\r\n%%100002;2;1234;GT;Car2;000000;1;;2");
		TestSupport.waitFor("the refused dialog",
				() -> login.getString(R.string.error_not_invalid).equals(TestSupport.dialogMessage()));
		assertFalse(MyApp.cache.containsKey("vehicles"));
		// the empty list after another line of the same read
		SocketResult.notify("&&1,513\r\n%%1,503");
		TestSupport.waitFor("the no-vehicles dialog",
				() -> login.getString(R.string.error_no_vehicles).equals(TestSupport.dialogMessage()));
		assertFalse(MyApp.cache.containsKey("vehicles"));
	}

	@Test
	public void writesConnectAgainAfterTheServerDropsTheConnection() throws Exception {
		// openMain logs in and builds the main screen, so the app holds a connection that closing
		// the server then breaks.
		TestSupport.openMain("demo", "demo123");
		server.close();
		server = TestSupport.startServer(app);
		String heartbeat = "&&demo;demo123;;513;;";
		// Up to ten writes 200 ms apart; a write on the dropped connection may throw IOException,
		// which is ignored so that a later write can reach the new server on the port startServer
		// has just saved.
		for (int i = 0; i < 10 && !server.getReceived().contains(heartbeat); i++) {
			try {
				SocketUtils.getInstance().write(heartbeat + "\r\n");
			} catch (IOException lost) {
			}
			Thread.sleep(200);
		}
		assertTrue(server.getReceived().contains(heartbeat));
	}

	@Test
	public void keepaliveConnectsAgainWhenHeartbeatsGoUnanswered() throws Exception {
		// Port 0 picks a free port, and this socket never reads or answers, so any heartbeat the
		// service sends goes unanswered; the settings below point the service at it with a saved
		// account.
		try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(app);
			helper.putString("server_port", String.valueOf(silent.getLocalPort()));
			helper.putString("username", "demo");
			helper.putString("password", "demo123");
			MyApp.cache.put("isRun", true);
			// isRun is set true before the start command; startCommand(0, 1) runs onStartCommand
			// with flags 0 and start id 1.
			Robolectric.buildService(MyServer.class).create().startCommand(0, 1);
			// Each accept waits at most 50 seconds; a timeout throws and fails the test.
			silent.setSoTimeout(50000);
			// The first accept takes the service's first connection, and the second succeeds only
			// if the service connects again.
			try (Socket first = silent.accept(); Socket second = silent.accept()) {
				assertTrue(second.isConnected()); // three heartbeats unanswered: a new connection
			}
		}
	}

	@Test
	public void mainScreenOpensTabsKeepsAliveAndShowsServerMessages() throws Exception {
		MainActivity main = TestSupport.openMain("demo", "demo123");
		RadioGroup group = main.findViewById(R.id.group);
		Class<?>[] tabs = { TabControlActivity.class, TabMapActivity.class, TabVehicleActivity.class,
				TabHistoryActivity.class, AboutActivity.class };
		// Clicks the radio buttons from the last to the first, so the loop ends on the first tab;
		// each tab index must match its button's position.
		for (int i = tabs.length - 1; i >= 0; i--) {
			((RadioButton) group.getChildAt(i)).performClick();
			assertEquals(i, main.getTabHost().getCurrentTab());
			assertEquals(tabs[i], main.getCurrentActivity().getClass());
		}

		// MainActivity starts the keepalive service; its heartbeat is answered
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals("com.cyrotor.server", service.getAction());
		ServiceController<MyServer> keepalive = Robolectric.buildService(MyServer.class, service).create().startCommand(0, 1);
		TestSupport.waitFor("the heartbeat", () -> server.getReceived().contains("&&demo;demo123;;513;;"));
		// The service logs "heart beat" at debug level under MyApp.DEBUG_TAG; waiting for that log
		// shows the server's answer reached the app.
		TestSupport.waitFor("the heartbeat answer", () -> ShadowLog.getLogsForTag(MyApp.DEBUG_TAG).stream()
				.anyMatch(log -> log.type == Log.DEBUG && "heart beat".equals(log.msg)));

		// The server sends a message to the logged-in user, and the app shows its text unchanged
		// in a dialog.
		server.push("demo", "Server:Service ends at midnight");
		TestSupport.waitFor("the server message", () -> "Server:Service ends at midnight".equals(TestSupport.dialogMessage()));

		// onCreateOptionsMenu with a null menu opens the static popup window, which is dismissed
		// again so it does not stay open.
		main.onCreateOptionsMenu(null);
		assertTrue(MainActivity.popupWindow.isShowing());
		MainActivity.popupWindow.dismiss();

		// A back key press shows the exit dialog.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.msg_exit), TestSupport.dialogMessage());
		keepalive.destroy();
	}

	@Test
	public void loginElsewhereShowsDialogWhoseOkLogsOut() throws Exception {
		MainActivity main = TestSupport.openMain("demo", "demo123");
		// A second connection sends a login for the same account, as another device would, and the
		// app then shows the logged-elsewhere dialog.
		try (Socket other = new Socket("127.0.0.1", server.getPort())) {
			OutputStream out = other.getOutputStream();
			out.write("&&demo;demo123;;501;;\r\n".getBytes());
			TestSupport.waitFor("the logged-elsewhere dialog",
					() -> main.getString(R.string.error_logged).equals(TestSupport.dialogMessage()));
			// button1 is the dialog's positive button; clicking it starts the logout.
			shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
					.clickOn(android.R.id.button1);
			assertLoggedOut(main);
		}
	}

	@Test
	public void loginElsewhereInTheBackgroundNotifiesAndOpensLogin() throws Exception {
		// The controller is kept because userLeaving is called on it; the main screen is built
		// from the intent the splash screen started.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, TestSupport.startSplash("demo", "demo123")).setup();
		main.userLeaving(); // Home: "Running in the background."
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		try (Socket other = new Socket("127.0.0.1", server.getPort())) {
			other.getOutputStream().write("&&demo;demo123;;501;;\r\n".getBytes());
			TestSupport.waitFor("the logged-elsewhere notification", () -> shadowOf(nm).getAllNotifications().stream()
					.anyMatch(n -> "Your account sign elsewhere!".equals(String.valueOf(n.tickerText))));
		}
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(LoginActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// In the background the app posts a notification instead, so the newest dialog message is
		// not the logged-elsewhere one.
		assertNotEquals(main.get().getString(R.string.error_logged), TestSupport.dialogMessage());
	}

	@Test
	public void menuLogoutEndsTheSessionAndStopsTheService() {
		MainActivity main = TestSupport.openMain("demo", "demo123");
		main.onCreateOptionsMenu(null);
		// menu1 of the popup is the logout entry, as the logged-out checks below confirm.
		MainActivity.popupWindow.getContentView().findViewById(R.id.menu1).performClick();
		assertLoggedOut(main);
		assertFalse(server.isLoggedIn("demo"));
		// Logging out stops the keepalive service, whose action matches the one the main screen
		// started.
		assertEquals("com.cyrotor.server", shadowOf(app).getNextStoppedService().getAction());
	}

	/**
	 * Waits for the logout line, matched only by prefix and suffix so the middle fields may vary;
	 * then the login screen must have been started and the main screen must be finishing.
	 */
	private void assertLoggedOut(Activity main) {
		TestSupport.waitFor("the logout line", () -> server.getReceived().stream().anyMatch(l -> l.startsWith("&&demo;demo123;") && l.endsWith(";504;;")));
		assertEquals(LoginActivity.class.getName(), TestSupport.nextActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
