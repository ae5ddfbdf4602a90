/*
 * Builds a single-choice list of every activity that answers MAIN with the LAUNCHER category, with
 * a leading "no app" row, and marks the row that matches the stored lock app. The adapter shifts
 * each app position by one, so row n shows mApps entry n-1, and a tap uses the same shift to turn
 * the row into an AppInfo result. An intent without APP_INFO stands for the no-app choice.
 */
package com.bravavik.scankey;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bravavik.scankey.bean.AppInfo;
import com.bravavik.scankey.lib.ResourceMap;

import java.util.List;

/**
 * Lists the launchable apps for the app lock. Row 0 is "no app"; a tap returns RESULT_OK, with
 * Settings.APP_INFO for an app row.
 */
public class ShowListActivity extends ListActivity {

	/**
	 * Filled once in onCreate and never refreshed, so apps installed while the list is open do not
	 * appear.
	 */
	private List<ResolveInfo> mApps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceMap.getLayout_activity_tbt_list());
		final PackageManager pm = getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Flags 0 returns every matching activity, in whatever order PackageManager gives, with no
		// sorting here.
		mApps = pm.queryIntentActivities(intent, 0);
		// Read once, so the radio marks show the stored lock as it was at creation and not any
		// later change.
		final AppInfo lock = ScanKeyApplicaton.getAppLockInfo();

		setListAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				// One more than the app count for the no-app row: with 5 launchable apps the list
				// has 6 rows.
				return mApps.size() + 1;
			}

			@Override
			public Object getItem(int position) {
				// Position 0 has no ResolveInfo and yields null.
				return position == 0 ? null : mApps.get(position - 1);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(ShowListActivity.this).inflate(
							ResourceMap.getLayout_tbt_list_item(), parent, false);
				}
				RadioButton radio = (RadioButton) convertView.findViewById(ResourceMap.getId_radio_btn());
				ImageView img = (ImageView) convertView.findViewById(ResourceMap.getId_imgApp());
				TextView label = (TextView) convertView.findViewById(ResourceMap.getId_tvLabel());
				// Recycled views are reused, so both branches set the icon, label and radio to
				// clear what a previous row left.
				if (position == 0) {
					// The "no app" row is checked when no lock app is stored.
					img.setImageDrawable(null);
					label.setText(ResourceMap.getString_disable_t());
					radio.setChecked(lock == null);
				} else {
					ResolveInfo info = mApps.get(position - 1);
					img.setImageDrawable(info.loadIcon(pm));
					label.setText(info.loadLabel(pm));
					// Both package and class name must match, because one package can own several
					// launcher activities.
					radio.setChecked(lock != null
							&& info.activityInfo.packageName.equals(lock.getPkgName())
							&& info.activityInfo.name.equals(lock.getActivityName()));
				}
				return convertView;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent data = new Intent();
		// Row 0 leaves the intent without APP_INFO. An app row packs its label, package and class
		// name.
		if (position > 0) {
			ResolveInfo info = mApps.get(position - 1);
			data.putExtra(Settings.APP_INFO, new AppInfo(info.loadLabel(getPackageManager())
					.toString(), info.activityInfo.packageName, info.activityInfo.name));
		}
		// Back never reaches this method, so it finishes without RESULT_OK. AppLockTest shows that
		// the old choice is then kept.
		setResult(RESULT_OK, data);
		finish();
	}
}
