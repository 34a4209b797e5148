/*
 * Fetches each ad network's placement settings from the initial/ endpoint and stores them per ad
 * spot in SharedPreferences, keyed by sdk_id. The constructor calls execute() itself, so creating
 * the object performs a blocking HTTP GET. Each stored value is one field, or several joined with
 * AdstirUtil.DELIMITER in the order the switch fixes.
 */
package com.bribefen.adstir.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bribefen.adstir.util.AdstirUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitialSdkSetting extends Base {
	private final String TAG = "InitialSdkSetting";

	private final int HTTP_OK = 200;

	private final String app_id;
	private final Integer spotNo;

	public InitialSdkSetting(Context context, String app_id, Integer spotNo) {
		this.app_id = app_id;
		this.spotNo = spotNo;
		this.context = context;
		// Runs before the constructor returns; a null spotNo sends no ad_spot_no.
		this.execute();
	}

	public void execute() {

		StringBuilder reqUrlSb = new StringBuilder(String.format(
				"%sinitial/?app_id=%s&ver=%s",
				AdstirUtil.ADSTIR_API_DOMAIN, this.app_id,
				"1.2.10"));
		if (this.spotNo != null) {
			reqUrlSb.append("&ad_spot_no=").append(this.spotNo);
		}
		String reqUrl = reqUrlSb.toString();
		Log.i("InitialSdkSettinghttprequest", reqUrl);
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(reqUrl);

		HttpParams httpParams = client.getParams();
		// Both limits are in milliseconds: 2000 to connect and 2000 per socket read.
		HttpConnectionParams.setConnectionTimeout(httpParams, 2000);
		HttpConnectionParams.setSoTimeout(httpParams, 2000);

		String delimiter = AdstirUtil.DELIMITER;
		try {
			HttpResponse response = client.execute(request);
			int responseCode = response.getStatusLine().getStatusCode();
			if (responseCode == HTTP_OK) {
				Log.i("InitialSDKSetting", "requestOK");
				SharedPreferences pref = this.context.getSharedPreferences(
						AdstirUtil
								.getPreferenceSdkInitialKey(this.spotNo),
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				InputStream inputStream = response.getEntity().getContent();
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				// Only the first body line is parsed, so the JSON must fit on one line; a null
				// line becomes "null", which JSONObject rejects.
				String s = bufferedReader.readLine();
				JSONObject json = new JSONObject("" + s);
				JSONArray data = json.getJSONArray("data");
				int dataCount = data.length();
				// An empty data array leaves the stored settings as they were; otherwise the store
				// is cleared and rebuilt.
				if (dataCount != 0) {
				editor.clear();
				for (int i = 0; i < dataCount; i++) {
					JSONObject dataPerSdk = data.getJSONObject(i);
					String sdkId = dataPerSdk.getString("sdk_id");
					String putValue = "";
					// A non-numeric id throws NumberFormatException into the generic catch, which
					// ends the loop with earlier entries kept; ids the switch does not list are
					// stored as an empty string.
					switch (Integer.parseInt(sdkId)) {
					case 2:
						putValue = dataPerSdk.getString("adUnitID");
						break;
					case 3:
						putValue = String.format("%s%s%s",
								dataPerSdk.getString("ADSTA_MEDIA_ID"),
								delimiter,
								dataPerSdk.getString("ADSTA_SLOT_ID"));
						break;
					case 4:
						String siteId = dataPerSdk.getString("SiteID");
						String zoneId = dataPerSdk.getString("ZoneID");
						String adUrl = dataPerSdk.getString("AdUrl");
						putValue = String.format("%s%s%s%s%s",
								siteId, delimiter, zoneId, delimiter, adUrl);
						break;
					case 5:
						putValue = dataPerSdk.getString("publisherID");
						break;
					case 10:
						putValue = String.format(
								"%s%s%s",
								dataPerSdk.getString("mediaId"),
								delimiter,
								dataPerSdk.getString("spotId"));
						break;
					case 12:
						putValue = dataPerSdk.getString("SID");
						break;
					}

					if (sdkId == null) {
						Log.e(TAG, "sdk_id is blank.");
					} else {
						// The first commit also applies the clear, so an exception before it
						// leaves the old settings whole.
						editor.putString(sdkId, putValue);
						editor.commit();
					}
				} }
			}
		} catch (JSONException e) {
			Log.e(TAG, "JSONException. ", e);
		} catch (Exception e) {
			 Log.e(TAG, "Failed HttpRequest. ",e);
		}
		// Reached after success and after either catch, releasing the client's connections.
		client.getConnectionManager().shutdown();
	}
}
