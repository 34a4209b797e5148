/*
 * Adapter for network code 7 that builds an AdServerView for the current spot, listens to it and
 * hands it to the AdstirView's handler for display. handle resolves both weak references first and
 * stops with a log if the view or the activity is gone. A failed load reports code 7 back through
 * stockOver.
 */
package com.bribefen.adstir.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bribefen.adserver.AdServerListener;
import com.bribefen.adserver.AdServerView;
import com.bribefen.adstir.AdstirView;

public class AdServerAdapter extends AdapterBase implements AdServerListener{

	private String TAG = "AdServerAdapter ";
	private Activity activity;

    public AdServerAdapter(AdstirView adstirView, Context context) {
		super(adstirView, context);
		this.activity = adstirView.activityReference.get();
    }

	@Override
    public void handle(Context context){
		Log.e(TAG, "AdServer");
		AdstirView adstirView = adstirViewReference.get();
		if (adstirView == null) {
			Log.e(TAG, "adstirView is blank." );
			return;
		}

		Activity activity = adstirView.activityReference.get();
		if (activity == null) {
			Log.e(TAG, "activity is blank." );
			return;
		}

		// new Instance AdServerView
		AdServerView adServerView = this.AdServerAdView(adstirView, context);
		adServerView.setListener(this);
		// Posting through the view's handler, instead of adding the view here, lets ViewAdRunnable
		// attach it on that handler's thread.
		adstirView.handler.post(new AdstirView.ViewAdRunnable(adstirView, adServerView));
    }

    //create AdServerView
   	private AdServerView AdServerAdView(AdstirView adstirView, Context context) {
   	   	
   		String appId = adstirView.getAdstirAppId();
   	    
        AdServerView adView = new AdServerView(context);
        adView.setParam(appId, adstirView.getSpotNo(), false);

        return adView;
   	}

	@Override
	public void onReceived() {
	}

	@Override
	public void onFailed() {
		Log.w(TAG, "failed on recieved AdServer ads.");
		AdstirView adstirView = adstirViewReference.get();
		if (adstirView != null) {
			// 7 is the same code that makes AdapterBase.getAdapter pick this adapter.
			adstirView.stockOver(Integer.toString(7));
		}
	}

}
