/*
 * Maps resource names to the int ids generated in R through static getters grouped by kind:
 * layouts, view ids, raw files, strings and one drawable. Each getter just returns its R field
 * with no caching or state, so other code such as ScanKeyApplicaton reads ids through calls and
 * never names R itself.
 */
package com.bravavik.scankey.lib;

import com.bravavik.scankey.R;

public class ResourceMap {
	/**
	 * Layout ids follow, one getter per layout file.
	 */
	public static int getLayout_activity_tbt_main() {
		return R.layout.activity_tbt_main;
	}
	
	public static int getLayout_activity_tbt_list() {
		return R.layout.activity_tbt_list;
	}
	
	public static int getLayout_tbt_list_item() {
		return R.layout.tbt_list_item;
	}
	
	public static int getLayout_float_window_big() {
		return R.layout.float_window_big;
	}
	
	public static int getLayout_float_window_small() {
		return R.layout.float_window_small;
	}
	
	/**
	 * View ids from the layouts come next; names are kept exactly as the R fields spell them.
	 */
	public static int getId_log_raido() {
		return R.id.log_raido;
	}
	
	public static int getId_sound_raido() {
		return R.id.sound_raido;
	}
	
	public static int getId_app_lock_label() {
		return R.id.app_lock_label;
	}
	
	public static int getId_app_lock() {
		return R.id.app_lock;
	}
	
	public static int getId_log_yes() {
		return R.id.log_yes;
	}
	
	public static int getId_log_no() {
		return R.id.log_no;
	}
	
	public static int getId_icon1() {
		return R.id.icon1;
	}
	
	public static int getId_icon2() {
		return R.id.icon2;
	}
	
	public static int getId_icon3() {
		return R.id.icon3;
	}
	
	public static int getId_icon4() {
		return R.id.icon4;
	}
	
	public static int getId_icon5() {
		return R.id.icon5;
	}
	
	public static int getId_silent() {
		return R.id.silent;
	}
	
	public static int getId_vibrate() {
		return R.id.vibrate;
	}
	
	public static int getId_sound_1() {
		return R.id.sound_1;
	}
	
	public static int getId_sound_2() {
		return R.id.sound_2;
	}
	
	public static int getId_sound_3() {
		return R.id.sound_3;
	}
	
	public static int getId_sound_4() {
		return R.id.sound_4;
	}
	
	public static int getId_sound_5() {
		return R.id.sound_5;
	}
	
	public static int getId_save() {
		return R.id.save;
	}
	
	public static int getId_reset() {
		return R.id.reset;
	}
	
	public static int getId_cancel() {
		return R.id.cancel;
	}
	
	public static int getId_radio_btn() {
		return R.id.radio_btn;
	}
	
	public static int getId_imgApp() {
		return R.id.imgApp;
	}
	
	public static int getId_tvLabel() {
		return R.id.tvLabel;
	}
	
	public static int getId_big_window_layout() {
		return R.id.big_window_layout;
	}
	
	public static int getId_close() {
		return R.id.close;
	}
	
	public static int getId_back() {
		return R.id.back;
	}
	
	public static int getId_settings() {
		return R.id.settings;
	}
	
	public static int getId_small_window_layout() {
		return R.id.small_window_layout;
	}
	
	public static int getId_scan_float() {
		return R.id.scan_float;
	}
	
	public static int getId_size_s() {
		return R.id.size_s;
	}
	
	public static int getId_size_m() {
		return R.id.size_m;
	}
	
	public static int getId_size_l() {
		return R.id.size_l;
	}
	
	/**
	 * Small on ids; on N pairs with off N below, and ScanKeyApplicaton caches both sets in initRes
	 * to build {onN, offN} icon pairs.
	 */
	public static int getRaw_on1() {
		return R.raw.on1;
	}
	
	public static int getRaw_on2() {
		return R.raw.on2;
	}
	
