/*
 * Downloads per-network weights and priorities for one ad spot from the weight/ endpoint. It keeps
 * them, with an in-stock flag per network, in three per-spot SharedPreferences stores that
 * ChooseSdk reads. setParams() and setSpotNo() supply the app id and spot number that the URL and
 * store names use, so they are called first. stockOver() marks a network out of stock and counts
 * how many stored networks are out. request() compares that count with the store size, and checks
 * the flag set by init(), to decide whether a reply replaces the stores; this state lives in the
 * instance, so one object must see all these calls.
 */
package com.bribefen.adstir.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bribefen.adstir.util.AdstirUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class Weights extends Base {
	private final String TAG = "Weights";

	private final int HTTP_OK = 200;

	private boolean initCheck = false;
	/**
	 * Set by init() and cleared only after a replace, so one init() allows one replace.
	 */
	private boolean isFirst;
	private String appId;
	private Integer spotNo;
	/**
	 * The stored networks out of stock, as counted by the last stockOver() call.
	 */
	private int stockOverCheck;

	public Weights(Context context) {
		this.context = context;
	}

	public void request() {
		SharedPreferences pref = this.context.getSharedPreferences(
				AdstirUtil
						.getPreferenceWeightKey(this.spotNo),
				Context.MODE_PRIVATE);
		SharedPreferences ssPref = this.context.getSharedPreferences(
				AdstirUtil
						.getPreferenceWeightStatusKey(this.spotNo),
				Context.MODE_PRIVATE);
		SharedPreferences piPref = this.context.getSharedPreferences(
				AdstirUtil
						.getPreferencePriorityKey(this.spotNo),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		SharedPreferences.Editor ssEditor = ssPref.edit();
		SharedPreferences.Editor piEditor = piPref.edit();
		// No stored data and no stockOver() yet gives 0 == 0, so the first request() replaces; 3
		// stored with 2 out keeps the data unless init() ran.
		int prefCount = pref.getAll().size();

		// Stored data is replaced only when every stored network is out of stock, or init() has run
		// since the last replace, so a network out of stock stays passed over until then.
		if (stockOverCheck == prefCount) {
			initCheck = true;
		} else{
			if (isFirst) {
				initCheck = true;
			} else {
				initCheck = false;
			}
		}

		Locale locale = Locale.getDefault();
		// The locale goes in through toString, e.g. ja_JP.
		StringBuilder reqUrlSb = new StringBuilder(String.format(
				"%sweight/?app_id=%s&ver=%s&locale=%s",
				AdstirUtil.ADSTIR_API_DOMAIN, this.appId,
				"1.2.10", locale));

		if (this.spotNo != null) {
			reqUrlSb.append("&ad_spot_no=").append(String.valueOf(this.spotNo));
		}

		String reqUrl = reqUrlSb.toString();

		HttpGet request = new HttpGet(reqUrl);
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 2000);
		HttpConnectionParams.setSoTimeout(httpParams, 2000);
		Log.i(TAG, "requestUrl = " + reqUrl);
		try {
			HttpResponse response = client.execute(request);
			int responseCode = response.getStatusLine().getStatusCode();
			if (responseCode == HTTP_OK) {
				Log.i("weights", "requestOK");
				InputStream inputStream = response.getEntity().getContent();
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				StringBuilder strBuilder = new StringBuilder();
				// Only the first body line is read; a null line becomes "null", which fails
				// parsing and goes to the catch.
				strBuilder.append(bufferedReader.readLine());
				JSONObject json = new JSONObject(strBuilder.toString());
				JSONArray data = json.getJSONArray("data");
				int dataCount = data.length();
				strBuilder.delete(0, responseCode);
				Log.i(TAG, "dataCount = " + dataCount);
				// An empty data array or a blocked replace leaves all three stores as they were.
				if ((dataCount != 0) && (initCheck)) {
					editor.clear();
					ssEditor.clear();
					piEditor.clear();
					isFirst = false;
					Log.i(TAG, "Preferences Init");

					for (int i = 0; i < dataCount; i++) {
						JSONObject info = data.getJSONObject(i);
						// Each entry needs weight, sdk_id and priority; a missing one throws
						// JSONException.
						String weight = info.getString("weight");
						String sdk_id = info.getString("sdk_id");
						String priority = info.getString("priority");
						// Stored as strings, the form ChooseSdk reads. Every SDK is reset to in
						// stock. The first commit() call applies the clears, so an exception mid-loop
						// leaves only the earlier entries.
						editor.putString(sdk_id, weight);
						ssEditor.putBoolean(sdk_id, true);
						piEditor.putString(sdk_id, priority);
						editor.commit();
						ssEditor.commit();
						piEditor.commit();
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
		// Also reached after the catch, so connections are released either way.
		client.getConnectionManager().shutdown();
	}

	public void setParams(String appId) {
		this.appId = appId;
	}

	public void setSpotNo(Integer spotNo) {
		this.spotNo = spotNo;
	}

	public void stockOver(String sdkId) {
		Log.i(TAG, "StockOver.");
		Log.i(TAG, "preferencesKey = "
				+ AdstirUtil
						.getPreferenceWeightStatusKey(this.spotNo));
		SharedPreferences ssPref = this.context.getSharedPreferences(
				AdstirUtil
						.getPreferenceWeightStatusKey(this.spotNo),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = ssPref.edit();

		// ChooseSdk passes this network over until request() rebuilds the status store.
		editor.putBoolean(sdkId, false);
		editor.commit();

		SharedPreferences pref = this.context.getSharedPreferences(
				AdstirUtil
						.getPreferenceWeightKey(this.spotNo),
				Context.MODE_PRIVATE);
		Map<String, ?> prefWeights = pref.getAll();
		// Counts the stored networks now out of stock.
		stockOverCheck = 0;
		for (String sdkid : prefWeights.keySet()) {
			// Ids missing from the status store count as in stock, since the default is true; 3
			// weighted ids all flagged false give 3.
			if (!ssPref.getBoolean(sdkid, true)) stockOverCheck += 1;
			Log.i(TAG, "StockOverCheck " + sdkid + " = "
					+ ssPref.getBoolean(sdkid, true));
		}
	}

	public void init() {
		// Lets the next request() replace the data even while some networks are still in stock.
		this.isFirst = true;
	}
}
