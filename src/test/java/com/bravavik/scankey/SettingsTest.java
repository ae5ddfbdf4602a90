/*
 * Robolectric tests of the Settings screen, with the Picker shadow installed. Each test opens a
 * fresh Settings through open(), which keeps the controller and activity in fields for the
 * checked, click and answer helpers. The tests cover the stored values shown on open, the physical
 * keyboard dialog, the storage and USB checks, save, the reset and cancel dialogs, and the sound
 * and icon previews. Stored values live in ScanKeyApplicaton, so a test sets them before open and
 * reads them after a save or pause.
 */
package com.bravavik.scankey;

import static com.bravavik.scankey.ScannerHost.app;
import static com.bravavik.scankey.ScannerHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavik.scankey.bean.AppInfo;
import com.bravavik.scankey.service.FloatWindowService;
import com.example.scankeysdkdemo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScannerHost.Picker.class)
public class SettingsTest {

	private ActivityController<Settings> controller;
	private Settings settings;

	@Before
	public void setUp() {
		// Mounted storage keeps Settings from showing its no-storage alert unless a test changes
		// the state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private Settings open() {
		controller = Robolectric.buildActivity(Settings.class).setup();
		settings = controller.get();
		return settings;
	}

	private boolean checked(int id) {
		return ((CompoundButton) settings.findViewById(id)).isChecked();
	}

	private void click(int id) {
		settings.findViewById(id).performClick();
	}

	private void answer(int button) {
		// Clicks a button of the most recent alert, then idles so that work posted by the click
		// runs.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void opensWithTheStoredValues() {
		open();
		// Defaults: icon1, size S, sound 1, silent on, vibrate off, log off, and no lock app.
		assertTrue(checked(R.id.icon1) && checked(R.id.size_s) && checked(R.id.sound_1) && checked(R.id.silent));
		assertFalse(checked(R.id.vibrate) || checked(R.id.log_yes));
		assertTrue(checked(R.id.log_no));
		assertEquals(settings.getString(R.string.disable_t), ((TextView) settings.findViewById(R.id.app_lock)).getText());

		ScanKeyApplicaton.setIconKind(R.raw.on3);
		ScanKeyApplicaton.setIconSize("L");
		ScanKeyApplicaton.setSoundKind(R.raw.sound_4);
		ScanKeyApplicaton.setSilent(false);
		ScanKeyApplicaton.setVibrate(true);
		ScanKeyApplicaton.setSaveLog(true);
		// Every stored value is changed before the second open, so each control must read its own
		// setting.
		ScanKeyApplicaton.setAppLockInfo(new AppInfo("Maps", "com.maps", "com.maps.Main"));
		open();
		assertTrue(checked(R.id.icon3) && checked(R.id.size_l) && checked(R.id.sound_4) && checked(R.id.vibrate)
				&& checked(R.id.log_yes));
		assertFalse(checked(R.id.icon1) || checked(R.id.size_s) || checked(R.id.sound_1) || checked(R.id.silent));
		assertEquals("Maps", ((TextView) settings.findViewById(R.id.app_lock)).getText());
	}

