/*
 * Starts the splash screen with no account saved and no tracking server running, only a loopback
 * server address set, and checks that it ends on the login screen. waitFor idles the main looper
 * for up to 30 seconds until the splash screen starts another activity. tearDown then resets the
 * app's static socket state and cache.
 */
package com.cyrotor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyrotor.ui.LoginActivity;
import com.cyrotor.ui.SplashActivity;
import com.cyrotor.utils.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void tearDown() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void splashWithNoSavedAccountAndNoServerEndsOnLogin() {
		SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).putString("server_address", "127.0.0.1");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// A one-element array holds the intent because the lambda cannot assign to a local
		// variable, only into an effectively final one's contents.
		Intent[] next = new Intent[1];
		TestSupport.waitFor("the next screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
	}
}
