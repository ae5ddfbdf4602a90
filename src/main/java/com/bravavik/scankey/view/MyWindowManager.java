/*
 * Keeps at most one small and one big overlay view in static fields and adds or removes them
 * through the system WindowManager. A tap on the small window scans when scanning is allowed, and
 * a long press swaps it for the big window. In the big window, back swaps back, settings opens
 * Settings marked as user-opened, and close removes both windows, marks the session stopped and
 * stops FloatWindowService. The fields double as shown-flags: create does nothing while a view is
 * up and each remove clears its field, which keeps every add paired with one remove.
 */
package com.bravavik.scankey.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bravavik.scankey.MSSDK;
import com.bravavik.scankey.ScanKeyApplicaton;
import com.bravavik.scankey.Settings;
import com.bravavik.scankey.lib.ResourceMap;
import com.bravavik.scankey.service.FloatWindowService;
import com.bravavik.scankey.util.Utils;

/**
 * Adds and removes the floating windows: the small one (the scan icon) and the big one (close,
 * back, settings). Removing a window that is not shown does nothing.
 */
public class MyWindowManager {

	private static View smallWindow;

	private static View bigWindow;

	public static void createSmallWindow(final Context context) {
		// A second create would add a view that the field no longer tracks, so it is skipped.
		if (smallWindow != null) {
			return;
		}
		smallWindow = LayoutInflater.from(context).inflate(ResourceMap.getLayout_float_window_small(), null);
		ImageView scan = (ImageView) smallWindow.findViewById(ResourceMap.getId_scan_float());
		// getIcons is {on, off}: off shows, on while pressed; both at the chosen size.
		int[] icons = ScanKeyApplicaton.getIcons();
		scan.setImageDrawable(Utils.getAddStateDrawable(context, icons[1], icons[0], -1));
		scan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When isAbleScan is false, a tap does nothing.
				if (ScanKeyApplicaton.isAbleScan()) {
					MSSDK.scanByUsb(context);
				}
			}
		});
		scan.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// The small window is removed before the big one is added, so only one shows at a
				// time.
				removeSmallWindow(context);
				createBigWindow(context);
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
		getWindowManager(context).addView(smallWindow, getParams());
	}

	public static void createBigWindow(final Context context) {
		if (bigWindow != null) {
			return;
		}
		bigWindow = LayoutInflater.from(context).inflate(ResourceMap.getLayout_float_window_big(), null);
		bigWindow.findViewById(ResourceMap.getId_close()).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ends the session as a scan without a device does.
				removeBigWindow(context);
				removeSmallWindow(context);
				ScanKeyApplicaton.setStoped(true);
				// Stopping the service runs its onDestroy, which calls both removes again; the
				// nulled fields turn those calls into no-ops.
				context.stopService(new Intent(context, FloatWindowService.class));
			}
		});
		bigWindow.findViewById(ResourceMap.getId_back()).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeBigWindow(context);
				createSmallWindow(context);
			}
		});
		bigWindow.findViewById(ResourceMap.getId_settings()).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, Settings.class);
				intent.putExtra(Settings.FROM_USER, true);
				// The context may be a service, and a service needs NEW_TASK to start an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		getWindowManager(context).addView(bigWindow, getParams());
	}

	public static void removeSmallWindow(Context context) {
		if (smallWindow != null) {
			// removeView throws for a view that is not attached, so the null check and the cleared
			// field keep this to one removal per add.
			getWindowManager(context).removeView(smallWindow);
			smallWindow = null;
		}
	}

	public static void removeBigWindow(Context context) {
		if (bigWindow != null) {
			getWindowManager(context).removeView(bigWindow);
			bigWindow = null;
		}
	}

	private static WindowManager getWindowManager(Context context) {
		return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	private static WindowManager.LayoutParams getParams() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		// Both windows sit at the same spot, on the left edge and centred vertically.
		params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		return params;
	}
}
