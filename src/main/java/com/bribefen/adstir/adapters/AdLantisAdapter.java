/*
 * Creates the network's view by reflection from a class named at runtime and sets the publisher id
 * stored under key "5" of the SDK initial preferences. It then posts the view through a
 * ViewAdRunnable to the AdstirView handler. This adapter makes no load call and installs no
 * listener, so it never calls stockOver itself.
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
 * AdlantisViewのAdstirAdapter<br>
 * 
 * 
 */
public class AdLantisAdapter extends AdapterBase {
	/**
	 * TAG
	 */
	private String TAG = "AdlantisAdapter. ";

	/**
	 * クラス名
	 */
	private String ClassName = "jp.Adlantis.Android.AdlantisView";

	/**
	 * コンストラクタ
	 * 
	 * @param adstirView
	 *            AdstirViewインスタンス
	 * @param context
	 *            コンテクスト
	 */
	public AdLantisAdapter(AdstirView adstirView, Context context) {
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
				adstirView.handler.post(new AdstirView.ViewAdRunnable(adstirView,
						(ViewGroup) getInstance(context)));
			}
		}
	}

	/**
	 * AdlantisViewアダプタのインスタンスを立てるメソッド<br>
	 * 
	 * @param context
	 *            Activity context
	 * @return AdlandtisViewインスタンス
	 */
	private View getInstance(Context context) {

		Object instance = null;
		SharedPreferences pref = getSdkInitialPreference(context); // コンテクストのpreferenceを取得
		// A missing key yields an empty id, which is still passed to setPublisherID.
		String publisherId = pref.getString(
				Integer.toString(5), ""); // アドランティスのPublisherIDを取得
		try {
			Class<?> cls = Class.forName(ClassName); // AdlantisViewクラスの取得
			if (cls != null) {
				Constructor<?> constructor = cls
						.getConstructor(new Class[] { Context.class });
				instance = constructor.newInstance(new Object[] { context });
				Class<?> baseCls = instance.getClass();
				Method setPublisherID = baseCls.getMethod("setPublisherID",
						new Class[] { String.class });
				// The height of 50 set next is in pixels, and pushSubView's params given to
				// addView replace it.
				setPublisherID.invoke(instance, new Object[] { publisherId });
				((View) instance).setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, 50));
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}
		// Returns null when the class lookup or construction failed.
		return (View) instance;
	}

}
