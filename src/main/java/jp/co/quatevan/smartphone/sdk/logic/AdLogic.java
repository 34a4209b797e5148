/*
 * Fetches an ad page over HTTP and shows it in a WebView, once the view, the spot ID and the
 * subscriber ID are all present. The request URL is built from the "adurl" setting and gets
 * latitude and longitude added when the QuateVanJs object holds a location. On newer Android
 * versions the same object is also exposed to the page's script under the name "mad".
 */
package jp.co.quatevan.smartphone.sdk.logic;

import android.os.Build;
import android.webkit.WebView;

import jp.co.quatevan.smartphone.sdk.QuateVanJs;
import jp.co.quatevan.smartphone.sdk.common.log.MLog;
import jp.co.quatevan.smartphone.sdk.common.logic.HttpLogic;
import jp.co.quatevan.smartphone.sdk.common.utils.SettingsUtil;
import jp.co.quatevan.smartphone.sdk.common.utils.StringUtil;

public class AdLogic {
	HttpLogic httpLogic = new HttpLogic();

	/**
	 * 広告を読み込む
	 */
	public void loadAd(WebView wv, QuateVanJs mad) {
		MLog.d("@@@ loading ad." + mad);

		if (wv == null) {
			MLog.w("WebViewが取得できませんでした");
			return;
		}

		if (StringUtil.isEmpty(mad.spotId)) {
			MLog.e("AndroidManifest.xmlに枠IDを設定してください");
			return;
		}

		if (StringUtil.isEmpty(mad.subscriberId)) {
			MLog.e("端末IDが取得できていません");
			return;
		}

		try {
			MLog.d(" spotId=" + mad.spotId);
			MLog.d(" subscriberId=" + mad.subscriberId);

			String adurl = SettingsUtil.get("adurl");
			// The setting is used as a format string: the subscriber ID fills its first
			// placeholder and the spot ID its second, so this argument order must match the
			// setting.
			String url = String.format(adurl, mad.subscriberId, mad.spotId);
			if (mad.haveLocation()) {
				String param = "&lat=" + mad.latitude + "&lon=" + mad.longitude;
				url += param;
			}

			// 「mad」でjavascriptからブリッジ経由でメソッドを実行可能にする
			// Only from 4.2 on, where a page reaches no more than the methods marked for it.
			MLog.d(url);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				wv.addJavascriptInterface(mad, "mad");
			}

			String response = httpLogic.doGet(url, "");

			// A null or empty body ends the call and leaves the WebView's current content
			// unchanged.
			if (StringUtil.isEmpty(response)) {
				MLog.e("広告が取得できませんでした");
				return;
			}

			// Passing the request URL as the base URL makes relative links in the returned HTML
			// resolve against the ad server.
			wv.loadDataWithBaseURL(url, response, "text/html", "UTF-8", null);
		} catch (Exception e) {
			MLog.e("広告取得中にエラーが発生しました");
			MLog.e(" stacktrace", e);
		} finally {
			MLog.d("@@@ finish loading ad.");
		}

	}
}
