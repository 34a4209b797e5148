/*
 * Builds the ad view of a network whose SDK class is loaded by name, so nothing is linked at
 * compile time. handle() creates and configures the view through reflection on the calling thread.
 * It then posts the view in a ViewAdRunnable to the AdstirView handler, where pushSubView adds it.
 * The id comes from the SDK initial preferences under key "12", with "" when absent.
 */
package com.bribefen.adstir.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bribefen.adstir.AdstirView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * AMoAdアダプタ
 * 
 * 
 */
public class AMoAdAdapter extends AdapterBase {

	/**
	 * TAG
	 */
	private String TAG = "AMoADAdapter. ";

	/**
	 * クラス名
	 */
	private String ClassName = "jp.co.cyberagent.AMoAdView";

	/**
	 * コンストラクタ
	 * 
	 * @param adstirView
	 *            AdstirViewインスタンス
	 * @param context
	 *            コンテクスト
	 */
	public AMoAdAdapter(AdstirView adstirView, Context context) {
		super(adstirView, context);

	}

	@Override
	public void handle(Context context) {
		AdstirView adstirView = adstirViewReference.get();
		if (adstirView == null) { // アダプターに引数を渡すことができない
			Log.e(TAG, "adstirView is blank.");
		} else {
			Activity activity = adstirView.activityReference.get();
			if (activity == null) { // アダプターに引数を渡すことができない
				Log.e(TAG, "activity is blank.");
			} else {
				// If the view could not be built, null is posted and ViewAdRunnable skips it.
				adstirView.handler.post(new AdstirView.ViewAdRunnable(adstirView,
						(ViewGroup) getInstance(context)));
			}
		}
	}

	/**
	 * AMoAdアダプタのインスタンスを立てるメソッド<br>
	 * 
	 * @param context
	 *            コンテクスト
	 * @return AMoAdインスタンス
	 */

	private View getInstance(Context context) {
		Object instance = null;
		SharedPreferences pref = getSdkInitialPreference(context);
		String publisherId = pref.getString(
				Integer.toString(12), "");
		Log.i(TAG + "publisherId", publisherId);
		try {
			Class<?> cls = Class.forName(ClassName); // AMoAdクラスの取得
			if (cls != null) {
				Constructor<?> constructor = cls
						.getConstructor(new Class[] { Context.class }); // 引数(context)を取得
				// Each method is looked up by exact signature. A failure after construction is
				// logged, and the partly configured view is still returned. The FILL_PARENT layout
				// params set below are replaced by the params pushSubView passes to addView.
				instance = constructor.newInstance(new Object[] { context });
				Class<?> baseCls = instance.getClass();
				Method setSid = baseCls.getMethod("setSid",
						new Class[] { String.class });
				setSid.invoke(instance, new Object[] { publisherId });
				Log.i(TAG + " setSid", publisherId);
				((View) instance).setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				Log.i(TAG + " setLayoutParam", "LayoutParam Set");
				Method setInterval = baseCls.getMethod("setInterval",
						new Class[] { int.class });
				// The value 30000 is passed to the SDK unchanged.
				setInterval.invoke(instance, new Object[] { 30000 });
				Log.i(TAG + " setInterVal", "Interval Set");
				Method requestFreshAd = baseCls.getMethod("requestFreshAd");
				requestFreshAd.invoke(instance);
				Log.i(TAG + " requestFreshAd", "Request Ad");
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}

		return (View) instance;
	}
}
