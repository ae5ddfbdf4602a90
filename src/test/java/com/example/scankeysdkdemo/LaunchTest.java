/*
 * Checks the demo app's start under Robolectric. The application is a DemoApplication whose SDK
 * base has already loaded its settings. The splash screen shows the app name as its only content
 * view and starts MainActivity only once 2500 ms of main-looper time have passed, finishing
 * itself. A back press during that wait means nothing starts.
 */
package com.example.scankeysdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravavik.scankey.ScanKeyApplicaton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void splashOpensMainActivityAfter2500ms() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof DemoApplication);
		// ScanKeyApplicaton.onCreate ran: its settings are readable
		assertEquals("S", ScanKeyApplicaton.getIconSize());
		SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		ViewGroup content = (ViewGroup) splash.findViewById(android.R.id.content);
		assertEquals(splash.getString(R.string.app_name), ((TextView) content.getChildAt(0)).getText().toString());
		// Advancing the main looper 2400 ms and then 100 ms more brackets the delay: nothing has
		// started just before 2500 ms, and the start happens exactly at it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void backDuringTheWaitCancels() {
		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
		// The press comes before any looper time passes, so the delayed start is still pending.
		// Idling 3000 ms, well past the 2500 ms delay, shows it never fires.
		controller.get().onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}
}
