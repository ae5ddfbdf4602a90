/*
 * Holds the app's persisted state in two private SharedPreferences files: "record" for the mounted
 * storage URI and the stop flag, and "settings" for user options such as sound, vibration, log,
 * lock, icon pair, icon size and click time. onCreate must run first: it caches the raw resource
 * ids, fills the two static weak references the static getters and setters read, then registers a
 * receiver that saves the URI of each mounted volume. Each setter writes with commit and returns
 * whether the write succeeded. Icon choices are saved as a Gson JSON array of an on id and an off
 * id, and app lock info as Gson JSON.
 */
package com.bravavik.scankey;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.bravavik.scankey.bean.AppInfo;
import com.bravavik.scankey.lib.ResourceMap;

import java.lang.ref.WeakReference;
import java.net.URI;

public class ScanKeyApplicaton extends Application {

	/**
	 * Public key under which setStoped and isStop keep the stop flag in the record file, whatever
	 * its text suggests.
	 */
	public final static String TAG_IS_VIEW_INITED = "view_is_inited";
	private static WeakReference<SharedPreferences> mRecordsSharedPreferences;
	private static WeakReference<SharedPreferences> mSettingsSharedPreferences;
	/**
	 * Names of the two preference files, passed to getSharedPreferences in
	 * initRecordsSharedPreferences.
	 */
	private static String DATABASE_RECORD = "record";
	private static String SETTING_DATA = "settings";
	/**
	 * Keys below live in the settings file, so resetSettings wipes them all; only the uri and stop
	 * flag in the record file survive a reset.
	 */
	private static final String KEY_IS_SCAN = "scan_flag";

	private static final String KEY_APP_LOCK = "lock";
	private static final String KEY_APPINFO = "lock_appinfo";

	private static final String KEY_LOG = "log";
	private static final String KEY_SOUND_VIBRATE = "vibrate";
	private static final String KEY_SOUND_SILENT = "silent";
	private static final String KEY_SOUND_KIND = "sound_kind";
	private static final String KEY_ICON = "icon";
	private static final String KEY_PLAY_DATAS = "play_datas";
	private static final String KEY_CLICK_TIME = "click_time";
	private static final String KEY_ICON_SIZE = "icon_size";

	/**
	 * Raw resource ids copied from ResourceMap in initRes; until then they hold 0, so setIconKind,
	 * getIcons and getSoundKind depend on onCreate having run.
	 */
	private static int on1, on2, on3, on4, on5, off1, off2, off3, off4, off5,
			sound_1;

