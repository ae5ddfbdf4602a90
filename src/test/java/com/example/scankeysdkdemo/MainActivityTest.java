/*
 * Drives MainActivity through its views, with a shadow for the input method picker. It checks scan
 * feedback (label colour, tone and vibration), the EAN/UPC checksum, the option checkboxes, the
 * menu and the hidden settings button. It also checks the buttons that probe the scanner, write
 * the trigger file and open the picker. ScannerHost supplies the app, idle(), the media players,
 * and the fake scanner, storage and media provider. The activity's options are static and outlive
 * a test, so setUp resets them before every test.
 */
package com.example.scankeysdkdemo;

import static com.bravavik.scankey.ScannerHost.app;
import static com.bravavik.scankey.ScannerHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bravavik.scankey.ScanKeyApplicaton;
import com.bravavik.scankey.ScannerHost;
import com.bravavik.scankey.Settings;
import com.bravavik.scankey.service.FloatWindowService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScannerHost.Picker.class)
public class MainActivityTest {

	private MainActivity activity;
	private List<MediaPlayer> players;

	@Before
	public void setUp() {
		players = ScannerHost.players();
		activity = Robolectric.setupActivity(MainActivity.class);
		idle();
		// the options are static: set them to their first values
		options(false, false, true, true);
		// Sound1 is clicked last so it ends up chosen; clicking sound2 first makes that click a
		// change from another sound whatever the last test left selected.
		activity.findViewById(R.id.sound2).performClick();
		activity.findViewById(R.id.sound1).performClick();
	}

	private void options(boolean silent, boolean vibrate, boolean flash, boolean checksum) {
		check(R.id.silent, silent);
		check(R.id.vibrate, vibrate);
		check(R.id.flash, flash);
		check(R.id.checkeanupc, checksum);
	}

	private void check(int id, boolean on) {
		CheckBox box = (CheckBox) activity.findViewById(id);
		// A click toggles the box and runs the activity's click handling, so it is sent only when
		// the state differs; an unconditional click would flip a box that is already right.
		if (box.isChecked() != on) {
			box.performClick();
		}
	}

