/*
 * Sends debug, warning and error messages to Android's log under one tag, optionally with a
 * throwable whose stack trace is logged as well.
 */
package jp.co.quatevan.smartphone.sdk.common.log;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class MLog {
	private static final String TAG = "QuateVan";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String msg, Throwable t) {
		Log.d(TAG, msg, t);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String msg, Throwable t) {
		Log.e(TAG, msg, t);
	}
}
