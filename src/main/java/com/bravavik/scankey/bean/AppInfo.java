/*
 * Immutable holder of a launcher activity's label, package name and class name, which travels
 * between activities as a Parcelable. writeToParcel and CREATOR use the same field order: label,
 * package, activity.
 */
package com.bravavik.scankey.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The app chosen as lock: passed back by ShowListActivity and stored as JSON.
 */
public class AppInfo implements Parcelable {

	private String appLabel;
	private String pkgName;
	private String activityName;

	public AppInfo(String appLabel, String pkgName, String activityName) {
		this.appLabel = appLabel;
		this.pkgName = pkgName;
		this.activityName = activityName;
	}

	public String getAppLabel() {
		return appLabel;
	}

	public String getPkgName() {
		return pkgName;
	}

	public String getActivityName() {
		return activityName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appLabel);
		dest.writeString(pkgName);
		dest.writeString(activityName);
	}

	public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>() {

		@Override
		public AppInfo createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the three reads come back in write order.
			// Reordering fields in either place would silently swap the values.
			return new AppInfo(source.readString(), source.readString(), source.readString());
		}

		@Override
		public AppInfo[] newArray(int size) {
			return new AppInfo[size];
		}
	};
}
