/*
 * Shows the splash layout, then after 2.5 seconds a delayed task closes this screen with a fade
 * and opens MainActivity, unless back was pressed first. The back-press flag is the only state the
 * task and onBackPressed share.
 */
package com.example.scankeysdkdemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class SplashScreen extends Activity {
	private int restart = 0;
	private final static int SPLASH_DURATION = 2500;
	/**
	 * Set in onBackPressed and read by the delayed task, so leaving early skips launching
	 * MainActivity.
	 */
	private boolean mIsBackButtonPressed;
	/**
	 * Holds the most recently created instance for static access.
	 */
	public static Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		setContentView(R.layout.activity_splash);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
				overridePendingTransition(0, 0);
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				if (!mIsBackButtonPressed) {
					Intent intent = new Intent(SplashScreen.this,
							MainActivity.class);
					if (restart == 1) {
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
					startActivity(intent);
				}
			}

		}, SPLASH_DURATION);
	}

	@Override
	public void onBackPressed() {
		mIsBackButtonPressed = true;
		super.onBackPressed();
	}
}
