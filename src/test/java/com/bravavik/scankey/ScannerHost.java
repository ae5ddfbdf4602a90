/*
 * Static helpers that fake, for Robolectric tests, the environment the scanner code meets: the
 * application context, draining the main looper, a USB device, a storage mount broadcast, a media
 * provider, recorded media players and a shadow that counts input method picker calls. Broadcasts
 * and posted work run only when the looper is idled, so helpers that send them call idle before
 * returning. players() installs global shadow hooks and must be called before the code under test
 * makes its players, or those players go unrecorded.
 */
package com.bravavik.scankey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.inputmethod.InputMethodManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import media.MediaProvider;

/**
 * What the tests' host stands in for: the USB scanner, its storage volume, the media players and
 * the input method picker.
 */
public class ScannerHost {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void idle() {
		// Runs every task queued on the main looper, receivers of sent broadcasts included.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plugs in the scanner, USB vendor and product id 273. */
	public static void attachScanner() {
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 273, 273, 0, 0, 0, null, null, "1.0",
				new UsbConfiguration[0], null, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						// Every package asking for the serial gets the same fixed value.
						return "1";
					}
				});
		// true grants permission for the device, so the code under test finds it usable without a
		// permission request.
		shadowOf((UsbManager) app().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
	}

	/** Announces the scanner's storage volume mounted at a new folder, made when make is true. */
	public static File mountStorage(boolean make) throws IOException {
		File dir = Files.createTempDirectory("scanner").toFile();
		// With make false the folder is deleted again, so the broadcast points at a path that does
		// not exist.
		if (!make) {
			dir.delete();
		}
		// The mount broadcast carries the folder as a file uri; its receivers run on the idle that
		// follows.
		app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(dir)));
		idle();
		return dir;
	}

	/** Registers the media provider stand-in, as MediaFile needs it. */
	public static void mediaProvider() {
		// Registered under MediaStore's authority, so the "external" files uri resolves to this
		// provider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/** Turns the sound up, lets every source play and collects the players made from now on. */
	public static List<MediaPlayer> players() {
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		// Volume 5 on the ring and notification streams keeps both from being at zero.
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Every source reports a 100 ms duration and no preparation delay, so any path or
				// resource can be prepared and started.
				return new ShadowMediaPlayer.MediaInfo(100, 0);
			}
		});
		// The create listener is global and stays installed, adding every MediaPlayer constructed
		// afterwards to the returned list.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		return players;
	}

	/** The sources that these players play. */
	public static List<DataSource> playing(List<MediaPlayer> players) {
		List<DataSource> sources = new ArrayList<DataSource>();
		for (MediaPlayer player : players) {
			ShadowMediaPlayer shadow = shadowOf(player);
			// Only players in STARTED count, so a stopped, reset or released player drops out.
			if (shadow.getState() == ShadowMediaPlayer.State.STARTED) {
				sources.add(shadow.getDataSource());
			}
		}
		return sources;
	}

	public static DataSource raw(int id) {
		// Builds the android.resource uri for a raw id, the form in which a player given that
		// resource records its source.
		return DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + id);
	}

	/** Counts the input method picker's showings. */
	@Implements(InputMethodManager.class)
	public static class Picker extends ShadowInputMethodManager {
		/**
		 * Static and never reset here, so a test sets it to 0 before use.
		 */
		public static int shown;

		@Implementation
		protected void showInputMethodPicker() {
			// Counts the call and shows nothing.
			shown++;
		}
	}
}
