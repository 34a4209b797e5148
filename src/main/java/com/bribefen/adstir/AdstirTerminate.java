/*
 * Does all of its work from the constructor. It reads ADSTIR_APP_ID and ADSTIR_APP_VERSION from
 * the manifest metadata, then walks every key saved in the "reporting" preferences. For each key
 * it turns that spot's sdkSettings flag off and starts a NoticeOfResultsTask with the two ids. The
 * key "-1" stands for a null spot number.
 */
package com.bribefen.adstir;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bribefen.adstir.logic.NoticeOfResultsTask;
import com.bribefen.adstir.util.AdstirUtil;

import java.util.Map;

public class AdstirTerminate {
	/**
	 * TAG
	 */
	private String TAG = "Terminate";
	/**
	 * ADSTIR_APP_ID
	 */
	private String ADSTIR_APP_ID;
	/**
	 * ADSTIR_APP_VERSION
	 */
	private String ADSTIR_APP_VERSION;
	/**
	 * Context
	 */
	private Context context;

	public AdstirTerminate(Context context) {
		this.context = context;
		init();
	}

	public void init() {
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);

			// If the manifest has no metadata, metaData is null and the exception is only logged.
			// The ids stay null, and the reporting loop below still runs with them.
			ADSTIR_APP_ID = info.metaData.getString("ADSTIR_APP_ID");
			ADSTIR_APP_VERSION = info.metaData.getString("ADSTIR_APP_VERSION");

		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
		SharedPreferences reportingPref = context.getSharedPreferences(
				"reporting", Context.MODE_PRIVATE);
		Map<String, ?> reportings = reportingPref.getAll();
		for (String reportSpotNoKey : reportings.keySet()) {
			try {
				Integer spotNo = null;
				if ("-1".equals(reportSpotNoKey)) {
					spotNo = null;
				} else {
					// A key that is not an integer, such as "abc", throws here. The catch logs it
					// and moves on to the next key.
					spotNo = Integer.valueOf(reportSpotNoKey);
				}
				SharedPreferences pref = context.getSharedPreferences(
						AdstirUtil.getPreferenceSettingSdkDataKey(spotNo),
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("sdkSettings", false);
				editor.commit();

				NoticeOfResultsTask noticeOfResultsTask = new NoticeOfResultsTask(
						context, ADSTIR_APP_ID, ADSTIR_APP_VERSION, spotNo);
				noticeOfResultsTask.execute();
				Log.d(TAG, "notifiedSelectAdResults.");

			} catch (NumberFormatException e) {
				Log.e(TAG, "Convert Integer reportSpotNoKey", e);
			}
		}
	}
}
