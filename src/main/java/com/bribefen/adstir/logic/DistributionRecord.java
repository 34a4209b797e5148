package com.bribefen.adstir.logic;

import android.content.Context;
import android.content.SharedPreferences;

import com.bribefen.adstir.util.AdstirUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts one impression of a network for today under "sdk_id:date", and enters the spot in the
 * "reporting" preferences so that AdstirTerminate reports it.
 */
public class DistributionRecord extends Base {

	public DistributionRecord(Context context, String sdkId, Integer spotNo) {
		this.context = context;
		String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		String key = sdkId + ":" + date;
		SharedPreferences pref = context.getSharedPreferences(
				AdstirUtil.getPreferenceDistributionResultKey(spotNo), Context.MODE_PRIVATE);
		pref.edit().putInt(key, pref.getInt(key, 0) + 1).commit();
		context.getSharedPreferences("reporting", Context.MODE_PRIVATE).edit()
				.putBoolean(AdstirUtil.getSpotKey(spotNo), true).commit();
	}
}
