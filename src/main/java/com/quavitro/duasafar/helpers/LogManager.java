package com.quavitro.duasafar.helpers;

import android.util.Log;

import com.quavitro.duasafar.BuildConfig;

/**
 * Info logging that is only written in debug builds.
 */
public class LogManager {

	public static void i(String tag, String msg) {
		// DEBUG is a compile-time constant, so release builds drop this call.
		if (BuildConfig.DEBUG) {
			Log.i(tag, msg);
		}
	}
}
