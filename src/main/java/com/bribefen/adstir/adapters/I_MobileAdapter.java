/*
 * Adapter for network code 10 that builds its ad view entirely by reflection. It reads the media
 * and spot ids from the spot's preferences, calls the SDK's static create(Context, int, int), sets
 * fill-width layout params, calls start() and posts the result to the AdstirView's handler. Both
 * the view and the activity must still be reachable, or handle logs and returns.
 */
package com.bribefen.adstir.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bribefen.adstir.AdstirView;
import com.bribefen.adstir.util.AdstirUtil;

import java.lang.reflect.Method;

public class I_MobileAdapter extends AdapterBase {
	private static final String ClassName = "jp.co.imobile.android.AdView";
	private String TAG = "I_MobileAdapter";

	public I_MobileAdapter(AdstirView adstirView, Context context) {
		super(adstirView, context);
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
			Log.e(TAG, "activity is blank." );
			return;
		}

		// setUpAdViewRequest returns null if create fails, or an unstarted view if only start
		// fails.
		ViewGroup adView = (ViewGroup) setUpAdViewRequest(context);
		adstirView.handler.post(new AdstirView.ViewAdRunnable(adstirView, adView));
	}
	
    //* 【i-mobile AdView用】
    //* AdViewを生成して広告表示を開始するメソッド.
    //*/ 
   	private Object setUpAdViewRequest(Context context) {
		//MediaID ,SpotID Setting
		int spotId = 0;
		int mediaId = 0;

		Log.d(TAG, "create setUpAdViewRequest.");
		SharedPreferences pref = getSdkInitialPreference(context);
		String setting = pref.getString(Integer.toString(10), "");
		String[] arrSetting = setting.split(AdstirUtil.DELIMITER);
		Log.d(TAG, "call Preference Object.");
		if (arrSetting == null) {
			Log.e(TAG, "setUpAdViewRequest is NULL." );
		}
    	// spotId is parsed first. A one-part value such as "123" therefore throws on arrSetting[1]
    	// and leaves both ids 0, and a non-numeric part leaves every id not yet assigned at 0.
    	try{ 
         	spotId = Integer.valueOf(arrSetting[1]); // spotId
    		mediaId = Integer.valueOf(arrSetting[0]); // mediaId
    	}catch(Exception e){
    	}
         Log.i(TAG + "mediaId",""+mediaId);
         Log.i(TAG + "spotId",""+spotId);

        Class adViewclass = null;
        Object adView = null;
        try {
            adViewclass = Class.forName(ClassName);
            if (adViewclass != null) {
    	    	// create is looked up with primitive int parameters, so invoke unboxes the boxed
    	    	// ids; the null receiver makes it a static call.
    	    	Method create = adViewclass.getMethod("create", new Class[] {Context.class, int.class , int.class });
    	         Object[] createArgs = new Object[] {context,mediaId, spotId};
    	          adView = create.invoke(null, createArgs);
    	    	  // start is looked up on the runtime class of the created view rather than on the
    	    	  // marker class.
    	    	  adViewclass = adView.getClass();
    	    	  Log.i(TAG+" adView.create","check");
    	          ((View) adView).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    	          Method start = adViewclass.getMethod("start");
    	          start.invoke(adView);
    	  		  Log.i(TAG +" adView.start","check");
           }
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
        return adView;
    }
}
