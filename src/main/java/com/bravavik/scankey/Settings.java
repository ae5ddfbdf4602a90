/*
 * Edits the scanner key settings (floating icon style and size, feedback sound, silent, vibrate,
 * log saving and a lock app) and hands the floating window back to FloatWindowService when it
 * leaves. updateData copies the stored values from ScanKeyApplicaton into the controls, Save reads
 * them back through the get…State helpers, and Reset or Cancel go through a confirmation dialog.
 * onPause reopens or redraws the floating window unless the pause came from launching the app
 * picker. Two flags tie this together: toShowAllLock is set by the picker launch and mIsShow by
 * Save or a confirmed Reset. Each onStart checks external storage and USB devices, and the first
 * idle moment after creation asks about a physical keyboard.
 */
package com.bravavik.scankey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bravavik.scankey.bean.AppInfo;
import com.bravavik.scankey.lib.ResourceMap;
import com.bravavik.scankey.service.FloatWindowService;
import com.bravavik.scankey.util.Utils;
import com.bravavik.scankey.view.MyWindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Clicks drive the buttons, the sound previews and the lock-app picker; touches drive the icon
 * previews. The size buttons get both listeners.
 */
public class Settings extends Activity implements android.view.View.OnClickListener, android.view.View.OnTouchListener {

	/**
	 * Fixed once when the class loads; mkFile creates this folder and the Sound and Icon folders
	 * under it.
	 */
	public static final String SCANKEY_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/ScanKey";

	public static final String SOUND_PATH = SCANKEY_PATH + "/Sound";

	public static final String ICON_PATH = SCANKEY_PATH + "/Icon";


	public static final String ICON288_PATH = SCANKEY_PATH + "/Icon288";

	public static final String ICON216_PATH = SCANKEY_PATH + "/Icon216";

	private RadioGroup mLog, mSound;

	private RadioButton mLogy, mLogn, mIcon1, mIcon2, mIcon3, mIcon4, mIcon5, sizes, sizem, sizel,
    mSound1, mSound2,
    mSound3, mSound4,
            mSound5;

	private Button mSave, mReset, mCancel;

	private CheckBox mSilent, mVibrate;

	private TextView mLockLabel, mLockText;

	/**
	 * Read from the FROM_USER intent extra in updateData; openWindowByService uses it to choose
	 * between restarting the service and just redrawing the small window.
	 */
	private boolean isFromUser = false;

	/**
	 * Set when the app picker is launched, so the onPause caused by that launch does not reopen
	 * the floating window; that onPause clears it again.
	 */
	private boolean toShowAllLock = false;

	private AudioManager audioManager;

	private MediaPlayer mediaPlayer;

	private Toast toast;

	/**
	 * Request codes for showAlert; RESET also matches the dialog's default message.
	 */
	private static final int CANCEL = 1;

	private static final int RESET = 0;

	/**
	 * Request code that onActivityResult matches for the app picker's reply.
	 */
	private static final int GET_APPINFO = 20;

	/**
	 * Holds only the missing-storage dialog, so mainHandler can dismiss it; checkKeyboard and
	 * showAlert use local dialogs of the same name.
	 */
	private AlertDialog alertDialog = null;

	/**
	 * True only after Save or a confirmed Reset, so the next onPause shows the success toast;
	 * every onPause sets it back to false.
	 */
	private boolean mIsShow = false;

	public static final String APP_INFO = "appinfo";

	/**
	 * The lock app that is waiting to be saved; null means none, and the label then shows the
	 * disabled text.
	 */
	private AppInfo mAppInfo;

    /**
     * The ICON_NAME entries come in on/off pairs for styles 1 to 5, in the same order as the radio
     * buttons.
     */
    public static final List<String> SOUND_NAME = new ArrayList<String>();

    public static final List<String> ICON_NAME = new ArrayList<String>();

    public static final String FROM_USER = "from_user";

    /**
     * Five raw resource IDs; index i belongs to mSound(i+1), and the stored sound kind is compared
     * against these IDs.
     */
    private static final int[] soundRes;


    /**
     * The five "on" images only; the matching "off" images are fetched one by one in
     * getIconStateOff and onTouch.
     */
    private static final int[] iconRes;



