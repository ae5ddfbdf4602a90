/*
 * Static entry points that an app calls with its Context to check for the USB scanner, run a scan,
 * or check the input method; this class keeps no state.
 */
package com.bravavik.scankey;

import android.content.Context;

import com.bravavik.scankey.util.Utils;

/**
 * The SDK's public calls; each hands on to Utils.
 */
public class MSSDK extends Utils {

	public static boolean isMSUsbDevice(Context context) {
		return Utils.isMSUsbDevice(context);
	}

	public static void scanByUsb(Context context) {
		Utils.scanByUsb(context);
	}

	public static void checkAndSetImm(Context context) {
		Utils.checkAndSetImm(context);
	}
}
