/*
 * Android service whose lifetime bounds the floating scan window. Creation sets static handles to
 * itself, the audio manager and a notification-stream media player, and each start redraws the
 * small window. Destruction removes both windows, releases the player and nulls the handles. Other
 * code reaches these objects through the static getters, so the getters return null whenever no
 * instance is alive, and isLive tells the two cases apart.
 */
package com.bravavik.scankey.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.bravavik.scankey.ScanKeyApplicaton;
import com.bravavik.scankey.view.MyWindowManager;

/**
 * Keeps the floating scan window and the player that a scan's sound uses.
 */
public class FloatWindowService extends Service {

	/**
	 * Key of the extra that Settings sends when no service is running yet.
	 */
	public static final String IS_FIRST_BOOT = "is_first_boot";

	/**
	 * Set in onCreate and cleared in onDestroy, so it refers to the instance that was created
	 * last.
	 */
	private static FloatWindowService service;

	private static AudioManager audioManager;

	private static MediaPlayer mediaPlayer;

	public static boolean isLive() {
		return service != null;
	}

	public static FloatWindowService getService() {
		return service;
	}

	public static AudioManager getAudioManager() {
		return audioManager;
	}

	public static MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		service = this;
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		mediaPlayer = new MediaPlayer();
		// The stream type has to be set before the player is prepared for it to take effect.
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
		// The stored file is the one another player loaded, not this new one.
		ScanKeyApplicaton.setDataSource(null);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start shows the small window anew.
		MyWindowManager.removeSmallWindow(this);
		MyWindowManager.createSmallWindow(this);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		MyWindowManager.removeSmallWindow(this);
		MyWindowManager.removeBigWindow(this);
		// Released before being nulled so the native player is freed. A caller that still holds
		// the old reference must not use it after this.
		mediaPlayer.release();
		mediaPlayer = null;
		audioManager = null;
		service = null;
		super.onDestroy();
	}
}