    static {

        SOUND_NAME.add("1.mp3");
        SOUND_NAME.add("2.mp3");
        SOUND_NAME.add("3.mp3");
        SOUND_NAME.add("4.mp3");
        SOUND_NAME.add("5.mp3");

        ICON_NAME.add("on1.png");
        ICON_NAME.add("off1.png");
        ICON_NAME.add("on2.png");
        ICON_NAME.add("off2.png");
        ICON_NAME.add("on3.png");
        ICON_NAME.add("off3.png");
        ICON_NAME.add("on4.png");
        ICON_NAME.add("off4.png");
        ICON_NAME.add("on5.png");
        ICON_NAME.add("off5.png");

        soundRes = new int[]{ResourceMap.getRaw_sound1(), ResourceMap.getRaw_sound2(),ResourceMap.getRaw_sound3()
                ,ResourceMap.getRaw_sound4(),ResourceMap.getRaw_sound5()};

        iconRes = new int[] {ResourceMap.getRaw_on1(),ResourceMap.getRaw_on2(),ResourceMap.getRaw_on3()
        ,ResourceMap.getRaw_on4(),ResourceMap.getRaw_on5()};
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceMap.getLayout_activity_tbt_main());
		initView();
		updateData();
		// Returning false removes the handler after its first run, so the keyboard question
		// appears once for each creation of the activity, once the queue is idle.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				checkKeyboard();
				return false;
			}
		});

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Plays only the sound previews; onDestroy releases it.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
		// The stored file is the one another player loaded, not this new one.
		ScanKeyApplicaton.setDataSource(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaPlayer.release();
		// The window service's player does not hold what this one loaded.
		ScanKeyApplicaton.setDataSource(null);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	private void checkKeyboard() {
		// Because the dialog cannot be cancelled, the user must answer. Yes opens the input-method
		// picker through mCheckHandler, and No closes the activity.
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(android.R.string.dialog_alert_title)
				.setMessage(ResourceMap.getString_physical_keyboard())
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
                                // Posting the message makes the picker open on a later loop pass,
                                // after this click callback has returned.
                                mCheckHandler.sendEmptyMessage(0);
                            }
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Settings.this.finish();
							}
						}
				).create();
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * Must run before updateData and setListener, because both use the view fields set here.
	 */
	private void initView() {
		mLog = (RadioGroup) findViewById(ResourceMap.getId_log_raido());
		mSound = (RadioGroup) findViewById(ResourceMap.getId_sound_raido());
		mLockLabel = (TextView) findViewById(ResourceMap
				.getId_app_lock_label());
		mLockText = (TextView) findViewById(ResourceMap.getId_app_lock());
		mLogy = (RadioButton) findViewById(ResourceMap.getId_log_yes());
		mLogn = (RadioButton) findViewById(ResourceMap.getId_log_no());
		mIcon1 = (RadioButton) findViewById(ResourceMap.getId_icon1());
		mIcon2 = (RadioButton) findViewById(ResourceMap.getId_icon2());
		mIcon3 = (RadioButton) findViewById(ResourceMap.getId_icon3());
        mIcon4 =(RadioButton) findViewById(ResourceMap.getId_icon4());
        mIcon5 = (RadioButton) findViewById(ResourceMap.getId_icon5());
        sizes = (RadioButton) findViewById(ResourceMap.getId_size_s());
		sizem = (RadioButton) findViewById(ResourceMap.getId_size_m());
		sizel = (RadioButton) findViewById(ResourceMap.getId_size_l());
		mSilent = (CheckBox) findViewById(ResourceMap.getId_silent());
		mVibrate = (CheckBox) findViewById(ResourceMap.getId_vibrate());
		mSound1 = (RadioButton) findViewById(ResourceMap.getId_sound_1());
		mSound2 = (RadioButton) findViewById(ResourceMap.getId_sound_2());
        mSound3 = (RadioButton) findViewById(ResourceMap.getId_sound_3());
        mSound4 = (RadioButton) findViewById(ResourceMap.getId_sound_4());
        mSound5 = (RadioButton) findViewById(ResourceMap.getId_sound_5());
        mSave = (Button) findViewById(ResourceMap.getId_save());
		mReset = (Button) findViewById(ResourceMap.getId_reset());
		mCancel = (Button) findViewById(ResourceMap.getId_cancel());
		setListener();
	}

	private void setListener() {
		mLockLabel.setOnClickListener(this);
		mLockText.setOnClickListener(this);
		mSave.setOnClickListener(this);
		mReset.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		sizes.setOnClickListener(this);
		sizem.setOnClickListener(this);
		sizel.setOnClickListener(this);
		mSound1.setOnClickListener(this);
		mSound2.setOnClickListener(this);
        mSound3.setOnClickListener(this);
        mSound4.setOnClickListener(this);
        mSound5.setOnClickListener(this);
        mIcon1.setOnTouchListener(this);
		mIcon2.setOnTouchListener(this);
		mIcon3.setOnTouchListener(this);
        mIcon4.setOnTouchListener(this);
        mIcon5.setOnTouchListener(this);
        sizes.setOnTouchListener(this);
		sizem.setOnTouchListener(this);
		sizel.setOnTouchListener(this);
	}

	private void updateData() {
		// Each radio is checked only if the stored value equals its resource ID. For example, if
		// the stored icon kind matches none of iconRes, all five icon buttons stay unchecked, and
		// Save then falls back to iconRes[0].
		isFromUser = this.getIntent().getBooleanExtra(FROM_USER, false);
		int icon = ScanKeyApplicaton.getIconKind();
		mIcon1.setChecked(icon == iconRes[0]);
		mIcon2.setChecked(icon == iconRes[1]);
		mIcon3.setChecked(icon == iconRes[2]);
        mIcon4.setChecked(icon == iconRes[3]);
        mIcon5.setChecked(icon == iconRes[4]);

        icon = ScanKeyApplicaton.getSoundKind();
		mSound1.setChecked(icon == soundRes[0]);
		mSound2.setChecked(icon == soundRes[1]);
        mSound3.setChecked(icon == soundRes[2]);
        mSound4.setChecked(icon == soundRes[3]);
        mSound5.setChecked(icon == soundRes[4]);

		// The stored size must not be null. A value other than "S", "M" or "L" leaves all three
		// size buttons unchecked.
		String size = ScanKeyApplicaton.getIconSize();
		sizes.setChecked(size.equals("S"));
		sizem.setChecked(size.equals("M"));
		sizel.setChecked(size.equals("L"));
		mSilent.setChecked(ScanKeyApplicaton.isSilent());
		mVibrate.setChecked(ScanKeyApplicaton.isVibrate());
		AppInfo info = ScanKeyApplicaton.getAppLockInfo();
		mAppInfo = info;
		if (info != null) {
			mLockText.setText(info.getAppLabel());
		} else {
			mLockText.setText(ResourceMap.getString_disable_t());
		}
		// The two log buttons are always set to opposite states.
		boolean log = ScanKeyApplicaton.isSaveLog();
		mLogy.setChecked(log);
		mLogn.setChecked(!log);
	}

	private void installIntentFilter() {
		// Registered in onResume and unregistered in onPause, so the receiver listens only while
		// the screen is in the foreground.
		IntentFilter iFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		iFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
		// Media broadcasts carry the volume path as a file URI, so without the file scheme the
		// filter would match none of them.
		iFilter.addDataScheme("file");
		registerReceiver(mReceiver, iFilter);
	}

    /**
     * Created on the main thread, so the picker is shown on the UI thread.
     */
    Handler mCheckHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.showInputMethodPicker();
		}
	};

	private void checkMassStorage() {
		// Looks for an attached device whose vendor ID and product ID are both 273. If one is
		// found and no mass-storage file is stored, a toast asks the user to reinsert it. In every
		// other case, including an empty device list, the stored file is cleared.
		UsbManager mUsbManager = (UsbManager) getSystemService(USB_SERVICE);
		HashMap<String, UsbDevice> devices = mUsbManager.getDeviceList();
		if (devices.size() > 0) {
			boolean isTBT = false;
			for (UsbDevice device : devices.values()) {
				if (273 == device.getProductId()
						&& 273 == device.getVendorId()) {
					isTBT = true;
					break;
				}
			}

			if (isTBT) {
				if (ScanKeyApplicaton.getMassStorageFile() == null) {
					Toast.makeText(this,
                            "Please reinsert the usb-scanning-equipment",
                            Toast.LENGTH_LONG).show();
				}
			} else {
				ScanKeyApplicaton.storageMassStorageFile(null);
			}
		} else {
			ScanKeyApplicaton.storageMassStorageFile(null);
		}
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only removal, unmount and bad removal call checkStorage; every other action is
			// ignored.
			String action = intent.getAction();
			// Only the loss of the storage needs handling
			if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
			} else if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
			} else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
			} else if (Intent.ACTION_MEDIA_REMOVED.equals(action)
					|| Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
					|| Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
				checkStorage();
			}
		}
	};

	/**
	 * If external storage is mounted, the ScanKey folders are created. If not, a dialog that
	 * cannot be cancelled is shown and the activity closes 2.5 seconds later.
	 */
	void checkStorage() {
		String state = Environment.getExternalStorageState();
		String storages = Environment.getExternalStorageDirectory().toString();
		// Keeps only the first path segment, e.g. "/storage/emulated/0" becomes "/storage".
		storages = storages.substring(0, storages.indexOf("/", 1));
		File root = new File(storages);
		root.list();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			mkFile();
		} else {
			alertDialog = new AlertDialog.Builder(this)
					.setMessage(
							this.getString(ResourceMap.getString_no_storage()))
					.setTitle(android.R.string.dialog_alert_title)
					.setCancelable(false).show();
			// The TimerTask runs on the timer's own thread, so it posts to mainHandler and does
			// not touch the dialog or the activity itself.
			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					mainHandler.sendEmptyMessage(0);
					// ends the timer's thread after its one task
					timer.cancel();
				}
			};
			timer.schedule(task, 2500);
		}
	}

	/**
	 * Runs on the main thread, so dismissing the dialog and finishing the activity happen on the
	 * UI thread.
	 */
	private Handler mainHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
			Settings.this.finish();
		};
	};

	private void mkFile() {
        getAssets();
		// mkdirs also creates any missing parent folders. Folders that already exist are left
		// alone, and the results of mkdirs are not checked.
		File file = Environment.getExternalStorageDirectory();
		if (file.exists()) {
			File poFile = new File(SCANKEY_PATH);
			if (!poFile.exists()) {
				poFile.mkdirs();
			}
			File sFile = new File(SOUND_PATH);
			if (!sFile.exists()) {
				sFile.mkdirs();
			}

			File iFile = new File(ICON_PATH);
			if (!iFile.exists()) {
				iFile.mkdirs();
			}
		}
	}

	/**
	 * Runs Utils.CopyAssets on a background thread; the asset folder and target folder come from
	 * the captured arguments, not from execute's parameters.
	 */
	private void copyToSDcard(final String assetDir, final String dir) {
        AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				Utils.CopyAssets(Settings.this, assetDir, dir);
				return null;
			}
		};
		asyncTask.execute(new String[0]);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to the foreground, not just on creation, so storage and USB state
		// are checked again each time.
		checkStorage();
		checkMassStorage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		installIntentFilter();

		// Removes both floating windows while this screen is visible; onPause brings the window
		// back.
		if (FloatWindowService.isLive()) {
			MyWindowManager.removeSmallWindow(FloatWindowService.getService());
			MyWindowManager.removeBigWindow(FloatWindowService.getService());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume.
		this.unregisterReceiver(mReceiver);
		if (toShowAllLock) {
			toShowAllLock = false;
		} else {
			openWindowByService(mIsShow);
		}
		// Cleared so that a later pause without a new Save or Reset shows no success toast.
		mIsShow = false;
		if (toast != null) {
			toast.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceMap.getId_save()) {
			// Each get…State helper maps the checked radio to a stored value, with the first
			// option as the fallback. mIsShow is then set, so the onPause caused by finish shows
			// the success toast and reopens the window.
			String size = getIconSizeState();
			ScanKeyApplicaton.setIconSize(size);
			int icon = getIconState();
			ScanKeyApplicaton.setIconKind(icon);
			int sound = getSoundState();
			ScanKeyApplicaton.setSoundKind(sound);
			ScanKeyApplicaton.setSaveLog(mLogy.isChecked());
			ScanKeyApplicaton.setSilent(mSilent.isChecked());
			ScanKeyApplicaton.setVibrate(mVibrate.isChecked());
			// mAppInfo holds the stored lock app until a pick changes it.
			ScanKeyApplicaton.setAppLockInfo(mAppInfo);
			mIsShow = true;
			finish();
		} else if (id == ResourceMap.getId_reset()) {
			showAlert(RESET);
		} else if (id == ResourceMap.getId_cancel()) {
			showAlert(CANCEL);
		} else if (id == ResourceMap.getId_sound_1()) {
			Utils.playRingToneOnly(Settings.this, soundRes[0], audioManager, mediaPlayer);
		} else if (id == ResourceMap.getId_sound_2()) {
			Utils.playRingToneOnly(Settings.this, soundRes[1], audioManager, mediaPlayer);
		} else if (id == ResourceMap.getId_sound_3()) {
			Utils.playRingToneOnly(Settings.this, soundRes[2], audioManager, mediaPlayer);
		} else if (id == ResourceMap.getId_sound_4()) {
			Utils.playRingToneOnly(Settings.this, soundRes[3], audioManager, mediaPlayer);
		} else if (id == ResourceMap.getId_sound_5()) {
			Utils.playRingToneOnly(Settings.this, soundRes[4], audioManager, mediaPlayer);
		} else if (id == ResourceMap.getId_app_lock()
				|| id == ResourceMap.getId_app_lock_label()) {
            // Cleared before the picker starts; onActivityResult sets it again from the reply or
            // from the stored value.
            mAppInfo = null;
            Intent intent = new Intent(Settings.this, ShowListActivity.class);
            Settings.this.startActivityForResult(intent, GET_APPINFO);
            toShowAllLock = true;
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK takes the picked app from the reply. If the reply has no data or no AppInfo,
		// mAppInfo stays null and the label shows disabled, so Save would store no lock app. Any
		// other result restores the stored lock app.
		if (requestCode == GET_APPINFO) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					mAppInfo = (AppInfo) data.getParcelableExtra(Settings.APP_INFO);
					if (mAppInfo != null) {
						mLockText.setText(mAppInfo.getAppLabel());
					} else {
						mLockText.setText(ResourceMap.getString_disable_t());
					}
				} else {
					mLockText.setText(ResourceMap.getString_disable_t());
				}
			} else {
				mAppInfo = ScanKeyApplicaton.getAppLockInfo();
				if (mAppInfo != null) {
					mLockText.setText(mAppInfo.getAppLabel());
				} else {
					mLockText.setText(ResourceMap.getString_disable_t());
				}
			}
		}
		// Called after the handling above, so the superclass sees the same arguments.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private int getIconState() {
		// The first checked button in the order 1 to 5 wins; if none is checked the result is
		// iconRes[0].
		int icon = iconRes[0];
		if (mIcon1.isChecked()) {
			icon = iconRes[0];
		} else if (mIcon2.isChecked()) {
            icon = iconRes[1];
        }else if (mIcon3.isChecked()){
            icon = iconRes[2];
        }else if (mIcon4.isChecked()){
            icon = iconRes[3];
        }else if (mIcon5.isChecked()){
            icon = iconRes[4];
        }
		return icon;
	}

	private int getIconStateOff() {
		// Same order and fallback as getIconState, so on and off images stay paired. For example,
		// with mIcon3 checked the result is the off3 image.
		int icon = ResourceMap.getRaw_off1();
		if (mIcon1.isChecked()) {
			icon = ResourceMap.getRaw_off1();
		} else if (mIcon2.isChecked()) {
			icon = ResourceMap.getRaw_off2();
		}else if (mIcon3.isChecked()){
            icon = ResourceMap.getRaw_off3();
        }else if (mIcon4.isChecked()){
            icon = ResourceMap.getRaw_off4();
        }else if (mIcon5.isChecked()){
            icon = ResourceMap.getRaw_off5();
        }
		return icon;
	}

	private String getIconSizeState() {
		// Falls back to "S" when no size button is checked.
		String size = "S";
		if (sizes.isChecked()) {
			size = "S";
		} else if (sizem.isChecked()) {
			size = "M";
		} else if (sizel.isChecked()) {
			size = "L";
		}
		return size;
	}

	private int getSoundState() {
		// Falls back to soundRes[0] when no sound button is checked.
		int sound = soundRes[0];
		if (mSound1.isChecked()) {
			sound = soundRes[0];
		} else if (mSound2.isChecked()) {
			sound = soundRes[1];
		} else if (mSound3.isChecked()) {
            sound = soundRes[2];
        } else if (mSound4.isChecked()) {
            sound = soundRes[3];
        } else if (mSound5.isChecked()) {
            sound = soundRes[4];
        }
		return sound;
	}

	private void showToastWithIcon(int res) {
		// Cancels the previous toast, so fast presses replace the preview instead of queueing it.
		if (toast != null) {
			toast.cancel();
		}
		ImageView iconView = new ImageView(this);
		// The preview is drawn at the size that is checked right now, which onTouch has just
		// updated for the size buttons.
		iconView.setBackgroundDrawable(Utils
				.getIconStylePreview(this, res, getIconSizeState()));
		iconView.setScaleType(ImageView.ScaleType.FIT_START);

		toast = new Toast(this);
		toast.setView(iconView);
		toast.setGravity(Gravity.CENTER, 0, 100);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	private void showAlert(final int code) {
		// The reset message is the default; CANCEL swaps in the quit message.
		int msgId = ResourceMap.getString_reset_values();
		switch (code) {
		case CANCEL:
			msgId = ResourceMap.getString_quit();
			break;
		case RESET:
			break;
		}
		AlertDialog alertDialog = new AlertDialog.Builder(Settings.this)
				.setTitle(android.R.string.dialog_alert_title).setMessage(msgId)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Both answers finish the activity, so onPause reopens the
								// floating window in either case; only Reset clears the settings
								// and sets mIsShow to show the success toast.
								if (code == RESET) {
									ScanKeyApplicaton.resetSettings();
									Settings.this.mIsShow = true;
									Settings.this.finish();
								} else {
									Settings.this.mIsShow = false;
									Settings.this.finish();
								}
							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		alertDialog.setCancelable(false);
		alertDialog.show();
		// While the dialog is showing, the listed keys are consumed (true) so they do nothing; all
		// other keys pass through.
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_HOME:
				case KeyEvent.KEYCODE_BACK:
				case KeyEvent.KEYCODE_CALL:
				case KeyEvent.KEYCODE_STAR:
				case KeyEvent.KEYCODE_VOLUME_UP:
				case KeyEvent.KEYCODE_VOLUME_DOWN:
				case KeyEvent.KEYCODE_SYM:
				case KeyEvent.KEYCODE_SEARCH:
					return true;
				default:
					break;
				}
				return false;
			}

		});
	}

	private void showSuccess() {
		Toast.makeText(this, ResourceMap.getString_success(),
				Toast.LENGTH_LONG).show();
	}

	private void openWindowByService(boolean show) {
		// The success toast comes first, then the window is handled in one of three ways. If the
		// service is not running, it is started with IS_FIRST_BOOT. If it is running and the
		// screen was opened by the user, it is started again without that extra. Otherwise the
		// small window is removed and created again.
		if (show) {
			showSuccess();
		}
		if (!FloatWindowService.isLive()) {
			Intent startIntent = new Intent(Settings.this,
					FloatWindowService.class);
			startIntent.putExtra(FloatWindowService.IS_FIRST_BOOT, true);
			this.startService(startIntent);
		} else {
			if (isFromUser) {
				Intent startIntent = new Intent(Settings.this,
						FloatWindowService.class);
				this.startService(startIntent);
			} else {
				MyWindowManager.removeSmallWindow(FloatWindowService
						.getService());
				MyWindowManager.createSmallWindow(FloatWindowService
						.getService());
			}
		}
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Pressing an icon button shows its "on" image and releasing it shows its "off" image.
		// Returning false lets the radio button still handle the touch as a normal click.
		int id = v.getId();
		if (id == ResourceMap.getId_icon1()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				showToastWithIcon(iconRes[0]);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				showToastWithIcon(ResourceMap.getRaw_off1());
			}
		} else if (id == ResourceMap.getId_icon2()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				showToastWithIcon(iconRes[1]);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				showToastWithIcon(ResourceMap.getRaw_off2());
			}
		}else if (id == ResourceMap.getId_icon3()){
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                showToastWithIcon(iconRes[2]);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                showToastWithIcon(ResourceMap.getRaw_off3());
            }
        }else if (id == ResourceMap.getId_icon4()){
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                showToastWithIcon(iconRes[3]);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                showToastWithIcon(ResourceMap.getRaw_off4());
            }
        }else if (id == ResourceMap.getId_icon5()){
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                showToastWithIcon(iconRes[4]);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                showToastWithIcon(ResourceMap.getRaw_off5());
            }
        } else if (id == ResourceMap.getId_size_s() || id == ResourceMap.getId_size_m() || id == ResourceMap.getId_size_l()) {
			// The size is checked here at touch time, so getIconSizeState already sees the new
			// size during the preview. For example, touching size_m sets S false, M true and L
			// false.
			sizes.setChecked(id == ResourceMap.getId_size_s());
			sizem.setChecked(id == ResourceMap.getId_size_m());
			sizel.setChecked(id == ResourceMap.getId_size_l());
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				showToastWithIcon(getIconState());
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				showToastWithIcon(getIconStateOff());
			}
		}
		return false;
	}
}
