/*
 * Adapter for network code 3. It reads this spot's media and slot ids from the per-spot
 * preferences, builds the SDK AdView, initialises it with the activity, registers itself as
 * listener and posts the view to the AdstirView's handler. A missing view stops handle with a log;
 * a missing activity stops it silently.
 */
package com.bribefen.adstir.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bribefen.adsta.AdListener;
import com.bribefen.adsta.AdView;
import com.bribefen.adstir.AdstirView;
import com.bribefen.adstir.util.AdstirUtil;

public class AdstaAdapter extends AdapterBase implements AdListener {

	private final String TAG = "AdstaAdapter";
	private Activity activity;
	
	public AdstaAdapter(AdstirView adstirView, Context context) {
		super(adstirView, context);
		this.activity = adstirView.activityReference.get();
	}

	@Override
	public void handle(Context context) {
		AdstirView adstirView = adstirViewReference.get();
		if (adstirView == null) {
			Log.e(TAG, "adstirView is blank." );
			return;
		}
		Activity activity = adstirView.activityReference.get();
		if (activity == null) {
			return;
		}

		// Adsta AdView
		Log.e(TAG,"new Instance AdstaAdView");
		AdView adView = AdstaAdView(adstirView, context);		
		Log.e(TAG, activity.getClass().getName());

		// init needs the live activity, so it runs after the activity null-check and before the
		// view is posted.
		adView.init(activity);
		Log.e(TAG,"QuateVan init.");

		// AdListenerを設定.
		adView.setListener(this);

        adstirView.handler.post(new AdstirView.ViewAdRunnable(adstirView, adView));
	}

	protected AdView AdstaAdView(AdstirView adstirView, Context context) {

		String mediaId = null;
		String slotId = null;
		 //SDK Initial Preference Reading
		 SharedPreferences pref = context.getSharedPreferences(AdstirUtil.getPreferenceSdkInitialKey(adstirView.getSpotNo()) ,0);
		 // Read PreferenceSettings MediaID/SlotID
		 // mediaId & slotId read
		 String setting = pref.getString(Integer.toString(3), "");
		 // The stored value holds mediaId, then slotId, joined by DELIMITER. An empty or one-part
		 // value leaves slotId empty, for the SDK to refuse.
		 String[] arrSetting = setting.split(AdstirUtil.DELIMITER);
		 // The value is read under key "3", this adapter's network code. For example, "m1",
		 // DELIMITER, "s1" gives mediaId "m1" and slotId "s1".
		 mediaId = arrSetting[0]; // mediaId
		 slotId = arrSetting.length > 1 ? arrSetting[1] : ""; // slotId
		 AdView adView = new AdView(context);
	     
		 adView.setParam(mediaId, slotId, false);
	        
	     return adView;
	}

	@Override
	public void onReceived() {
		Log.i(TAG,"success to AdstaAd received.");
	}

	@Override
	public void onFailed() {
		Log.w(TAG,"failed to AdstaAd received.");
		AdstirView adstirView = adstirViewReference.get();
		if (adstirView != null) {
			// Code 3 ties the failure to this network, matching its case in
			// AdapterBase.getAdapter.
			adstirView.stockOver(Integer.toString(3));
		}
	}

}