	@Test
	public void keyboardDialogYesShowsThePickerNoCloses() {
		ScannerHost.Picker.shown = 0;
		open();
		// The keyboard dialog appears only after the looper runs, so idle comes before it is read.
		idle();
		assertEquals(settings.getString(R.string.physical_keyboard),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		// Yes shows the picker once and leaves Settings open; No finishes Settings.
		assertEquals(1, ScannerHost.Picker.shown);
		assertFalse(settings.isFinishing());
		open();
		idle();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void storageMountedMakesTheFoldersUnmountedCloses() throws Exception {
		open();
		// With storage mounted, opening Settings creates both folders.
		assertTrue(new File(Settings.SOUND_PATH).isDirectory());
		assertTrue(new File(Settings.ICON_PATH).isDirectory());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		open();
		// The alert is second from the end of the shown dialogs, because another dialog is shown
		// after it.
		AlertDialog alert = (AlertDialog) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
		assertEquals(settings.getString(R.string.no_storage), shadowOf(alert).getMessage().toString());
		assertFalse(settings.isFinishing());
		// the alert's timer runs on its own thread for 2.5 s
		for (int i = 0; i < 50 && !settings.isFinishing(); i++) {
			Thread.sleep(100);
			idle();
		}
		assertTrue(settings.isFinishing());
		assertFalse(alert.isShowing());
	}

	@Test
	public void usbCheckClearsTheStorageOrAsksToReinsert() throws Exception {
		// no scanner: the stored storage is cleared
		ScannerHost.mountStorage(true);
		open();
		assertNull(ScanKeyApplicaton.getMassStorageFile());

		// With a scanner attached, opening Settings asks by toast for it to be reinserted.
		ScannerHost.attachScanner();
		open();
		assertEquals("Please reinsert the usb-scanning-equipment", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveStoresTheChoicesAndStartsTheWindow() {
		open();
		click(R.id.icon2);
		click(R.id.size_m);
		click(R.id.sound_3);
		click(R.id.log_yes);
		// Silent starts on and vibrate off, so these two clicks toggle them to off and on.
		click(R.id.silent);
		click(R.id.vibrate);
		click(R.id.save);
		assertTrue(settings.isFinishing());
		// The service start is asked for on pause, so the started-service check comes after it.
		controller.pause();
		assertEquals(R.raw.on2, ScanKeyApplicaton.getIconKind());
		assertEquals("M", ScanKeyApplicaton.getIconSize());
		assertEquals(R.raw.sound_3, ScanKeyApplicaton.getSoundKind());
		assertTrue(ScanKeyApplicaton.isSaveLog() && ScanKeyApplicaton.isVibrate());
		assertFalse(ScanKeyApplicaton.isSilent());
		assertEquals(settings.getString(R.string.success), ShadowToast.getTextOfLatestToast());
		// Save leads to a first-boot start of the service.
		Intent started = shadowOf(settings).getNextStartedService();
		assertEquals(FloatWindowService.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra(FloatWindowService.IS_FIRST_BOOT, false));
	}

	@Test
	public void saveKeepsTheStoredLockApp() {
		ScanKeyApplicaton.setAppLockInfo(new AppInfo("Maps", "com.maps", "com.maps.Main"));
		open();
		// Saving without touching the lock row keeps the stored app.
		click(R.id.save);
		assertEquals("com.maps", ScanKeyApplicaton.getAppLockInfo().getPkgName());
	}

	@Test
	public void resetAndCancelAskFirst() {
		ScanKeyApplicaton.setVibrate(true);
		ScanKeyApplicaton.setIconSize("L");
		open();
		click(R.id.reset);
		// No leaves Settings open.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(settings.isFinishing());
		click(R.id.reset);
		assertEquals(settings.getString(R.string.reset_values),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Yes resets and finishes: vibrate goes back off and size back to S.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(settings.isFinishing());
		assertFalse(ScanKeyApplicaton.isVibrate());
		assertEquals("S", ScanKeyApplicaton.getIconSize());

		open();
		click(R.id.vibrate);
		// Cancel after a change asks to quit. Yes finishes without storing the change and without
		// the success toast.
		click(R.id.cancel);
		assertEquals(settings.getString(R.string.quit),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(settings.isFinishing());
		controller.pause();
		assertFalse(ScanKeyApplicaton.isVibrate());
		assertFalse(settings.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void soundPreviewPlaysTheSoundAndItsFile() throws Exception {
		List<MediaPlayer> players = ScannerHost.players();
		open();
		// the preview's player fails a call in the wrong state as on a device
		shadowOf(players.get(0)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		click(R.id.sound_2);
		// With no file present, the raw sound_2 resource plays.
		assertTrue(ScannerHost.playing(players).contains(ScannerHost.raw(R.raw.sound_2)));

		File mp3 = new File(Settings.SOUND_PATH, "3.mp3");
		// Writing 3.mp3 into the sound folder overrides raw sound_3.
		Files.write(mp3.toPath(), new byte[] { 1, 2, 3 });
		click(R.id.sound_3);
		org.robolectric.shadows.util.DataSource file = org.robolectric.shadows.util.DataSource.toDataSource(mp3.getPath());
		// the file stands in for the raw sound, and plays again from the start while it still plays
		assertTrue(ScannerHost.playing(players).contains(file));
		assertFalse(ScannerHost.playing(players).contains(ScannerHost.raw(R.raw.sound_3)));
		click(R.id.sound_3);
		mp3.delete();
		// After the second click the player is still STARTED with the file as its source.
		assertTrue(ScannerHost.playing(players).contains(file));
	}

	private Bitmap pressAndShow(int id, int action) {
		// A touch at (1, 1) with the given action. The preview appears as a toast whose view is an
		// ImageView with the icon as its background.
		settings.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
		ImageView view = (ImageView) ShadowToast.getLatestToast().getView();
		return ((BitmapDrawable) view.getBackground()).getBitmap();
	}

	@Test
	public void iconPreviewShowsTheIconAtTheCheckedSize() throws Exception {
		open();
		Bitmap on = pressAndShow(R.id.icon4, MotionEvent.ACTION_DOWN);
		Bitmap off = pressAndShow(R.id.icon4, MotionEvent.ACTION_UP);
		// Down shows the on icon and up the off icon. At the default size S both are 48 wide, and
		// they differ at the centre pixel (24, 24).
		assertEquals(48, on.getWidth());
		assertTrue(on.getPixel(24, 24) != off.getPixel(24, 24));
		// Touching a size button checks it and previews at that size: M gives 72, and L gives 96.
		assertEquals(72, pressAndShow(R.id.size_m, MotionEvent.ACTION_DOWN).getWidth());
		assertTrue(checked(R.id.size_m));
		assertEquals(96, pressAndShow(R.id.size_l, MotionEvent.ACTION_UP).getWidth());

		// a file in ScanKey/Icon wins
		File custom = new File(Settings.ICON_PATH, "on4.png");
		Files.copy(app().getResources().openRawResource(R.raw.on1m), custom.toPath());
		// With on4.png present the preview is 72 wide although L is checked, because the copied
		// on1m file is used at its own size.
		assertEquals(72, pressAndShow(R.id.icon4, MotionEvent.ACTION_DOWN).getWidth());
		custom.delete();
	}
}
