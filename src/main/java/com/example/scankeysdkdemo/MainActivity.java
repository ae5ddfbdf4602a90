package com.example.scankeysdkdemo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bravavik.scankey.MSSDK;
import com.bravavik.scankey.Settings;

public class MainActivity extends Activity {
	
	EditText mBarcode;
	TextView mLabel;	
	private CheckBox mSilent;
	private CheckBox mVibrate;
	private CheckBox mFlash;
	private CheckBox mVerifyEANUPC;
	private RadioGroup radioGroup;
	private Drawable labelBackground;
	private MediaPlayer mp = null;
	private static ToneGenerator tg;

	/**
	 * Index 0 is padding so tone 1..5 maps straight to its sound. tone starts at 1 and is only
	 * ever set to 1..5, so entry 0 is never played.
	 */
	private static final int[] tones = {0, R.raw.tone1, R.raw.tone2, R.raw.tone3, R.raw.tone4, R.raw.tone5};

	// delay before the label background is restored after a scan
	private static final int FLASH_DURATION = 600;	
	private Handler handler = new Handler();

	// if checked "Silent" when scanner success
	private static boolean silent = false;
	// if checked "Vibrate" on successful scan
	private static boolean vibrate = false;
	// if checked "Flash" on successful scan
	private static boolean flash = true;
	// if checked "Barcode Checksum Test" on successful scan
	private static boolean verifyeanupc = true;
	// the selected tone for successful scan sound
	private static int tone = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mBarcode = (EditText) findViewById(R.id.barcode);
		mLabel = (TextView) findViewById(R.id.label);
		// The original background is kept so it can be put back after a flash.
		labelBackground = mLabel.getBackground();
		// ToneGenerator is instantiated for the "unsuccessful" sound; the one an earlier
		// instance made is released first
		if (tg != null) {
			tg.release();
		}
        tg = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);

		// if silent is checked, set silent true to prevent sound
		mSilent = (CheckBox)findViewById(R.id.silent);
		// The flags are static, so they outlive this activity; each onCreate resets the boxes from
		// them.
		mSilent.setChecked(silent);
		mSilent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(((CheckBox)v).isChecked()){
					silent = true;
				}else{
					silent = false;
				}
			}
		});

		// if vibrate is checked, set vibrate true to enable vibration
		mVibrate = (CheckBox)findViewById(R.id.vibrate);
		mVibrate.setChecked(vibrate);
		mVibrate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(((CheckBox)v).isChecked()){
					vibrate = true;
				}else{
					vibrate = false;
				}
			}
		});

		// if flash is checked, set flash true to enable flashing the label
		mFlash = (CheckBox)findViewById(R.id.flash);
		mFlash.setChecked(flash);
		mFlash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(((CheckBox)v).isChecked()){
					flash = true;
				}else{
					flash = false;
				}
			}
		});

		// if verifyeanupc checkbox is checked, enable the checksum test
		mVerifyEANUPC = (CheckBox)findViewById(R.id.checkeanupc);
		mVerifyEANUPC.setChecked(verifyeanupc);
		mVerifyEANUPC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(((CheckBox)v).isChecked()){
					verifyeanupc = true;
				}else{
					verifyeanupc = false;
				}
			}
		});

		// radioGroup used to set the tone for successful scan sound
		radioGroup = (RadioGroup)findViewById(R.id.tone);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other id leaves tone unchanged.
				if(checkedId == R.id.sound1)
					tone = 1;
				else if(checkedId == R.id.sound2)
					tone = 2;
				else if(checkedId == R.id.sound3)
					tone = 3;
				else if(checkedId == R.id.sound4)
					tone = 4;
				else if(checkedId == R.id.sound5)
					tone = 5;
			}
		});

		//hide the settings button
		findViewById(R.id.btn).setVisibility(View.GONE);
		findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, Settings.class));
				// This activity is finished, so going back from Settings does not return here.
				finish();
			}
		});
		
		// check if the scanner is a MS scanner
		findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(MSSDK.isMSUsbDevice(getApplicationContext())){
					Toast.makeText(getApplicationContext(), "it's the MS USB DEVICE", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), "it's NOT the MS USB DEVICE", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// start a scan over USB
		findViewById(R.id.btn3).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MSSDK.scanByUsb(getApplicationContext());
			}
		});

		// check and set the input method
		findViewById(R.id.btn4).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MSSDK.checkAndSetImm(getApplicationContext());
				// Focus goes back to the field so the next scan types into it.
				mBarcode.requestFocus();
			}
		});

		// clear the edittext and give it focus
		findViewById(R.id.btn5).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mBarcode.setText("");
				mBarcode.requestFocus();
			}
		});

		mBarcode.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// A scan counts as complete when Enter is released; acting only on key-up runs
				// this once per scan.
				if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
					String code = ((EditText)v).getText().toString();
					
					// first test for valid barcode
					boolean codeOK = verifyCode(code);

					if(!silent){
						// With the checksum test off, every scan is treated as a success.
						if (verifyeanupc && !codeOK)
							// play failure tone
							tg.startTone(ToneGenerator.TONE_CDMA_CALLDROP_LITE);
						else {
							// play successful scan sound
							mp = MediaPlayer.create(getBaseContext(), tones[tone]);
							mp.start();
							// Each scan creates a new player and overwrites the mp field. The
							// callback releases the player it receives, so earlier players are
							// still freed.
							mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									mp.release();
								}
							});
						}
					}
					// flash the label background
					if(flash){
						// is the checksum test not passing?
						if (verifyeanupc && !codeOK)
							// flash red
							mLabel.setBackgroundColor(Color.parseColor("#ffb6c1"));
						else
							// else flash green
							mLabel.setBackgroundColor(Color.parseColor("#bdfcc9"));
					}
					// vibrate, if checkbox is checked
					if(vibrate && (!verifyeanupc || codeOK)) {
						((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(500); // runs for 500ms
					}

					// set edittext focus so you can scan again
					mBarcode.requestFocus();

					// restore the label background after FLASH_DURATION
					handler.postDelayed(new Runnable() {
						public void run() {
							if(flash){
								mLabel.setBackground(labelBackground);
							}
						}
					}, FLASH_DURATION);

					// Returning true consumes the Enter key-up; other keys fall through to the
					// EditText.
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * this method takes the barcode string and checks
	 * if it is a valid bar code (UPC/EAN/ISBN)
	 *
	 */
	public static boolean verifyCode( String s )
	{
		// Only lengths 8, 12 and 13 are checked; any other length fails. k is the index of the
		// check digit and is always the last one. Thirteen weights cover the largest k of 12. s
		// must not be null.
		int i, k, slen, weight[] = new int[13];
		int check;

		slen = s.length();
		switch(slen){
			case 8:
				k = 7;
				break;
			case 12:
				k = 11;
				break;
			case 13:
				k = 12;
				break;
			default:
				return false;
		}
		// Weights go right to left from the last data digit, alternating 3 and 1 (4 - 3 = 1, 4 - 1
		// = 3). For EAN-13 that gives 1,3,1,3,... from the left.
		for ( i=k-1, check=3; i >= 0; i--, check=4-check)
			weight[i] = check;

		for( check=i=0; i < k; i++ ){
			int c = (s.charAt(i));
			int digit = Character.digit(c, 10);
			check += weight[i] * digit;
		}
		// The outer % 10 maps a remainder of 0 to 0 instead of 10. Example "4006381333931": the
		// weighted sum is 89, 89 % 10 = 9, and (10 - 9) % 10 = 1, which matches the last digit.
		check = (10 - (check % 10)) % 10;
		Log.v("==== Barcode ", "Checksum: "+s+":"+check);
		// Character.digit returns -1 for a non-digit, which never equals a computed value of 0..9.
		return(check == Character.digit((s.charAt(k)), 10));
	}
	
}
