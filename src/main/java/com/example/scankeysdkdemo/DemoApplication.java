/*
 * Makes the app's Application a ScanKeyApplicaton, running only its own startup.
 */
package com.example.scankeysdkdemo;

import com.bravavik.scankey.ScanKeyApplicaton;

public class DemoApplication extends ScanKeyApplicaton {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
