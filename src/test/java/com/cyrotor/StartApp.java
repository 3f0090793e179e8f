package com.cyrotor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.cyrotor.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubs.TrackingServer;

/**
 * The start command (README): launches the app in Robolectric as Android does from its manifest
 * (MyApp, then the launcher activity) with the address settings on this machine, and prints each
 * screen it reaches. -Daccount=USER saves that account of stubs/data/tracking.txt, as a previous
 * login leaves it, and starts the tracking server stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	private static void print(String what, Activity activity) {
		List<String> texts = new ArrayList<String>();
		TestSupport.texts(activity.getWindow().getDecorView(), texts);
		System.out.println(what + activity.getClass().getSimpleName() + " " + texts);
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(app);
		helper.putString("server_address", "127.0.0.1");
		TrackingServer server = null;
		// The default is empty. With no -Daccount, no server starts and no account is saved, so
		// the app sees only the address setting.
		String account = System.getProperty("account", "");
		if (!account.isEmpty()) {
			server = TestSupport.startServer(app);
			for (String line : Files.readAllLines(Paths.get(TestSupport.TRACKING_DATA))) {
				// Data lines start with "user;" and field 1 is the password. The ";" keeps "demo"
				// from matching a line of "demo2".
				if (line.startsWith(account + ";")) {
					helper.putString("username", account);
					helper.putString("password", line.split(";")[1]);
				}
			}
		}
		System.out.println("Application: " + app.getClass().getName());
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The loop ends once 5 s pass with no new screen. Each new screen renews the 5 s.
		long quietUntil = System.currentTimeMillis() + 5000;
		while (intent != null || System.currentTimeMillis() < quietUntil) {
			if (intent != null) {
				Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent).setup().get();
				shadowOf(Looper.getMainLooper()).idle();
				print("Screen: ", activity);
				if (activity instanceof TabActivity) {
					TabHost tabs = ((TabActivity) activity).getTabHost();
					// The loop starts at 1 because tab 0 is already shown and was printed with the
					// screen. The host is set back to tab 0 afterwards.
					for (int i = 1; i < tabs.getTabWidget().getTabCount(); i++) {
						tabs.setCurrentTab(i);
						shadowOf(Looper.getMainLooper()).idle();
						print("  tab: ", ((TabActivity) activity).getCurrentActivity());
					}
					tabs.setCurrentTab(0);
				}
				quietUntil = System.currentTimeMillis() + 5000;
			}
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(app).getNextStartedActivity();
			if (intent != null && intent.getComponent() == null) {
				intent = null; // an intent to another app (the home screen): not this app's screen
			}
		}
		TestSupport.reset();
		if (server != null) {
			server.close();
		}
	}
}
