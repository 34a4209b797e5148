/*
 * Builds a banner ad view by reflection, using an ad unit id read from key "2" of the SDK initial
 * preferences. The id is kept in a static field, so all instances share it, and each handle()
 * overwrites it before getInstance reads it. getInstance constructs the view from (Activity,
 * AdSize.BANNER, String), installs a Proxy listener and loads a new request. handle() then posts
 * the view to the AdstirView handler. onFailedToReceiveAd calls stockOver("2"), which reruns the
 * view's init so a network is chosen again.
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
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * AdMob Adapter
 * 
 */
public class AdMobAdapter extends AdapterBase {

	/** TAG */
	private String TAG = "AdMobAdapter.";

	/** Activity */
	private Activity activity;

	/** AdMob class name */
	private static final String ClassName = "com.google.ads.AdView";

	/** AdSize class name */
	private static final String AdSizeClassName = "com.google.ads.AdSize";

	/** Listener class name */
	private static final String ListenerClassName = "com.google.ads.AdListener";

	/** AdRequest class name */
	private static final String AdRequestClassName = "com.google.ads.AdRequest";

	/** adUnitID */
	private static String adUnitID;

	/**
	 * 
	 * @param adstirView
	 *            AdstirViewインスタンス
	 * @param context
	 *            コンテクスト
	 */
	public AdMobAdapter(AdstirView adstirView, Context context) {
		super(adstirView, context);
		this.activity = adstirView.activityReference.get();
	}

	@Override
	public void handle(Context context) {
		AdstirView adstirView = adstirViewReference.get();
		if (adstirView != null) {
			Activity activity = adstirView.activityReference.get();
			if (activity != null) {
				// The id is stored in the static field just before getInstance reads it, so the
				// last write wins across all AdMobAdapter instances.
				SharedPreferences pref = getSdkInitialPreference(context);
				/** admob の AdUnitID を取得 */
				setAdUnitID(pref.getString(
						Integer.toString(2), ""));
				// Uses the Activity from the view's weak reference, which was checked for null
				// just above.
				View view = getInstance(activity);
				adstirView.handler.post(new AdstirView.ViewAdRunnable(adstirView,
						(ViewGroup) view));
			}
		}
	}

	/**
	 * AdMobアダプタのGet
	 * 
	 * @param activity
	 *            Activity
	 */
	private View getInstance(Activity activity) {
		Object instance = null;
		try {
			Class<?> cls = Class.forName(ClassName);
			Class<?> sizeCls = Class.forName(AdSizeClassName);
			Class<?> requestCls = Class.forName(AdRequestClassName);
			if (cls != null) {
				Field adSizeField = sizeCls.getField("BANNER");
				// BANNER is a static field, so it is read with a null receiver.
				Object size = adSizeField.get(null);
				Constructor<?> constructor = cls
						.getConstructor(new Class[] { Activity.class,
								sizeCls, String.class });

				// Concatenating with "" turns a null id into the text "null" rather than passing
				// null.
				instance = constructor.newInstance(new Object[] { activity,
						size, adUnitID + "" });

				Class<?> baseCls = instance.getClass();

				// Class.newInstance needs a public no-argument constructor on the request class.
				Object request = requestCls.newInstance();

				Class<?> adMobListenerCls = Class.forName(ListenerClassName);

				Method setAdListener = baseCls.getMethod("setAdListener",
						new Class[] { adMobListenerCls });
				setAdListener.invoke(
						instance,
						new Object[] { Proxy.newProxyInstance(
								adMobListenerCls.getClassLoader(),
								new Class[] { adMobListenerCls },
								new ProxyListener()) });

				// The listener is installed before the load, so a failed first load reaches it.
				Method loadAd = baseCls.getMethod("loadAd",
						new Class[] { requestCls });
				loadAd.invoke(instance, new Object[] { request });

			}
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}

		return (View) instance;
	}

	public static String getAdUnitID() {
		return adUnitID;
	}

	public static void setAdUnitID(String adUnitID) {
		AdMobAdapter.adUnitID = adUnitID;
	}

	/**
	 * Proxy用 InnerClass
	 * 
	 */
	public class ProxyListener implements InvocationHandler {

		public Object invoke(Object proxy, Method m, Object[] args)
				throws Throwable {
			Object result = null;
			// Every listener call, handled or not, is printed to standard output.
			System.out.println("method:" + m.getName());
			// compareTo returning 0 means the names are equal. The screen and leave-application
			// callbacks only return null.
			if (m.getName().compareTo("onReceiveAd") == 0) {

			} else if (m.getName().compareTo("onFailedToReceiveAd") == 0) {
				Log.w(TAG, "Admob ads is StockOver.");
				/** onFailedToReceive時 */
				AdstirView adstirView = adstirViewReference.get();
				if (adstirView != null) {
					// 2 is the same number as the preference key read in handle().
					adstirView.stockOver(Integer.toString(2));
				}
				result = null;
			} else if (m.getName().compareTo("onPresentScreen") == 0) {

				result = null;
			} else if (m.getName().compareTo("onDismissScreen") == 0) {

				result = null;
			} else if (m.getName().compareTo("onLeaveApplication") == 0) {

				result = null;
			}
			return result;
		}
	}
}
