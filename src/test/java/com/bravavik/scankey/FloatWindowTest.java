/*
 * Robolectric tests of FloatWindowService and the floating windows. Settings asks for the service
 * when paused, the tests build and start the service by hand, and window() finds views among those
 * the shadow WindowManager holds. The tests cover the stored icon at the stored size, a tap that
 * scans or ends the session when there is no storage, the big window reached by long press and its
 * buttons, Settings hiding the window while in front, the custom sound a scan plays, and a custom
 * icon file.
 */
package com.bravavik.scankey;

import static com.bravavik.scankey.ScannerHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bravavik.scankey.service.FloatWindowService;
import com.example.scankeysdkdemo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

	/**
	 * Kept across calls so later start intents reach the same instance. tearDown destroys it so
	 * the static state of FloatWindowService does not leak into the next test.
	 */
	private ServiceController<FloatWindowService> service;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		// Destroying runs onDestroy, which removes any windows left and clears the static handles.
		if (FloatWindowService.isLive()) {
			service.destroy();
		}
	}

	/** Runs the service starts that an activity asked for. */
	private void runStarts(ActivityController<Settings> settings) {
		Intent start;
		// Drains every queued start in order, until the shadow returns null.
		while ((start = shadowOf(settings.get()).getNextStartedService()) != null) {
			// A new instance is made when none exists yet or the last one was destroyed; otherwise
			// the start goes to the live one, as a repeat start would on a device.
			if (service == null || !FloatWindowService.isLive()) {
				service = Robolectric.buildService(FloatWindowService.class, start).create();
			}
			// The startId is unused by the service, so 1 is passed each time.
			service.withIntent(start).startCommand(0, 1);
		}
	}

	private ActivityController<Settings> leaveSettings(Intent intent) {
		// setup runs create, start and resume. pause is where Settings asks for the service, so
		// starts are drained after it.
		ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class, intent).setup();
		settings.pause();
		runStarts(settings);
		return settings;
	}

	private View window(int id) {
		WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
		// Windows are matched by their root view's id, so the layouts' root ids tell small from
		// big. The method returns null when no such window is shown.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (view.getId() == id) {
				return view;
			}
		}
		return null;
	}

	private View scanIcon() {
		return window(R.id.small_window_layout).findViewById(R.id.scan_float);
	}

	/**
	 * Setting the state picks the matching entry of the state-list drawable, and getCurrent gives
	 * the bitmap shown for that state.
	 */
	private Bitmap icon(int... state) {
		Drawable drawable = ((ImageView) scanIcon()).getDrawable();
		drawable.setState(state);
		return ((BitmapDrawable) drawable.getCurrent()).getBitmap();
	}

	@Test
	public void settingsStartsTheServiceWhichShowsTheStoredIcon() {
		ScanKeyApplicaton.setIconKind(R.raw.on2);
		ScanKeyApplicaton.setIconSize("L");
		ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class).setup();
		settings.pause();
		Intent start = shadowOf(settings.get()).getNextStartedService();
		// The first start from Settings carries IS_FIRST_BOOT set to true.
		assertTrue(start.getBooleanExtra(FloatWindowService.IS_FIRST_BOOT, false));
		service = Robolectric.buildService(FloatWindowService.class, start).create().startCommand(0, 1);
		assertTrue(FloatWindowService.isLive());
		assertNotNull(FloatWindowService.getMediaPlayer());

		Bitmap off = icon(android.R.attr.state_enabled);
		Bitmap on = icon(android.R.attr.state_pressed, android.R.attr.state_enabled);
		// The stored size L gives 96-pixel-wide bitmaps in both states; SettingsTest shows S as 48
		// and M as 72.
		assertEquals(96, off.getWidth());
		assertEquals(96, on.getWidth());
		Bitmap on2l = ((BitmapDrawable) Drawable.createFromStream(app().getResources().openRawResource(R.raw.on2l), null)).getBitmap();
		// The pressed bitmap matches the on2l resource at the centre pixel (48, 48) and the
		// unpressed one differs there, so the on icon shows only while pressed.
		assertEquals(on2l.getPixel(48, 48), on.getPixel(48, 48));
		assertTrue(off.getPixel(48, 48) != on.getPixel(48, 48));
	}

	@Test
	public void tapScansOrWithoutStorageStops() throws Exception {
		File dir = ScannerHost.mountStorage(true);
		// A null intent builds Settings as a launcher start would, without FROM_USER.
		leaveSettings(null);
		// Settings cleared the storage as no scanner is attached: mount it again
		dir = ScannerHost.mountStorage(true);
		scanIcon().performClick();
		assertTrue(new File(dir, "HTA02100.000").exists());

		// With the stored storage file cleared, the next tap ends the session: the small window
		// goes and the service is asked to stop.
		ScanKeyApplicaton.storageMassStorageFile(null);
		scanIcon().performClick();
		assertNull(window(R.id.small_window_layout));
		assertEquals(FloatWindowService.class.getName(),
				shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void longPressShowsTheBigWindow() {
		leaveSettings(null);
		// A long press replaces the small window with the big one.
		scanIcon().performLongClick();
		assertNull(window(R.id.small_window_layout));
		window(R.id.big_window_layout).findViewById(R.id.back).performClick();
		assertNull(window(R.id.big_window_layout));
		assertNotNull(window(R.id.small_window_layout));

		scanIcon().performLongClick();
		window(R.id.big_window_layout).findViewById(R.id.settings).performClick();
		Intent open = shadowOf(app()).getNextStartedActivity();
		assertEquals(Settings.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra(Settings.FROM_USER, false));
		// Settings removes the windows while it shows; its pause restarts the service
		ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class, open).setup();
		assertNull(window(R.id.big_window_layout));
		settings.pause();
		Intent restart = shadowOf(settings.get()).getNextStartedService();
		// A restart from a Settings that the user opened carries no IS_FIRST_BOOT extra.
		assertFalse(restart.hasExtra(FloatWindowService.IS_FIRST_BOOT));
		// The second start goes to the same live instance, and its onStartCommand redraws the
		// small window.
		service.withIntent(restart).startCommand(0, 2);
		assertNotNull(window(R.id.small_window_layout));

		scanIcon().performLongClick();
		// Close removes both windows and asks to stop the service.
		window(R.id.big_window_layout).findViewById(R.id.close).performClick();
		assertNull(window(R.id.big_window_layout));
		assertNull(window(R.id.small_window_layout));
		assertEquals(FloatWindowService.class.getName(),
				shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void settingsHidesTheWindowWhileItShows() {
		leaveSettings(null);
		ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class).setup();
		// While Settings is in front the small window is absent; pause alone brings it back here,
		// without draining the queued starts.
		assertNull(window(R.id.small_window_layout));
		settings.pause();
		assertNotNull(window(R.id.small_window_layout));
	}

	@Test
	public void tapAfterASoundPreviewPlaysTheCustomSound() throws Exception {
		// Called before any service exists so the service's player is recorded, and so every
		// source reports media info that lets it prepare.
		ScannerHost.players();
		ScanKeyApplicaton.setSilent(false);
		ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class).setup();
		File mp3 = new File(Settings.SOUND_PATH, "1.mp3");
		Files.write(mp3.toPath(), new byte[] { 1, 2, 3 });
		// With 1.mp3 present, tapping sound_1 selects that file and previews it in Settings.
		settings.get().findViewById(R.id.sound_1).performClick();
		settings.pause();
		runStarts(settings);
		// Settings is torn down before the scan, so the scan's sound can come only from the
		// service.
		settings.stop().destroy();
		ScannerHost.mountStorage(true);
		// the service's own player plays the file; a call in the wrong state fails as on a device
		List<MediaPlayer> player = Arrays.asList(FloatWindowService.getMediaPlayer());
		shadowOf(player.get(0)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		scanIcon().performClick();
		// The file is deleted after the tap, so the check relies on the path the player took
		// during the tap.
		mp3.delete();
		// The custom file's path plays, not the raw sound_1 resource.
		assertEquals(Arrays.asList(DataSource.toDataSource(mp3.getPath())), ScannerHost.playing(player));
	}

	@Test
	public void customOff4IconIsShown() throws Exception {
		ScanKeyApplicaton.setIconKind(R.raw.on4);
		new File(Settings.ICON_PATH).mkdirs();
		File custom = new File(Settings.ICON_PATH, "off4.png");
		// The custom off4.png is a copy of on1l. Because it is deleted before the check, the icon
		// must have been read when the window was built. Its width of 96 comes from the file
		// itself, which is used without rescaling, as SettingsTest also shows for on4.png.
		Files.copy(app().getResources().openRawResource(R.raw.on1l), custom.toPath());
		leaveSettings(null);
		custom.delete();
		assertEquals(96, icon(android.R.attr.state_enabled).getWidth());
	}
}