	public static int getRaw_on3() {
		return R.raw.on3;
	}
	
	public static int getRaw_on4() {
		return R.raw.on4;
	}
	
	public static int getRaw_on5() {
		return R.raw.on5;
	}
	
	public static int getRaw_off1() {
		return R.raw.off1;
	}
	
	public static int getRaw_off2() {
		return R.raw.off2;
	}
	
	public static int getRaw_off3() {
		return R.raw.off3;
	}
	
	public static int getRaw_off4() {
		return R.raw.off4;
	}
	
	public static int getRaw_off5() {
		return R.raw.off5;
	}
	
	/**
	 * Medium variants, used only by setIconKind when size is "M", again pairing on N with off N.
	 */
	public static int getRaw_on1m() {
		return R.raw.on1m;
	}
	
	public static int getRaw_on2m() {
		return R.raw.on2m;
	}
	
	public static int getRaw_on3m() {
		return R.raw.on3m;
	}
	
	public static int getRaw_on4m() {
		return R.raw.on4m;
	}
	
	public static int getRaw_on5m() {
		return R.raw.on5m;
	}
	
	public static int getRaw_off1m() {
		return R.raw.off1m;
	}
	
	public static int getRaw_off2m() {
		return R.raw.off2m;
	}
	
	public static int getRaw_off3m() {
		return R.raw.off3m;
	}
	
	public static int getRaw_off4m() {
		return R.raw.off4m;
	}
	
	public static int getRaw_off5m() {
		return R.raw.off5m;
	}
	
	/**
	 * Large variants, used only by setIconKind when size is "L".
	 */
	public static int getRaw_on1l() {
		return R.raw.on1l;
	}
	
	public static int getRaw_on2l() {
		return R.raw.on2l;
	}
	
	public static int getRaw_on3l() {
		return R.raw.on3l;
	}
	
	public static int getRaw_on4l() {
		return R.raw.on4l;
	}
	
	public static int getRaw_on5l() {
		return R.raw.on5l;
	}
	
	public static int getRaw_off1l() {
		return R.raw.off1l;
	}
	
	public static int getRaw_off2l() {
		return R.raw.off2l;
	}
	
	public static int getRaw_off3l() {
		return R.raw.off3l;
	}
	
	public static int getRaw_off4l() {
		return R.raw.off4l;
	}
	
	public static int getRaw_off5l() {
		return R.raw.off5l;
	}
	
	/**
	 * Sound raw ids; only sound1 is read by ScanKeyApplicaton, as the default for getSoundKind.
	 */
	public static int getRaw_sound1() {
		return R.raw.sound_1;
	}
	
	public static int getRaw_sound2() {
		return R.raw.sound_2;
	}
	
	public static int getRaw_sound3() {
		return R.raw.sound_3;
	}
	
	public static int getRaw_sound4() {
		return R.raw.sound_4;
	}
	
	public static int getRaw_sound5() {
		return R.raw.sound_5;
	}
	
	/**
	 * String resource ids follow; callers resolve them to text through a Context.
	 */
	public static int getString_physical_keyboard() {
		return R.string.physical_keyboard;
	}
	
	public static int getString_no_storage() {
		return R.string.no_storage;
	}
	
	public static int getString_disable_t() {
		return R.string.disable_t;
	}
	
	public static int getString_reset_values() {
		return R.string.reset_values;
	}
	
	public static int getString_quit() {
		return R.string.quit;
	}
	
	public static int getString_success() {
		return R.string.success;
	}
	
	public static int getString_app_name() {
		return R.string.app_name;
	}
	
	public static int getString_app_name_lock() {
		return R.string.app_name_lock;
	}
	
	public static int getString_export_err() {
		return R.string.export_err;
	}
	
	/**
	 * The only drawable id exposed here.
	 */
	public static int getImage_tbt_launcher() {
		return R.drawable.tbt_launcher;
	}
}