	private void scan(String code) {
		EditText barcode = (EditText) activity.findViewById(R.id.barcode);
		barcode.setText(code);
		// The code is submitted the way a keyboard-style scanner sends it, as ENTER down followed
		// by ENTER up.
		barcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		barcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	private Integer labelColor() {
		Object background = activity.findViewById(R.id.label).getBackground();
		// This returns null when the label has no colour background, which the tests read as no
		// flash.
		return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : null;
	}

	private long vibrated() {
		// The shadow vibrator reports the duration of the last vibrate call, and 0 when nothing
		// vibrated.
		return shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	@Test
	public void goodScanFlashesGreenPlaysTheToneAndRestoresTheLabel() {
		check(R.id.vibrate, true);
		// This is a valid EAN-13: the weights 1,3,1,3… over the first 12 digits give 89, and (10 −
		// 9) = 1 is the last digit. Ending it in 2 instead makes the bad scan used elsewhere.
		scan("4006381333931");
		assertEquals(Color.parseColor("#bdfcc9"), (int) labelColor());
		assertEquals(Arrays.asList(ScannerHost.raw(R.raw.tone1)), ScannerHost.playing(players));
		assertEquals(500, vibrated());
		assertTrue(activity.findViewById(R.id.barcode).hasFocus());
		// Waiting 600 ms passes the point where the green flash is removed and the label's
		// background is cleared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertNull(labelColor());
	}

	@Test
	public void badScanFlashesRedAndPlaysTheFailureTone() {
		check(R.id.vibrate, true);
		scan("4006381333932");
		assertEquals(Color.parseColor("#ffb6c1"), (int) labelColor());
		// The failure sound goes through ToneGenerator, not the MediaPlayers, and a bad scan does
		// not vibrate even with vibrate on.
		assertEquals(95, ShadowToneGenerator.getPlayedTones().get(0).type());
		assertTrue(ScannerHost.playing(players).isEmpty());
		assertEquals(0, vibrated());
	}

	@Test
	public void verifyCodeChecksEan8UpcAEan13() {
		// For EAN-8, the weights 3,1,3… over 9638507 give 86, so the check digit is 4.
		// "0000000000000" passes because a sum of 0 needs a check digit of 0.
		assertTrue(MainActivity.verifyCode("96385074"));
		assertTrue(MainActivity.verifyCode("036000291452"));
		assertTrue(MainActivity.verifyCode("4006381333931"));
		assertTrue(MainActivity.verifyCode("0000000000000"));
		assertFalse(MainActivity.verifyCode("96385075"));
		assertFalse(MainActivity.verifyCode("036000291453"));
		// As a 12-digit UPC-A, the first 11 digits weigh 80, so the check digit must be 0, not 3.
		// The 14-digit, empty and non-digit codes fail on their form.
		assertFalse(MainActivity.verifyCode("400638133393"));
		assertFalse(MainActivity.verifyCode("40063813339310"));
		assertFalse(MainActivity.verifyCode(""));
		assertFalse(MainActivity.verifyCode("9638507A"));
	}

	@Test
	public void optionsChangeTheFeedback() {
		// Silent: no tone; Flash off: no colour
		options(true, false, false, true);
		// The checksum is still on here, so this is a failing scan that would normally flash red
		// and sound a tone.
		scan("4006381333932");
		assertNull(labelColor());
		assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
		// Checksum test off: a bad code counts as good, with the chosen tone
		options(false, true, true, false);
		activity.findViewById(R.id.sound3).performClick();
		scan("4006381333932");
		assertEquals(Color.parseColor("#bdfcc9"), (int) labelColor());
		assertEquals(Arrays.asList(ScannerHost.raw(R.raw.tone3)), ScannerHost.playing(players));
		assertEquals(500, vibrated());
	}

	@Test
	public void clearMenuAndHiddenSettingsButton() {
		EditText barcode = (EditText) activity.findViewById(R.id.barcode);
		barcode.setText("123");
		// Focus is moved away first, so the next check shows that the clear button hands focus
		// back to the barcode field.
		activity.findViewById(R.id.btn).requestFocus();
		activity.findViewById(R.id.btn5).performClick();
		assertEquals("", barcode.getText().toString());
		assertTrue(barcode.hasFocus());

		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals(activity.getString(R.string.settings), menu.findItem(R.id.action_settings).getTitle().toString());

		View btn = activity.findViewById(R.id.btn);
		assertEquals(View.GONE, btn.getVisibility());
		// The button is GONE, but performClick still runs its listener, which opens Settings and
		// finishes the activity.
		btn.performClick();
		assertEquals(Settings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void btn2TellsWhetherTheScannerIsAttached() throws Exception {
		activity.findViewById(R.id.btn2).performClick();
		assertEquals("it's NOT the MS USB DEVICE", ShadowToast.getTextOfLatestToast());
		// An attached scanner alone is not enough; the toast changes only once its storage is
		// mounted as well.
		ScannerHost.attachScanner();
		activity.findViewById(R.id.btn2).performClick();
		assertEquals("it's NOT the MS USB DEVICE", ShadowToast.getTextOfLatestToast());
		ScannerHost.mountStorage(true);
		activity.findViewById(R.id.btn2).performClick();
		assertEquals("it's the MS USB DEVICE", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storageLocationIsStoredWhenItsVolumeMounts() throws Exception {
		File dir = ScannerHost.mountStorage(true);
		assertEquals(dir, new File(ScanKeyApplicaton.getMassStorageFile()));
	}

	@Test
	public void btn3WritesTheTriggerWithFeedback() throws Exception {
		File dir = ScannerHost.mountStorage(true);
		ScanKeyApplicaton.setSilent(false);
		ScanKeyApplicaton.setVibrate(true);
		// with no window service there is no player for a custom sound file: the raw sound plays
		File mp3 = new File(Settings.SOUND_PATH, "1.mp3");
		mp3.getParentFile().mkdirs();
		Files.write(mp3.toPath(), new byte[] { 1, 2, 3 });
		activity.findViewById(R.id.btn3).performClick();
		mp3.delete();
		assertTrue(new File(dir, "HTA02100.000").exists());
		// The expected sound is the raw sound for the stored sound kind, and scanning is enabled
		// again afterwards.
		assertEquals(Arrays.asList(ScannerHost.raw(ScanKeyApplicaton.getSoundKind())), ScannerHost.playing(players));
		assertEquals(500, vibrated());
		assertTrue(ScanKeyApplicaton.isAbleScan());
	}

	@Test
	public void btn3WithoutStorageStops() {
		activity.findViewById(R.id.btn3).performClick();
		assertEquals("No usb-device", ShadowToast.getTextOfLatestToast());
		// With no mounted storage, the button marks the app stopped and stops the floating window
		// service.
		assertTrue(ScanKeyApplicaton.isStop());
		Intent stopped = shadowOf(activity.getApplication()).getNextStoppedService();
		assertEquals(FloatWindowService.class.getName(), stopped.getComponent().getClassName());
	}

	@Test
	public void btn3MakesAMissingFolderThroughMediaFile() throws Exception {
		// The media provider is set up before the storage is mounted, so the missing folder and
		// the trigger file can be made through MediaStore.
		ScannerHost.mediaProvider();
		File dir = ScannerHost.mountStorage(false);
		activity.findViewById(R.id.btn3).performClick();
		File trigger = new File(dir, "HTA02100.000");
		assertTrue(trigger.isFile());
		assertEquals("HTA02100\n", new String(Files.readAllBytes(trigger.toPath()), "UTF-8"));
	}

	@Test
	public void btn4ShowsTheInputMethodPicker() {
		// The shown counter is static and outlives a test, so it is zeroed before being counted.
		ScannerHost.Picker.shown = 0;
		// Focus is placed on another button, so the last assert shows that the picker button
		// returns focus to the barcode field.
		activity.findViewById(R.id.btn5).requestFocus();
		activity.findViewById(R.id.btn4).performClick();
		assertEquals(1, ScannerHost.Picker.shown);
		assertTrue(activity.findViewById(R.id.barcode).hasFocus());
	}
}
