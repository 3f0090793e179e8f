package com.cyrotor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyrotor.ui.MainActivity;
import com.cyrotor.ui.SplashActivity;
import com.cyrotor.utils.SharedPreferencesHelper;
import com.cyrotor.utils.SocketResult;
import com.cyrotor.utils.SocketUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.TrackingServer;

/** Helpers of the tests and of the start command. */
public class TestSupport {
	public static final String TRACKING_DATA = "stubs/data/tracking.txt";
	public static final String RECORDS_DATA = "stubs/data/records.xml";

	/** Runs the main looper until the condition holds; the app's socket thread works meanwhile. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// The deadline is 30 s, polled every 50 ms. On timeout, fail() throws an AssertionError
		// naming what was awaited.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			// Work posted from the socket thread to the main looper runs only when the looper is
			// idled here. Without this, conditions that depend on that work would never hold.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Closes the app's connection and drops the listeners an earlier test left in the static SocketResult. */
	public static void reset() throws Exception {
		SocketUtils.getInstance().closeConnection();
		// receives is a private static list, so it is reached by reflection. Clearing it keeps a
		// finished test's listeners from handling the next test's lines.
		ReflectionHelpers.<List<?>>getStaticField(SocketResult.class, "receives").clear();
		SocketResult.count = 0;
		MyApp.cache.clear();
	}

	/** Starts the tracking server stand-in on loopback and points the app's address setting at it. */
	public static TrackingServer startServer(Context context) throws Exception {
		// The server chooses its own port, which is read back with getPort.
		TrackingServer server = new TrackingServer(TRACKING_DATA);
		SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(context);
		helper.putString("server_address", "127.0.0.1");
		helper.putString("server_port", String.valueOf(server.getPort()));
		return server;
	}

	public static Intent nextActivity() {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the intent is kept in the
		// array. Each call yields the next started screen in order.
		waitFor("the next screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Saves the account as a login leaves it, starts the splash screen and returns the screen it opens. */
	public static Intent startSplash(String user, String password) {
		SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
		helper.putString("username", user);
		helper.putString("password", password);
		// The splash starts its next screen later, from the socket thread's answer, so that screen
		// is awaited.
		Robolectric.buildActivity(SplashActivity.class).setup();
		return nextActivity();
	}

	/** Logs in through the splash screen and opens the main screen as the app does. */
	public static MainActivity openMain(String user, String password) {
		// The intent the splash started is passed on, so MainActivity receives whatever extras the
		// app gave it.
		return (MainActivity) Robolectric.buildActivity(MainActivity.class, startSplash(user, password)).setup().get();
	}

	/** The first view under root that shows this text. */
	public static View withText(View root, String text) {
		// The search is depth-first with children in order, and returns null when no view matches.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The message of the newest alert dialog, or null. */
	public static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dismissed dialog counts as none, so waiting for a message never matches an old closed
		// dialog.
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** The texts a screen shows: those of its visible text views, and the items of its lists. */
	public static void texts(View view, List<String> out) {
		// A hidden view and everything below it are skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// An adapter view contributes its items' toString values, not its child views.
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				out.add(String.valueOf(adapter.getItem(i)));
			}
		} else if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field contributes its hint instead. A field with neither text nor hint adds
			// nothing.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				out.add(shown.toString());
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
