/*
 * Sends stored impression counts to the report/ endpoint and deletes the counts the server
 * accepts. notified() reads one spot's distribution-result store, whose keys have the form
 * sdk_id:date and whose int values are counts, and groups them by date. It sends one form-encoded
 * POST per date, carrying a JSON array of sdk_id and impression pairs plus the app id, version and
 * optional spot number. Keys are removed only after a 200 reply.
 */
package com.bribefen.adstir.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bribefen.adstir.util.AdstirUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeOfResults extends Base {
	private final String TAG = "NoticeOfResults";

	private final int HTTP_OK = 200;

	private final String app_id;
	private final String ver;
	private final Integer spotNo;

	public NoticeOfResults(Context context, String app_id, String ver,
			Integer spotNo) {
		this.app_id = app_id;
		// The ver argument is not used; the version sent is fixed here.
		this.ver = "1.2.10";
		this.spotNo = spotNo;
		this.context = context;
	}

	public void notified() {
		SharedPreferences pref = this.context.getSharedPreferences(
				AdstirUtil
						.getPreferenceDistributionResultKey(this.spotNo),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		Map<String, ?> keys = pref.getAll();
		Map<String, Map<String, String>> map4Date = new HashMap<String, Map<String, String>>();
		for (String key : keys.keySet()) {
			String[] keyArray = key.split(":");
			int keyArrayCount = keyArray.length;
			// A key with no date, such as "5" or "5:", splits into one part and is deleted; any
			// parts after a second colon are ignored.
			if (keyArrayCount < 2) {
				editor.remove(key);
				editor.commit();
				continue;
			}
			String sdk_id = keyArray[0];
			String resultDate = keyArray[1];
			// getInt throws ClassCastException if the stored value is not an int.
			String impressionStr = Integer.toString(pref.getInt(key, 0));
			if (map4Date.containsKey(resultDate)) {
				Map<String, String> alreadyHash = map4Date.get(resultDate);
				alreadyHash.put(sdk_id, impressionStr);
				map4Date.put(resultDate, alreadyHash);
			} else {
				Map<String, String> newHash = new HashMap<String, String>();
				newHash.put(sdk_id, impressionStr);
				map4Date.put(resultDate, newHash);
			}
		}

		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams httpparams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpparams, 2000);
		HttpConnectionParams.setSoTimeout(httpparams, 2000);

		final String reqUrl = String.format("%sreport/",
				AdstirUtil.ADSTIR_API_DOMAIN);

		for (String notifyDate : map4Date.keySet()) {

			JSONObject bodyMap = new JSONObject();
			Map<String, String> resultMap = map4Date.get(notifyDate);
			JSONArray dataArray = new JSONArray();
			ArrayList<String> sdkList = new ArrayList<String>();

			for (String notifySdkId : resultMap.keySet()) {
				String imp = resultMap.get(notifySdkId);
				try {
					JSONObject jBody = new JSONObject();
					jBody.put("sdk_id", notifySdkId);
					jBody.put("impression", imp);
					dataArray.put(jBody);
				} catch (JSONException e) {
					Log.e(TAG, "JSONException", e);
				}
				// Rebuilds the key as sdk:date so it can be removed on success; a stored key with
				// extra parts does not match and stays.
				sdkList.add(String.format("%s:%s", notifySdkId, notifyDate));

			}

			try {
				bodyMap.put("data", dataArray);
			} catch (JSONException e) {
				Log.e(TAG, "JSON Save Data Exception", e);
			}

			HttpPost request = new HttpPost(reqUrl);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Sent as an ordinary form field, not as an HTTP header.
			params.add(new BasicNameValuePair("Content-Type",
					"application/json; charset=UTF-8"));
			// The body text looks like {"data":[{"sdk_id":"5","impression":"12"}]}, with the count
			// as a string.
			params.add(new BasicNameValuePair("data", bodyMap.toString()));
			params.add(new BasicNameValuePair("date", notifyDate));
			params.add(new BasicNameValuePair("ver", this.ver));
			params.add(new BasicNameValuePair("app_id", this.app_id));
			if (this.spotNo != null) {
				params.add(new BasicNameValuePair("ad_spot_no", this.spotNo
						.toString()));
			}

			try {
				Log.d(TAG, "Report API URL: " + reqUrl);
				Log.d(TAG, params.toString());
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response = client.execute(request);

				int responseCode = response.getStatusLine().getStatusCode();

				// Any other status keeps this date's counts for a later call.
				if (responseCode == HTTP_OK) {
					int sdkCount = sdkList.size();
					for (int i = 0; i < sdkCount; i++) {
						String removeKey = sdkList.get(i);
						editor.remove(removeKey);
						editor.commit();
						Log.i(TAG, String.format(
								"remove preference data, spotNo: %s, key: %s",
								this.spotNo, removeKey));
					}
				} else {
					Log.w(TAG, "Report API Warning. response code="
							+ responseCode);
				}
				// Frees the connection for the next date's report.
				response.getEntity().consumeContent();
			} catch (Exception e) {
				// A failed POST for one date is logged, and the loop goes on to the next date.
				Log.e(TAG, "Report API Exception", e);
			}
		}
		// One client serves every date's POST and is shut down once at the end.
		client.getConnectionManager().shutdown();
	}
}
