/*
 * Static helpers for a barcode-scanning app, grouped into five jobs. They export cursor rows to a
 * CSV file and check CSV file names. They make date stamps and fixed-width padded text. They give
 * scan feedback, either a custom mp3 or a built-in raw ringtone, plus vibration. They load icons,
 * where a file in the icon directory on storage takes priority over the sized raw resource. They
 * also trigger a scan over USB mass storage by writing an asset file onto the device. Settings and
 * shared state (silent, vibrate, sound, icon size, stored storage URI, scan flag, locked app) are
 * read from and written to ScanKeyApplicaton, so scanByUsb only works after that URI has been
 * stored there.
 */
package com.bravavik.scankey.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.bravavik.scankey.ScanKeyApplicaton;
import com.bravavik.scankey.Settings;
import com.bravavik.scankey.bean.AppInfo;
import com.opencsv.CSVWriter;
import com.bravavik.scankey.lib.ResourceMap;
import com.bravavik.scankey.service.FloatWindowService;
import com.bravavik.scankey.view.MyWindowManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class Utils {

	/**
	 * Used only by the warning in fileInit; every other log call in this class uses the tag
	 * "test".
	 */
	private static final String TAG = "Scankey.Util";

	/**
	 * Directory of user-supplied mp3 files that playRingToneOnly checks before falling back to the
	 * raw-resource sounds.
	 */
	private static final File soundFile = new File(Settings.SOUND_PATH);
	/** storage all the icons from sdCard */
	private static final File iconFile = new File(Settings.ICON_PATH);

	/**
	 * export database change to the csv file
	 * 
	 * @param context
	 * @param cursor
	 * @param fileName
	 * @param fileDir
	 * @param handler
	 */
	protected static void exportToCSVFromDatabase(Context context, Cursor cursor, String fileName, String fileDir, Handler handler) {

		// Result code for the handler: it stays 0 on success and is sent as an empty message; it
		// becomes -1 on any exception and is then sent with the error text.
		int msg = 0;
		Message message = null;

		/* create CSV file and write down in a list. */
		String[] mCSVHead = { "Barcode", "Model", "Product Description", "Price", "Stock" };
		List<String[]> values = new ArrayList<String[]>();
		values.add(mCSVHead);

		File sdCardDir = new File(fileDir);
		// The ".csv" suffix is always appended, so fileName "sales" in fileDir gives
		// fileDir/sales.csv.
		File saveFile = new File(sdCardDir, fileName + ".csv");

		FileWriter fw = null;
		BufferedWriter bfw = null;
		CSVWriter writer = null;
		try {

			// FileWriter creates or truncates the file at once, so a cursor with zero rows leaves
			// an empty file, writes no header and still reports 0.
			fw = new FileWriter(saveFile);
			bfw = new BufferedWriter(fw);

			int rowCount = cursor.getCount();
			int colCount = cursor.getColumnCount();

			if (rowCount > 0) {
				cursor.moveToFirst();
				// read from db
				for (int i = 0; i < rowCount; i++) {

					// Column 0 of each row is skipped, so a cursor of 6 columns yields 5 values,
					// the same count as the five header names.
					String arrayStr[] = new String[colCount - 1];

					// assign a row data to array str[]
					cursor.moveToPosition(i);
					for (int j = 1; j < colCount; j++) {
						arrayStr[j - 1] = cursor.getString(j);
					}
					// add str[] into list.
					values.add(arrayStr);

				}

				// The CSV writer wraps bfw, and writeAll emits the header row first because it was
				// added to the list before any data row.
				writer = new CSVWriter(bfw);
				writer.writeAll(values);
				writer.flush();
				writer.close();
			}

		} catch (Exception e) {
			msg = -1;
			// The handler receives what = -1 with the localized export-error string as obj.
			message = handler.obtainMessage(msg, context.getString(ResourceMap.getString_export_err()));
			e.printStackTrace();
		} finally {
			// closes the file also when nothing or only part of it was written
			if (bfw != null) {
				try {
					bfw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (message != null) {
				handler.sendMessage(message);
			} else {
				handler.sendEmptyMessage(msg);
			}
		}

	}

	/**
	 * check the file is end with CSV
	 * 
	 * @param checkItsEnd
	 * @return
	 */
	protected static boolean checkEndsWithCSV(String checkItsEnd) {
		boolean checkedResult = false;
		// lastIndexOf means only the final extension counts: "data.CSV" passes, "a.csv.bak" fails,
		// and a name with no dot fails.
		int startIndex = checkItsEnd.lastIndexOf(".");

		if (startIndex != -1) {
			if (checkItsEnd.substring(startIndex + 1, checkItsEnd.length()).equalsIgnoreCase("csv")) {
				checkedResult = true;
			}
		}
		return checkedResult;

	}

	/**
	 * check the file is end with CSV
	 * 
	 * @param checkItsEnd
	 * @return
	 */
	protected static boolean checkSaleRecordCSV(String checkItsEnd) {
		boolean checkedResult = false;
		// check suffix and prefix
		int startIndex = checkItsEnd.lastIndexOf(".");

		if (startIndex != -1) {
			// Besides the csv extension, the name must start with "DEAL_" in any case:
			// "deal_1.csv" passes, "sale.csv" fails, and a full path fails because it starts with
			// its directory.
			if (checkItsEnd.substring(startIndex + 1, checkItsEnd.length()).equalsIgnoreCase("csv")
					&& checkItsEnd.toUpperCase().startsWith("DEAL_")) {
				checkedResult = true;
			}
		}
		return checkedResult;

	}

	/**
	 * split the file name and path to the string array
	 * 
	 * @param pathAndName
	 * @return
	 */
	protected static String[] splitFileAndName(String pathAndName) {

		// Slot 2 always holds the input unchanged; slots 0 (directory) and 1 (file name) stay null
		// unless the text ends in "csv" and contains a slash. For example, "/a/b.csv" gives ["/a",
		// "b.csv", "/a/b.csv"].
		String[] fileAndName = new String[3];
		fileAndName[2] = pathAndName;
		if (pathAndName.toLowerCase().endsWith("csv")) {
			int pos = pathAndName.lastIndexOf("/");
			if (pos != -1) {
				fileAndName[0] = pathAndName.substring(0, pos);
				fileAndName[1] = pathAndName.substring(pos + 1, pathAndName.length());
			}
		}

		return fileAndName;

	}

	/**
	 * calc the barcode length
	 * 
	 * @param c
	 */
	protected static long calculateLength(CharSequence c) {
		double len = 0;
		int temp = 0;
		for (int i = 0; i < c.length(); i++) {
			// Characters 1 to 126 count as half a unit and every other char, including 0 and 127,
			// as one. So "ab" plus one CJK character gives 0.5 + 0.5 + 1 = 2.
			temp = c.charAt(i);
			if (temp > 0 && temp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		// Math.round rounds halves up, so a single ASCII character (0.5) reports length 1 and
		// three ASCII characters (1.5) report 2.
		return Math.round(len);
	}

	/**
	 * get the create sale record date
	 * 
	 * @return
	 */
	protected static String getSaleTitleDate() {

		SimpleDateFormat myFmt = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);
		Date now = new Date();
		return myFmt.format(now);
	}

	/**
	 * get the end sale record date
	 * 
	 * @return
	 */
	protected static String getdealStoreDate() {

		// Fixed-width, zero-padded fields, so for four-digit years the string order of these
		// stamps equals their time order.
		SimpleDateFormat myFmt = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		Date now = new Date();
		return myFmt.format(now);
	}

	/**
	 * get the date to create the every sale save file
	 * 
	 * @return
	 */
	protected static String getCreateCSVDate() {

		// Day-only stamp in US locale and local time, so every call on the same day returns the
		// same string.
		SimpleDateFormat myFmt = new SimpleDateFormat("yyyyMMdd", Locale.US);
		Date now = new Date();
		return myFmt.format(now);
	}

	/**
	 * 
	 * @param str
	 * @param sumLength
	 * @return
	 */
	protected static String formatPrinter(String str, int sumLength) {
		int length = str.length();
		int count = sumLength - length;
		// Pads on the left to sumLength, so "ab" with sumLength 5 gives "   ab". When the text is
		// already long enough it is returned as it is and never cut.
		return count <= 0 ? String.format("%s", str) : String.format("%" + sumLength + "s", str);
	}

	protected static String formatPrinterSpaceF(String str, int sumLength) {
		int length = str.length();
		int count = sumLength - length;
		// Pads on the left with count spaces, so "ab" with sumLength 5 gives "   ab". Text that is
		// already long enough is returned whole.
		return count <= 0 ? String.format("%s", str) : String.format("%" + count + "s", " ") + str;
	}

	protected static String formatPrinterSpaceB(String str, int sumLength) {
		int length = str.length();
		int count = sumLength - length;
		// Same as formatPrinterSpaceF but pads on the right: "ab" with sumLength 5 gives "ab   ".
		return count <= 0 ? String.format("%s", str) : str + String.format("%" + count + "s", " ");
	}

	protected static void ringtoneAndVibrate(Context context, AudioManager mAudio, MediaPlayer mediaPlayer) {

		// The silent, vibrate and sound choices are read again on every call, so a settings change
		// takes effect on the next scan.
		boolean isSilent = ScanKeyApplicaton.isSilent();
		boolean isVibrate = ScanKeyApplicaton.isVibrate();
		int soundId = ScanKeyApplicaton.getSoundKind();

		// Play ringtone and vibrate.
		if (isSilent == false) {
			playRingToneOnly(context, soundId, mAudio, mediaPlayer);
		}

		if (isVibrate == true) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates for 500 ms; this runs separately from sound, so a silent setting with
			// vibrate on still vibrates.
			vibrator.vibrate(500);
		}
	}

	public static void playRingToneOnly(Context context, int soundId, AudioManager mAudio, MediaPlayer mediaPlayer) {

		String id = "";

		String[] fileNames = null;
		boolean hasSoundFile = false;
		if (soundFile.exists()) {

			// Only names that Settings.SOUND_NAME contains are listed, so other files in the
			// directory are ignored.
			fileNames = soundFile.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					if (Settings.SOUND_NAME.contains(filename)) {
						return true;
					} else {
						return false;
					}
				}
			});
			// File.list returns null when the path is not a directory or cannot be read, and that
			// counts as having no custom sounds.
			if (fileNames == null) {
				hasSoundFile = false;
			} else {
				hasSoundFile = true;
			}
		}

		if (hasSoundFile == true) {

			// Maps the raw sound id to the matching custom file name. An id outside the five
			// leaves id as "", which matches no listed name, so the raw resource plays instead.
			if (soundId == ResourceMap.getRaw_sound1()) {
				id = "1.mp3";

			} else if (soundId == ResourceMap.getRaw_sound2()) {
				id = "2.mp3";

			} else if (soundId == ResourceMap.getRaw_sound3()) {
				id = "3.mp3";

			} else if (soundId == ResourceMap.getRaw_sound4()) {
				id = "4.mp3";

			} else if (soundId == ResourceMap.getRaw_sound5()) {
				id = "5.mp3";

			}

			// Reset so that only the presence of the one file chosen above counts, not the
			// presence of any allowed sound file.
			hasSoundFile = false;
			for (int i = 0; i < fileNames.length; i++) {
				if (fileNames[i].equalsIgnoreCase(id)) {
					hasSoundFile = true;
					break;
				}
			}
		}

		// Without a player (scanByUsb with no FloatWindowService) the raw-resource ringtone plays.
		if (hasSoundFile == true && mediaPlayer != null) {
			// When the notification volume is 0 nothing plays at all, and the return below also
			// skips the raw ringtone.
			if (mAudio.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
				String userUriStr = soundFile.getPath() + "/" + id;
				if (userUriStr != null && mediaPlayer != null) {

					// When getDataSource answers true, the player is reset, loaded with this path
					// and prepared, and the path is recorded through setDataSource. Otherwise the
					// source already loaded is played again.
					if (ScanKeyApplicaton.getDataSource(userUriStr)) {

						try {
							mediaPlayer.reset();
							mediaPlayer.setDataSource(userUriStr);
							ScanKeyApplicaton.setDataSource(userUriStr);
							mediaPlayer.prepare();
							mediaPlayer.start();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					} else {
						// Stopping a playing player and preparing it again lets the same sound
						// restart for a quick second scan instead of being ignored while busy.
						if (mediaPlayer.isPlaying()) {

							mediaPlayer.stop();
							// a stopped player must be prepared again before it starts
							try {
								mediaPlayer.prepare();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						mediaPlayer.start();
					}

				}
			}

			// The custom file stands in for the raw-resource ringtone.
			return;
		}

		// This raw-resource ringtone plays on STREAM_RING, not on the notification stream checked
		// above.
		String defaultUriStr = "android.resource://" + context.getPackageName() + "/" + soundId;
		// An android.resource URI of the form package/number resolves the raw resource by its
		// numeric id, so soundId must be a raw resource of this package.
		if (defaultUriStr != null) {
			Uri defaultUri = Uri.parse(defaultUriStr);
			if (defaultUri != null) {

				// getRingtone can return null, for example for an id that resolves to nothing, and
				// then no sound is made.
				Ringtone defaultRingtone = RingtoneManager.getRingtone(context, defaultUri);
				if (defaultRingtone != null) {
					defaultRingtone.setStreamType(AudioManager.STREAM_RING);
					defaultRingtone.play();
				}
			}
		}

	}

	public static StateListDrawable getAddStateDrawable(Context ctext, int idNormal, int idPressed, int idFocused) {

		StateListDrawable sd = new StateListDrawable();
		// -1 means no drawable for that state. Each other id goes through getIconStyle, so a
		// custom file or the size set in settings applies.
		Drawable normal = idNormal == -1 ? null : getIconStyle(ctext, idNormal);
		Drawable pressed = idPressed == -1 ? null : getIconStyle(ctext, idPressed);
		Drawable focused = idFocused == -1 ? null : getIconStyle(ctext, idFocused);

		// StateListDrawable uses the first entry whose states all match, so the order matters. A
		// pressed, enabled, unfocused view skips entry one and gets pressed from entry two. The
		// empty set last catches every other case.
		sd.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, focused);
		sd.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
		sd.addState(new int[] { android.R.attr.state_focused }, focused);
		sd.addState(new int[] { android.R.attr.state_pressed }, pressed);
		sd.addState(new int[] { android.R.attr.state_enabled }, normal);
		sd.addState(new int[] {}, normal);
		return sd;
	}

	public static Drawable getIconStylePreview(Context context, int iconId, String size) {

		String id = "";
		Drawable icon = null;

		String[] fileNames = null;
		boolean hasIconFile = false;
		if (iconFile.exists()) {

			// Same directory filter as for sounds: only names that Settings.ICON_NAME contains are
			// listed.
			fileNames = iconFile.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {

					if (Settings.ICON_NAME.contains(filename)) {
						return true;
					} else {
						return false;
					}

				}
			});
			if (fileNames == null) {
				hasIconFile = false;
			} else {
				hasIconFile = true;
			}
		}

		String iconName = "";
		// Encodes which icon was chosen for getIconNameBySize: N for "on N" and NN (11, 22, ...
		// 55) for "off N". It stays 0 when the icon directory did not list or the id is not one of
		// the ten.
		int numberFlag = 0;

		if (hasIconFile == true) {

			if (iconId == ResourceMap.getRaw_on1()) {
				id = "on1.png";
				iconName = "R.raw.on1";
				numberFlag = 1;
			} else if (iconId == ResourceMap.getRaw_on2()) {
				id = "on2.png";
				iconName = "R.raw.on2";
				numberFlag = 2;
			} else if (iconId == ResourceMap.getRaw_on3()) {
				id = "on3.png";
				iconName = "R.raw.on3";
				numberFlag = 3;
			} else if (iconId == ResourceMap.getRaw_on4()) {
				id = "on4.png";
				iconName = "R.raw.on4";
				numberFlag = 4;
			} else if (iconId == ResourceMap.getRaw_on5()) {
				id = "on5.png";
				iconName = "R.raw.on5";
				numberFlag = 5;
			} else if (iconId == ResourceMap.getRaw_off1()) {
				id = "off1.png";
				iconName = "R.raw.off1";
				numberFlag = 11;
			} else if (iconId == ResourceMap.getRaw_off2()) {
				id = "off2.png";
				iconName = "R.raw.off2";
				numberFlag = 22;
			} else if (iconId == ResourceMap.getRaw_off3()) {
				id = "off3.png";
				iconName = "R.raw.off3";
				numberFlag = 33;
			} else if (iconId == ResourceMap.getRaw_off4()) {
				id = "off4.png";
				iconName = "R.raw.off4";
				numberFlag = 44;
			} else if (iconId == ResourceMap.getRaw_off5()) {
				id = "off5.png";
				iconName = "R.raw.off5";
				numberFlag = 55;
			}

			hasIconFile = false;
			for (int i = 0; i < fileNames.length; i++) {
				if (fileNames[i].equalsIgnoreCase(id)) {
					hasIconFile = true;
					break;
				}
			}
		}

		if (hasIconFile == true) {
			// A file found in the icon directory is used as it is; no size variant is looked up
			// for it.
			icon = Drawable.createFromPath(iconFile.getAbsolutePath() + "/" + id);
		} else {
			// With no size, the raw id follows the icon size in the app settings and the name
			// stays the small one. With an explicit size, both the id and the name change, and the
			// name is null for "S" or numberFlag 0.
			if (size == null) {
				iconId = getIconBySize(iconId);
			} else {
				iconId = getIconBySize(iconId, size);
				iconName = getIconNameBySize(size, numberFlag);
			}
			icon = Drawable.createFromStream(context.getResources().openRawResource(iconId), iconName);
		}

		return icon;

	}

	/**
	 * through icon size to get the icon name
	 * 
	 * @param size
	 * @param numberFlag
	 * @return
	 */
	private static String getIconNameBySize(String size, int numberFlag) {

		// Only "M" and "L" with a known flag give a name; "S", any other size, or flag 0 return
		// null. The result is used only as the source name passed to Drawable.createFromStream.
		if (size.equals("M")) {
			switch (numberFlag) {
			case 1:
				return "R.raw.on1m";
			case 2:
				return "R.raw.on2m";
			case 3:
				return "R.raw.on3m";
			case 4:
				return "R.raw.on4m";
			case 5:
				return "R.raw.on5m";
			case 11:
				return "R.raw.off1m";
			case 22:
				return "R.raw.off2m";
			case 33:
				return "R.raw.off3m";
			case 44:
				return "R.raw.off4m";
			case 55:
				return "R.raw.off5m";
			default:
				break;
			}

		} else if (size.equals("L")) {
			switch (numberFlag) {
			case 1:
				return "R.raw.on1l";
			case 2:
				return "R.raw.on2l";
			case 3:
				return "R.raw.on3l";
			case 4:
				return "R.raw.on4l";
			case 5:
				return "R.raw.on5l";
			case 11:
				return "R.raw.off1l";
			case 22:
				return "R.raw.off2l";
			case 33:
				return "R.raw.off3l";
			case 44:
				return "R.raw.off4l";
			case 55:
				return "R.raw.off5l";
			default:
				break;
			}

		}
		return null;
	}

	/**
	 * set size for on1,off1 .... etc
	 * 
	 * @param ctext
	 */
	protected static Drawable getIconStyle(Context ctext, int iconId) {

		// Passing a null size makes getIconStylePreview follow the icon size in the app settings.
		return getIconStylePreview(ctext, iconId, null);
	}

	/**
	 * set icon size through setting to get the particular icon id
	 * 
	 * @param iconId
	 */
	private static int getIconBySize(int iconId, String size) {

		String sizeTemp;
		// A null size reads the current setting, so both overloads share one mapping table.
		if (size == null) {
			sizeTemp = ScanKeyApplicaton.getIconSize();
		} else {
			sizeTemp = size;
		}

		// "S" keeps the base id. "M" and "L" swap it for the m or l variant. An unknown size or an
		// id outside the ten on and off icons comes back unchanged.
		if (sizeTemp.equals("S")) {

			// do nothing, because the default icon
			// means size "S".

		} else if (sizeTemp.equals("M")) {

			if (iconId == ResourceMap.getRaw_on1()) {
				iconId = ResourceMap.getRaw_on1m();
			} else if (iconId == ResourceMap.getRaw_on2()) {
				iconId = ResourceMap.getRaw_on2m();
			} else if (iconId == ResourceMap.getRaw_on3()) {
				iconId = ResourceMap.getRaw_on3m();
			} else if (iconId == ResourceMap.getRaw_on4()) {
				iconId = ResourceMap.getRaw_on4m();
			} else if (iconId == ResourceMap.getRaw_on5()) {
				iconId = ResourceMap.getRaw_on5m();
			} else if (iconId == ResourceMap.getRaw_off1()) {
				iconId = ResourceMap.getRaw_off1m();
			} else if (iconId == ResourceMap.getRaw_off2()) {
				iconId = ResourceMap.getRaw_off2m();
			} else if (iconId == ResourceMap.getRaw_off3()) {
				iconId = ResourceMap.getRaw_off3m();
			} else if (iconId == ResourceMap.getRaw_off4()) {
				iconId = ResourceMap.getRaw_off4m();
			} else if (iconId == ResourceMap.getRaw_off5()) {
				iconId = ResourceMap.getRaw_off5m();
			}
		} else if (sizeTemp.equals("L")) {
			if (iconId == ResourceMap.getRaw_on1()) {
				iconId = ResourceMap.getRaw_on1l();
			} else if (iconId == ResourceMap.getRaw_on2()) {
				iconId = ResourceMap.getRaw_on2l();
			} else if (iconId == ResourceMap.getRaw_on3()) {
				iconId = ResourceMap.getRaw_on3l();
			} else if (iconId == ResourceMap.getRaw_on4()) {
				iconId = ResourceMap.getRaw_on4l();
			} else if (iconId == ResourceMap.getRaw_on5()) {
				iconId = ResourceMap.getRaw_on5l();
			} else if (iconId == ResourceMap.getRaw_off1()) {
				iconId = ResourceMap.getRaw_off1l();
			} else if (iconId == ResourceMap.getRaw_off2()) {
				iconId = ResourceMap.getRaw_off2l();
			} else if (iconId == ResourceMap.getRaw_off3()) {
				iconId = ResourceMap.getRaw_off3l();
			} else if (iconId == ResourceMap.getRaw_off4()) {
				iconId = ResourceMap.getRaw_off4l();
			} else if (iconId == ResourceMap.getRaw_off5()) {
				iconId = ResourceMap.getRaw_off5l();
			}
		}
		return iconId;
	}

	private static int getIconBySize(int icon) {

		return getIconBySize(icon, null);
	}

	/**
	 * return drawable by size from the raw dir
	 * 
	 * @param ctext
	 * @param iconId
	 * @return
	 */
	private static Drawable createFromRawBySettings(Context ctext, int iconId) {

		// All three sizes open iconId as given, without mapping it to a sized variant. Any other
		// size value returns null.
		String size = ScanKeyApplicaton.getIconSize();
		if (size.equals("S")) {
			return Drawable.createFromStream(ctext.getResources().openRawResource(iconId), "" + iconId);
		} else if (size.equals("M")) {
			return Drawable.createFromStream(ctext.getResources().openRawResource(iconId), "" + iconId);
		} else if (size.equals("L")) {
			return Drawable.createFromStream(ctext.getResources().openRawResource(iconId), "" + iconId);
		} else
			return null;
	}

	/**
	 * check and set imm
	 * 
	 * @param ctext
	 */
	protected static void checkAndSetImm(Context ctext) {

		InputMethodManager imm = (InputMethodManager) ctext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Opens the system input method chooser so the user can switch keyboards; nothing here
		// checks which one is picked.
		imm.showInputMethodPicker();
	}

	/**
	 * To decide whether the usb device is necessary.
	 * 
	 * @param context
	 * @return
	 */
	protected static boolean isMSUsbDevice(Context context) {
		boolean result = false;
		UsbDevice device = null;
		UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		// getDeviceList holds only devices attached in USB host mode; an empty map means nothing
		// is connected.
		HashMap<String, UsbDevice> devices = mUsbManager.getDeviceList();

		if (devices.size() > 0) { // Detect connecting status of the usb

			// divide another usb device by ProductId&VendorId
			boolean isTBT = false;
			Iterator<UsbDevice> deviceIterator = devices.values().iterator();
			while (deviceIterator.hasNext()) {
				device = deviceIterator.next();

				// The target device is the one whose product and vendor IDs are both 273; the
				// first such device ends the search.
				if (273 == device.getProductId() && 273 == device.getVendorId()) {
					isTBT = true;
					break;
				}
			}

			// True needs both the device and a storage URI already stored. If the device is
			// present but the URI is null, the stored value is left as it is.
			if (isTBT) {
				if (ScanKeyApplicaton.getMassStorageFile() != null) {
					result = true;
				}
			} else {
				// Any other attached devices without the target clear the stored URI, so a later
				// scanByUsb shows "No usb-device".
				ScanKeyApplicaton.storageMassStorageFile(null);
				result = false;
			}
		} else {
			ScanKeyApplicaton.storageMassStorageFile(null); // clear usb-file
															// variable
			result = false;

		}
		return result;
	}

	/**
	 * In order to connect to usb, send the dat file.
	 * 
	 * @param context
	 */
	@SuppressLint("NewApi")
	protected static void scanByUsb(Context context) {

		// Player and audio manager come from FloatWindowService and may be null, so
		// playRingToneOnly can fall back to the raw ringtone.
		AudioManager mAudio = FloatWindowService.getAudioManager(); // AudioManager
		MediaPlayer mediaPlayer = FloatWindowService.getMediaPlayer();

		// The scan flag stays false while the USB write runs and is set again on the way out.
		ScanKeyApplicaton.setScanFlag(false);

		URI file = ScanKeyApplicaton.getMassStorageFile();
		if (file != null) {
			// If the locked app cannot be found, the scan ends here. The flag is restored first
			// because the normal restore at the end is skipped by the return.
			if (!checkAndStart(context)) {
				ScanKeyApplicaton.setScanFlag(true);
				return;
			}
			File f = new File(file);
			String fileName = "HTA02100.000";
			// The target path is the fixed name below inside the storage root stored by
			// ScanKeyApplicaton.
			File f1 = new File(f.getPath() + File.separator + fileName);
			boolean flag = false;
			boolean written = true;

			// The direct route deletes any existing entry and makes a directory under that name.
			// Only when this fails does the MediaFile route write the asset as a file.
			if (f1.exists()) {
				flag = f1.delete();
				if (flag) {
					flag = f1.mkdir();
				}
			} else {
				flag = f1.mkdir();
			}
			if (!flag) {
				// Fallback through MediaFile and the ContentResolver. The base directory is
				// checked first, the old entry removed, and then the "dat" asset is copied under
				// the same name.
				fileInit(context, f);
				try {
					if (f1.exists()) {
						deleteFile(context, f, fileName);
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// Checked again after the delete attempt, so an entry that survived deletion is
				// not written over.
				if (!f1.exists()) {
					try {
						createFile(context, f, fileName, "dat");
					} catch (IOException e) {
						written = false;
						e.printStackTrace();
					}
				}
				// Success means the path exists afterwards and no write to it failed.
				flag = written && f1.exists();
			}

			// Feedback follows the outcome: ringtone and vibration on success, a "nonsupport"
			// toast on failure.
			if (flag) {
				ringtoneAndVibrate(context, mAudio, mediaPlayer);
			} else {
				Toast.makeText(context, "nonsupport", Toast.LENGTH_LONG).show();
			}
		} else {
			// With no stored storage URI, the small floating window and its service are shut down,
			// and the app is marked as stopped.
			Toast.makeText(context, "No usb-device", Toast.LENGTH_LONG).show();
			MyWindowManager.removeSmallWindow(context);
			ScanKeyApplicaton.setStoped(true);
			Intent intent = new Intent(context, FloatWindowService.class);
			context.stopService(intent);
		}
		ScanKeyApplicaton.setScanFlag(true);
	}

	/**
	 * create the dir
	 * 
	 * @param context
	 */
	@SuppressLint("NewApi")
	private static void fileInit(Context context, File baseDirectory) {
		ContentResolver cr = context.getContentResolver();

		// An existing base is only logged, even when it is a plain file. Creation through
		// MediaFile is tried only when nothing exists at that path.
		if (baseDirectory.exists()) {
			if (baseDirectory.isDirectory()) {
				Log.d("test", "Base directory already exists: " + baseDirectory.getAbsolutePath());
			} else {
				Log.d("test", "Base directory exists, but is a file: " + baseDirectory.getAbsolutePath());
				Log.d("test", "All operations will fail.");
			}
		} else {
			MediaFile mf = new MediaFile(cr, baseDirectory);
			try {
				boolean created = mf.mkdir();
				if (created) {
					Log.d("test", "Successfully created base directory: " + baseDirectory.getAbsolutePath());
				} else {
					Log.d("test", "Failed to create base directory: " + baseDirectory.getAbsolutePath());
				}
			} catch (IOException ex) {
				Log.d("test", "Failed to create directory." + ex);
				Log.w(TAG, "Failed to create directory.", ex);
			}
		}

	}

	/**
	 * create the file from assets to usb
	 * 
	 * @param context
	 * @param baseDirectory
	 * @param path
	 * @param assets
	 * @throws IOException
	 */
	@SuppressLint("NewApi")
	private static void createFile(Context context, File baseDirectory, String path, String assets) throws IOException {

		File file = new File(baseDirectory, path);
		Log.d("test", "Writing trivial text file: " + file.getAbsolutePath());
		Log.d("test", "* Prewrite state: " + getFileState(context, file));
		MediaFile mf = new MediaFile(context.getContentResolver(), file);
		// The asset stream is opened before the try, so an asset that fails to open throws to the
		// caller, which in scanByUsb marks the write as failed.
		InputStream in = context.getAssets().open(assets);
		OutputStream out = mf.write();
		byte[] buffer = new byte[4096];
		int bytesRead;
		// Copies in 4096-byte chunks until read returns -1; the finally block closes both streams
		// even when a write throws.
		try {
			while ((bytesRead = in.read(buffer)) != -1) {
				out.write(buffer, 0, bytesRead);
			}
		} finally {
			in.close();
			out.close();
		}
		Log.d("test", "* Postwrite state: " + getFileState(context, file));
	}

	/**
	 * delete the file through MediaFile
	 * 
	 * @param context
	 * @param baseDirectory
	 * @param path
	 * @return
	 * @throws IOException
	 */
	@SuppressLint("NewApi")
	private static boolean deleteFile(Context context, File baseDirectory, String path) throws IOException {
		boolean isOk;

		File file = new File(baseDirectory, path);
		Log.d("test", "Deleting trivial text file: " + file.getAbsolutePath());
		Log.d("test", "* Prewrite state: " + getFileState(context, file));
		MediaFile mf = new MediaFile(context.getContentResolver(), file);

		// The result is only logged and returned. scanByUsb ignores it and checks whether the
		// entry still exists instead.
		isOk = mf.delete();
		Log.d("test", "* delete() result: " + isOk);
		Log.d("test", "* Postwrite state: " + getFileState(context, file));

		return isOk;
	}

	/**
	 * describe the state of the file (type, path, items, last modified, size)
	 * 
	 * @param context
	 * @param file
	 * @return
	 */
	@SuppressLint("NewApi")
	private static String getFileState(Context context, File file) {
		// Builds one log line such as "[DIR] /path  Items: 3 Last Modified: ..." for a directory,
		// or "[FILE] ... Size: n" for a file.
		if (!file.exists()) {
			return "[DOES NOT EXIST] " + file.getAbsolutePath();
		}
		StringBuilder out = new StringBuilder();
		if (file.isDirectory()) {
			out.append("[DIR] ");
		} else {
			out.append("[FILE] ");
		}
		out.append(file.getAbsolutePath());
		out.append(' ');
		if (file.isDirectory()) {
			String[] items = file.list();
			out.append(" Items: ");
			// A directory whose listing fails reports 0 items rather than throwing.
			out.append(items == null ? 0 : items.length);
		}
		long lastModified = file.lastModified();
		DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
		DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		// lastModified returns 0 when the time is not available, so that part is left out.
		if (lastModified != 0) {
			out.append(" Last Modified: ");
			out.append(dateFormat.format(lastModified));
			out.append(' ');
			out.append(timeFormat.format(lastModified));
		}
		if (!file.isDirectory()) {
			out.append(" Size: " + file.length());
		}
		return out.toString();
	}

	/**
	 * to open the designated application
	 * @param context
	 * @return
	 */
	protected static boolean checkAndStart(Context context) {
		// With no locked app set there is nothing to open, so the caller may go on (true).
		AppInfo appInfo = ScanKeyApplicaton.getAppLockInfo();
		if (appInfo != null) {
			PackageManager manager = context.getPackageManager();
			Intent launchIntent = new Intent();
			launchIntent.setComponent(new ComponentName(appInfo.getPkgName(), appInfo.getActivityName()));
			// An empty result means the stored package and activity no longer resolve, for example
			// after an uninstall. A toast is shown and false stops the scan.
			List<ResolveInfo> resolveInfos = manager.queryIntentActivities(launchIntent, PackageManager.GET_INTENT_FILTERS);
			if (resolveInfos.size() == 0) {
				Toast.makeText(context, appInfo.getAppLabel() + " is not found!", Toast.LENGTH_SHORT).show();
				return false;
			} else {
				/** If the application is not in the foreground, open it **/
				if (!(isAppOnForeground(context, appInfo))) {
					// NEW_TASK is needed because the context here may be a service rather than an
					// Activity. The method returns true whether it launched the app or found it
					// already in front.
					launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(launchIntent);
					return true;
				}
			}
		}
		return true;
	}

	/**
	 * to judge whether the designated application been opened
	 * @param context
	 * @param appInfo
	 * @return
	 */
	protected static boolean isAppOnForeground(Context context, AppInfo appInfo) {

		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		String mPackageName = appInfo.getPkgName();
		// Only the top task is asked for, so the app counts as in the foreground just when its
		// package owns the top activity.
		List<ActivityManager.RunningTaskInfo> tasksInfo = mActivityManager.getRunningTasks(1);

		if (tasksInfo.size() > 0) {
			String topPackageName = tasksInfo.get(0).topActivity.getPackageName();
			if (mPackageName.equals(topPackageName)) {

				return true;
			}
		}

		return false;
	}

	/**
	 * copy files from the assets directory to the given directory
	 * @param context
	 * @param assetsPath
	 * @param dirPath
	 */
	public static void CopyAssets(Context context, String assetsPath, String dirPath) {

		String[] files;
		try {

			// An unreadable assets path ends the copy silently.
			files = context.getResources().getAssets().list(assetsPath);
		} catch (IOException e1) {
			return;
		}

		File mWorkingPath = new File(dirPath);
		// if this directory exists or not
		if (mWorkingPath.exists()) {
			// Copies only into an existing directory that holds at most 3 entries or cannot be
			// listed, so a folder that was already filled is left untouched.
			if (mWorkingPath.list() == null || mWorkingPath.list().length <= 3) {

				for (int i = 0; i < files.length; i++) {
					try {
						String fileName = files[i];
						// we make sure file name not contains '.' to be a
						// folder.
						if (fileName.contains(".")) {
							// An existing file with the same name is deleted and written again
							// from the asset.
							File outFile = new File(mWorkingPath, fileName);
							if (outFile.exists()) {
								outFile.delete();
							}
							InputStream in = null;
							if (assetsPath.length() != 0) {
								in = context.getAssets().open(assetsPath + "/" + fileName);
							} else {
								in = context.getAssets().open(fileName);
							}
							OutputStream out = new FileOutputStream(outFile);
							byte[] buf = new byte[1024];
							int len;
							while ((len = in.read(buf)) > 0) {
								out.write(buf, 0, len);
							}
							in.close();
							out.close();
						} else {
							// A name without a dot is treated as a subfolder and copied
							// recursively into dirPath + name + "/". This needs dirPath to end
							// with a separator, and the subfolder must already exist, because
							// nothing here creates it.
							if (assetsPath.length() == 0) {
								CopyAssets(context, fileName, dirPath + fileName + "/");
							} else {
								CopyAssets(context, assetsPath + "/" + fileName, dirPath + fileName + "/");
							}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}

	}

}
