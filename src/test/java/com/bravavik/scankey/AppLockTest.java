/*
 * Robolectric tests of choosing the lock app. setUp registers a fake launcher activity so the
 * picker has an entry, then opens Settings. pick drives the whole round trip: the tap in Settings,
 * the picker activity, a row tap or Back, and delivery of the result to Settings, since
 * Robolectric does not deliver activity results by itself. The tests check the label Settings
 * shows, what save stores, the picker's radio marks, and that a scan first launches the stored app
 * or, when that app is missing, stops with a toast.
 */
package com.bravavik.scankey;

import static com.bravavik.scankey.ScannerHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bravavik.scankey.bean.AppInfo;
import com.example.scankeysdkdemo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

	/**
	 * The component that the picker row, the stored lock and the launched scan app must all match.
	 */
	private static final ComponentName MAPS = new ComponentName("com.maps", "com.maps.Main");

	private Settings settings;

	@Before
	public void setUp() throws Exception {
		// Mounted external storage lets Settings open without its no-storage alert.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// addActivityIfNotPresent returns the ActivityInfo, and its nonLocalizedLabel becomes the
		// row text that row() searches for.
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(MAPS).nonLocalizedLabel = "Maps";
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Without this launcher filter, the MAIN/LAUNCHER query in ShowListActivity would not
		// return the activity.
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(MAPS, launcher);
		settings = Robolectric.buildActivity(Settings.class).setup().get();
	}

	/** Opens the picker from Settings, taps the row showing label (or Back when null) and hands the result back. */
	private void pick(String label) {
		settings.findViewById(R.id.app_lock).performClick();
		// Settings must have called startActivityForResult; the recorded request carries the
		// intent that builds the picker and routes the result back.
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(ShowListActivity.class.getName(), request.intent.getComponent().getClassName());
		ShowListActivity list = Robolectric.buildActivity(ShowListActivity.class, request.intent).setup().get();
		if (label == null) {
			list.onBackPressed();
		} else {
			shadowOf(list.getListView()).performItemClick(row(list, label));
		}
		assertTrue(list.isFinishing());
		// receiveResult passes the picker's code and intent to Settings as the platform would.
		// After Back the code is the default, not RESULT_OK.
		shadowOf(settings).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/**
	 * Searches by displayed label instead of a fixed position, because the order of launchable
	 * apps is not fixed. The test fails if no row has that label.
	 */
	private int row(ShowListActivity list, String label) {
		ListView view = list.getListView();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// A null convertView makes getView inflate a fresh row for each check.
			if (label.equals(((TextView) view.getAdapter().getView(i, null, view).findViewById(R.id.tvLabel)).getText())) {
				return i;
			}
		}
		throw new AssertionError(label + " is not listed");
	}

	private String lockText() {
		return ((TextView) settings.findViewById(R.id.app_lock)).getText().toString();
	}

	@Test
	public void pickedAppIsShownAndSaved() {
		pick("Maps");
		assertEquals("Maps", lockText());
		settings.findViewById(R.id.save).performClick();
		// Read after save: the stored AppInfo carries the package and class that were picked.
		AppInfo stored = ScanKeyApplicaton.getAppLockInfo();
		assertEquals("com.maps", stored.getPkgName());
		assertEquals("com.maps.Main", stored.getActivityName());
	}

	@Test
	public void pickerChecksTheStoredAppBackKeepsItDisableClearsIt() {
		ScanKeyApplicaton.setAppLockInfo(new AppInfo("Maps", "com.maps", "com.maps.Main"));
		// Built without an intent, since only its adapter is checked here.
		ShowListActivity list = Robolectric.buildActivity(ShowListActivity.class).setup().get();
		ListView view = list.getListView();
		assertEquals(settings.getString(R.string.disable_t),
				((TextView) view.getAdapter().getView(0, null, view).findViewById(R.id.tvLabel)).getText());
		// With a lock stored, row 0 is unchecked and the Maps row is checked by its package and
		// class match.
		assertFalse(((RadioButton) view.getAdapter().getView(0, null, view).findViewById(R.id.radio_btn)).isChecked());
		assertTrue(((RadioButton) view.getAdapter().getView(row(list, "Maps"), null, view).findViewById(R.id.radio_btn))
				.isChecked());

		// Back returns no RESULT_OK, and Settings keeps showing Maps.
		pick(null);
		assertEquals("Maps", lockText());
		// Tapping the no-app row by its label returns an intent without APP_INFO, and the save
		// that follows clears the stored lock.
		pick(settings.getString(R.string.disable_t));
		assertEquals(settings.getString(R.string.disable_t), lockText());
		settings.findViewById(R.id.save).performClick();
		assertNull(ScanKeyApplicaton.getAppLockInfo());
	}

	@Test
	public void scanStartsTheLockAppFirst() throws Exception {
		// mountStorage(true) gives the scan a real folder to write its output file into.
		File dir = ScannerHost.mountStorage(true);
		ScanKeyApplicaton.setAppLockInfo(new AppInfo("Maps", "com.maps", "com.maps.Main"));
		MSSDK.scanByUsb(app());
		Intent started = shadowOf(app()).getNextStartedActivity();
		// The lock app is started first, and the scan still writes its file.
		assertEquals(MAPS, started.getComponent());
		assertTrue(new File(dir, "HTA02100.000").exists());
	}

	@Test
	public void missingLockAppStopsTheScan() throws Exception {
		File dir = ScannerHost.mountStorage(true);
		ScanKeyApplicaton.setAppLockInfo(new AppInfo("Gone", "com.gone", "com.gone.Main"));
		MSSDK.scanByUsb(app());
		// The toast names the app by its stored label. No file is written and scanning stays
		// allowed afterwards.
		assertEquals("Gone is not found!", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(dir, "HTA02100.000").exists());
		assertTrue(ScanKeyApplicaton.isAbleScan());
	}
}