	public void onCreate() {
		super.onCreate();
		// initRes comes first so the cached ids exist before any settings call compares against
		// them or returns them as defaults.
		initRes();
		// Every static accessor dereferences these weak references, so this must run before the
		// receiver below can fire or any other code reads settings.
		initRecordsSharedPreferences();
		// The scanner's storage is stored when its volume mounts.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		// A filter with a data scheme matches the mount intents, which carry a file URI as data;
		// without it they would not reach this receiver.
		filter.addDataScheme("file");
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The intent's data URI becomes a java.net.URI and replaces any earlier stored
				// volume.
				storageMassStorageFile(URI.create(intent.getData().toString()));
			}
		}, filter);
	}

	private void initRes() {
		on1 = ResourceMap.getRaw_on1();
		on2 = ResourceMap.getRaw_on2();
		on3 = ResourceMap.getRaw_on3();
		on4 = ResourceMap.getRaw_on4();
		on5 = ResourceMap.getRaw_on5();

		off1 = ResourceMap.getRaw_off1();
		off2 = ResourceMap.getRaw_off2();
		off3 = ResourceMap.getRaw_off3();
		off4 = ResourceMap.getRaw_off4();
		off5 = ResourceMap.getRaw_off5();

		sound_1 = ResourceMap.getRaw_sound1();
	}

	private void initRecordsSharedPreferences() {
		SharedPreferences sp = getSharedPreferences(DATABASE_RECORD,
				Context.MODE_PRIVATE);
		mRecordsSharedPreferences = new WeakReference<SharedPreferences>(sp);

		SharedPreferences spSettings = getSharedPreferences(SETTING_DATA,
				Context.MODE_PRIVATE);
		mSettingsSharedPreferences = new WeakReference<SharedPreferences>(
				spSettings);
	}

	private static SharedPreferences getRecordSharedPreferences() {
		return mRecordsSharedPreferences.get();
	}

	/**
	 * A null uri is stored as the text "-1", the same marker getMassStorageFile treats as no
	 * storage.
	 */
	public static boolean storageMassStorageFile(URI uri) {
		SharedPreferences sp = getRecordSharedPreferences();
		SharedPreferences.Editor ed = sp.edit();
		if (uri != null) {
			ed.putString("uri", uri.toString());
		} else {
			ed.putString("uri", "-1");
		}
		return ed.commit();
	}

	/**
	 * Both a missing key and the stored "-1" give null; otherwise the stored text is parsed back,
	 * so a value saved from a mount broadcast round-trips unchanged.
	 */
	public static URI getMassStorageFile() {
		SharedPreferences sp = getRecordSharedPreferences();
		String uriStr = sp.getString("uri", "-1");
		if (uriStr.equals("-1")) {
			return null;
		}
		return URI.create(uriStr);
	}

	/**
	 * Writes to the record file under TAG_IS_VIEW_INITED; isStop reads it back with false when
	 * never set.
	 */
	public static boolean setStoped(boolean b) {
		SharedPreferences sp = getRecordSharedPreferences();
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean(TAG_IS_VIEW_INITED, b);
		return ed.commit();
	}

	public static boolean isStop() {
		SharedPreferences sp = getRecordSharedPreferences();
		return sp.getBoolean(TAG_IS_VIEW_INITED, false);
	}

	/* **************************************settings interfaces* */

	private static SharedPreferences getSettingsSharedPreferences() {
		return mSettingsSharedPreferences.get();
	}

	private static boolean putString(String key, String value) {
		SharedPreferences sp = getSettingsSharedPreferences();
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(key, value);
		return ed.commit();
	}

	private static boolean putInt(String key, int value) {
		SharedPreferences sp = getSettingsSharedPreferences();
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt(key, value);
		return ed.commit();
	}

	/**
	 * Gson turns the array into JSON text, e.g. {5, 8} becomes "[5,8]", which getIcons parses back
	 * into int[].
	 */
	private static boolean putIntArray(String key, int[] values) {
		SharedPreferences sp = getSettingsSharedPreferences();
		SharedPreferences.Editor ed = sp.edit();
		Gson gson = new Gson();
		String arrays = gson.toJson(values);
		ed.putString(key, arrays);
		return ed.commit();
	}

	private static boolean putBoolean(String key, boolean value) {
		SharedPreferences sp = getSettingsSharedPreferences();
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean(key, value);
		return ed.commit();
	}

	private static boolean putLong(String key, long value) {
		SharedPreferences sp = getSettingsSharedPreferences();
		SharedPreferences.Editor ed = sp.edit();
		ed.putLong(key, value);
		return ed.commit();
	}

	private static boolean putAppInfo(String key, AppInfo value) {
		SharedPreferences sp = getSettingsSharedPreferences();
		SharedPreferences.Editor ed = sp.edit();
		// Putting a null string removes the key, so getAppLockInfo then finds nothing and returns
		// null.
		if (value == null) {
			ed.putString(key, null);
		} else {
			Gson gson = new Gson();
			String arrays = gson.toJson(value);
			ed.putString(key, arrays);
		}
		return ed.commit();
	}

	public static boolean setSilent(boolean b) {
		return putBoolean(KEY_SOUND_SILENT, b);
	}

	public static boolean setVibrate(boolean b) {
		return putBoolean(KEY_SOUND_VIBRATE, b);
	}

	public static boolean setSaveLog(boolean b) {
		return putBoolean(KEY_LOG, b);
	}

	public static boolean setSoundKind(int i) {
		return putInt(KEY_SOUND_KIND, i);
	}

	/**
	 * Only the five small on ids are accepted; the stored pair is that on id with its matching off
	 * id, e.g. on3 stores {on3, off3}. Any other value writes nothing and returns false.
	 */
	public static boolean setIconKind(int i) {
		boolean flag = false;
		if (i == on1) {
			flag = putIntArray(KEY_ICON, new int[] { on1, off1 });
		} else if (i == on2) {
			flag = putIntArray(KEY_ICON, new int[] { on2, off2 });
		} else if (i == on3) {
			flag = putIntArray(KEY_ICON, new int[] { on3, off3 });
		} else if (i == on4) {
			flag = putIntArray(KEY_ICON, new int[] { on4, off4 });
		} else if (i == on5) {
			flag = putIntArray(KEY_ICON, new int[] { on5, off5 });
		}
		return flag;
	}

	/**
	 * size must be non-null and one of "S", "M" or "L"; other sizes or an unmatched i return false
	 * without writing. i is always matched against the small on ids, while "M" and "L" store the
	 * sized pair from ResourceMap, e.g. i == on2 with "L" stores {on2l, off2l}.
	 */
	public static boolean setIconKind(int i, String size) {
		boolean flag = false;
		if (size.equals("S")) {
			if (i == on1) {
				flag = putIntArray(KEY_ICON, new int[] { on1, off1 });
			} else if (i == on2) {
				flag = putIntArray(KEY_ICON, new int[] { on2, off2 });
			} else if (i == on3) {
				flag = putIntArray(KEY_ICON, new int[] { on3, off3 });
			} else if (i == on4) {
				flag = putIntArray(KEY_ICON, new int[] { on4, off4 });
			} else if (i == on5) {
				flag = putIntArray(KEY_ICON, new int[] { on5, off5 });
			}
		} else if (size.equals("M")) {
			if (i == on1) {
				flag = putIntArray(
						KEY_ICON,
						new int[] { ResourceMap.getRaw_on1m(),
								ResourceMap.getRaw_off1m() });
			} else if (i == on2) {
				flag = putIntArray(
						KEY_ICON,
						new int[] { ResourceMap.getRaw_on2m(),
								ResourceMap.getRaw_off2m() });
			} else if (i == on3) {
				flag = putIntArray(
						KEY_ICON,
						new int[] { ResourceMap.getRaw_on3m(),
								ResourceMap.getRaw_off3m() });
			} else if (i == on4) {
				flag = putIntArray(
						KEY_ICON,
						new int[] { ResourceMap.getRaw_on4m(),
								ResourceMap.getRaw_off4m() });
			} else if (i == on5) {
				flag = putIntArray(
						KEY_ICON,
						new int[] { ResourceMap.getRaw_on5m(),
								ResourceMap.getRaw_off5m() });
			}
		} else if (size.equals("L")) {
			if (i == on1) {
				flag = putIntArray(
						KEY_ICON,
						new int[] { ResourceMap.getRaw_on1l(),
								ResourceMap.getRaw_off1l() });
			} else if (i == on2) {
				flag = putIntArray(
						KEY_ICON,
						new int[] { ResourceMap.getRaw_on2l(),
								ResourceMap.getRaw_off2l() });
			} else if (i == on3) {
				flag = putIntArray(
						KEY_ICON,
						new int[] { ResourceMap.getRaw_on3l(),
								ResourceMap.getRaw_off3l() });
			} else if (i == on4) {
				flag = putIntArray(
						KEY_ICON,
						new int[] { ResourceMap.getRaw_on4l(),
								ResourceMap.getRaw_off4l() });
			} else if (i == on5) {
				flag = putIntArray(
						KEY_ICON,
						new int[] { ResourceMap.getRaw_on5l(),
								ResourceMap.getRaw_off5l() });
			}
		}
		return flag;
	}

	public static boolean setLock(boolean b) {
		return putBoolean(KEY_APP_LOCK, b);
	}

	public static boolean setAppLockInfo(AppInfo appInfo) {
		return putAppInfo(KEY_APPINFO, appInfo);
	}

	public static boolean isLock() {
		// Getters below fall back to defaults when a key is absent, such as after resetSettings:
		// lock off, silent on, vibrate off, log off.
		return getSettingsSharedPreferences().getBoolean(KEY_APP_LOCK, false);
	}

	public static boolean isSilent() {
		return getSettingsSharedPreferences().getBoolean(KEY_SOUND_SILENT, true);
	}

	public static boolean isVibrate() {
		return getSettingsSharedPreferences().getBoolean(KEY_SOUND_VIBRATE,
				false);
	}

	public static boolean isSaveLog() {
		return getSettingsSharedPreferences().getBoolean(KEY_LOG, false);
	}

	public static int getSoundKind() {
		// Defaults to the sound_1 raw id, so the stored value is compared as a resource id, not an
		// index.
		return getSettingsSharedPreferences().getInt(KEY_SOUND_KIND, sound_1);
	}

	/**
	 * Returns element 0 of the stored pair; after an "M" or "L" choice that is the sized on id,
	 * not one of on1 to on5.
	 */
	public static int getIconKind() {
		return getIcons()[0];
	}

	/**
	 * With nothing stored, the default is the first small pair {on1, off1}.
	 */
	public static int[] getIcons() {
		String value = getSettingsSharedPreferences().getString(KEY_ICON, null);
		if (value == null) {
			return new int[] { on1, off1 };
		}
		Gson gson = new Gson();
		return gson.fromJson(value, int[].class);
	}

	public static AppInfo getAppLockInfo() {
		String value = getSettingsSharedPreferences().getString(KEY_APPINFO,
				null);
		if (value != null) {
			Gson gson = new Gson();
			return gson.fromJson(value, AppInfo.class);
		}
		return null;
	}

	public static boolean setScanFlag(boolean flag) {
		return putBoolean(KEY_IS_SCAN, flag);
	}

	/**
	 * Scanning is allowed by default when the flag was never written or has been reset.
	 */
	public synchronized static boolean isAbleScan() {
		return getSettingsSharedPreferences().getBoolean(KEY_IS_SCAN, true);
	}

	/**
	 * Clears only the settings file; the stored URI and stop flag in the record file are kept.
	 */
	public static boolean resetSettings() {
		SharedPreferences sp = getSettingsSharedPreferences();
		SharedPreferences.Editor ed = sp.edit();
		ed.clear();
		return ed.commit();
	}

	/**
	 * Returns true when nothing is stored or the stored text differs from userUriStr; equality
	 * ignores case, so stored "abc" against "ABC" returns false.
	 */
	public static boolean getDataSource(String userUriStr) {
		String value = getSettingsSharedPreferences().getString(
				KEY_PLAY_DATAS, null);
		if (value == null || !(value.equalsIgnoreCase(userUriStr))) {
			return true;
		}
		return false;
	}

	public static boolean setDataSource(String userUriStr) {
		return putString(KEY_PLAY_DATAS, userUriStr);
	}

	public static boolean saveClickTime(long time) {
		return putLong(KEY_CLICK_TIME, time);
	}

	public static long getClickTime() {
		// 750 is returned until saveClickTime writes a value.
		return getSettingsSharedPreferences().getLong(KEY_CLICK_TIME, 750);
	}

	public static boolean setIconSize(String size) {
		return putString(KEY_ICON_SIZE, size);
	}

	public static String getIconSize() {
		// "S" is the default size and matches the first branch of setIconKind(int, String).
		return getSettingsSharedPreferences().getString(KEY_ICON_SIZE, "S");
	}
}
