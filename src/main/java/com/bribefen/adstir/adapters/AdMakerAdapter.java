/*
 * Builds the network's view by reflection and registers a dynamic Proxy as its listener, so the
 * SDK's listener interface is needed only at runtime. The value stored under key "4" holds the
 * site id, zone id and server URL joined by AdstirUtil.DELIMITER. These go into public fields and
 * setUrl before start is invoked. handle() posts the result to the AdstirView handler. A
 * failed-receive callback calls stockOver with "4", which reruns the view's init and picks a
 * network again.
 */
package com.bribefen.adstir.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ViewGroup;

import com.bribefen.adstir.AdstirView;
import com.bribefen.adstir.util.AdstirUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * AdMakeradaptor<br>
 * 
 * 
 */
public class AdMakerAdapter extends AdapterBase {
	/**
	 * TAG
	 */
	private String TAG = "AdMakerAdapter";

	/**
	 * クラス名
	 */
	private static final String ClassName = "jp.co.nobot.libAdMaker.libAdMaker";

	/** Listener の名前 */
	private static final String ListenerClassName = "jp.co.nobot.libAdMaker.AdMakerListener";

	private Activity activity;

	/** method start */
	private Method start;

	/**
	 * コンストラクタ
	 * 
	 * @param adstirView
	 *            AdstirViewインスタンス
	 * @param context
	 *            コンテクスト
	 */
	public AdMakerAdapter(AdstirView adstirView, Context context) {
		super(adstirView, context);
		this.activity = adstirView.activityReference.get();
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
						(ViewGroup) setUpAdMakerRequest(context)));

			}
		}

	}

	/**
	 * AdMakerアダプタのインスタンスを立てるメソッド<br>
	 * 
	 * @param context
	 *            コンテクスト
	 */
	private Object setUpAdMakerRequest(Context context) {
		Log.d(TAG, "create AdMakerRequest.");
		SharedPreferences pref = getSdkInitialPreference(context);
		Log.d(TAG, "call Preference Object.");
		// siteId, zoneId, サーバーURLを取得
		String[] adMakerInfo = pref.getString(
				Integer.toString(4), "").split(
				AdstirUtil.DELIMITER);
		if (adMakerInfo == null) {
			Log.e(TAG, "adMakerInfo is NULL.");
		}
		// split treats DELIMITER as a regular expression. An empty stored value gives one empty
		// element, so siteId becomes "" rather than the call throwing.
		String siteId = adMakerInfo[0];
		// Parts missing from the stored value are left empty for the SDK to refuse.
		String zoneId = adMakerInfo.length > 1 ? adMakerInfo[1] : "";
		String adUrl = adMakerInfo.length > 2 ? adMakerInfo[2] : "";

		Log.d(TAG + "siteId", siteId);
		Log.d(TAG + "zoneId", zoneId);
		Log.d(TAG + "adUrl", adUrl);
		Object instance = null;
		try {
			Class<?> cls = Class.forName(ClassName);
			if (cls != null) {

				Constructor<?> constructor = cls
						.getConstructor(new Class[] { Context.class });
				instance = constructor.newInstance(new Object[] { context });
				Class<?> baseCls = instance.getClass();

				// getField finds only public fields, so siteId and zoneId must be public on the
				// SDK class; otherwise this throws and is logged.
				Field setSiteId = baseCls.getField("siteId");
				Field setZoneId = baseCls.getField("zoneId");

				setSiteId.set(instance, siteId);
				setZoneId.set(instance, zoneId);
				Method setUrl = baseCls.getMethod("setUrl",
						new Class[] { String.class });
				setUrl.invoke(instance, new Object[] { adUrl });

				Class<?> adMakerListenerCls = Class.forName(ListenerClassName);
				Method setAdMakerListener = baseCls.getMethod(
						"setAdMakerListener",
						new Class[] { adMakerListenerCls });

				// The Proxy routes every listener method call to ProxyListener.invoke.
				setAdMakerListener.invoke(
						instance,
						new Object[] { Proxy.newProxyInstance(
								adMakerListenerCls.getClassLoader(),
								new Class[] { adMakerListenerCls },
								new ProxyListener()) });

				start = baseCls.getMethod("start");

				// start is invoked before the view is posted, so loading begins before the view is
				// added to the layout.
				start.invoke(instance);

			}
		} catch (Exception e) {
			Log.e(TAG, "Exception", e);
		}

		return instance;
	}

	public class ProxyListener implements InvocationHandler {

		/**
		 * Dispatches on the method name only. Every call returns null, and onReceiveAdMaker takes
		 * no action.
		 */
		public Object invoke(Object proxy, Method m, Object[] args)
				throws Throwable {
			Object result = null;
			if (m.getName().compareTo("onReceiveAdMaker") == 0) {
			} else if (m.getName().compareTo("onFailedToReceiveAdMaker") == 0) {
				Log.w(TAG, "onFailedAdMaker");
				AdstirView adstirView = adstirViewReference.get();
				if (adstirView != null) {
					// 4 is the same number as the preference key used above, so the network
					// reported out of stock is this one.
					adstirView.stockOver(Integer.toString(4));
				}
			}
			return result;
		}
	}
}
