/*
 * Gets one location fix for an ad layout and writes its coordinates into that layout's mad object.
 * requestUpdate starts a BetterLocationManager subclass at most once until removeUpdate clears the
 * requested flag. The nested MLocationManager passes each fix to setLocation, which stores
 * latitude and longitude and then stops updates. On a timeout it stops updates and sets beTimeout.
 * The layout is held through a weak reference, so a fix that arrives after the layout is gone is
 * dropped.
 */
package jp.co.quatevan.smartphone.sdk.logic;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.lang.ref.WeakReference;

import jp.co.quatevan.smartphone.sdk.QuateVanLayout;
import jp.co.quatevan.smartphone.sdk.common.log.MLog;
import jp.co.quatevan.smartphone.sdk.common.logic.BetterLocationManager;

public class LocationLogic {
	MLocationManager locManager;

	public boolean beTimeout = false;
	public Boolean requested = false;

	Location location;
	String provider;
	WeakReference<QuateVanLayout> layoutRef;

	public LocationLogic(QuateVanLayout adLayout) {
		this.layoutRef = new WeakReference<QuateVanLayout>(adLayout);
	}

	/**
	 * 位置情報の取得を開始する
	 */
	public void requestUpdate(Context context) {
		MLog.d("requestUpdate");
		// The flag is checked and set together, so a repeated call returns without starting the
		// manager again until removeUpdate resets the flag.
		synchronized (this.requested) {
			if (this.requested) {
				return;
			} else {
				this.requested = true;
			}
		}

		try {
			// BetterLocationManagerラップ
			if (this.locManager == null) {
				LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				this.locManager = new MLocationManager(lm);
				this.locManager.setUseLastKnownLocation(false);
			}
			this.locManager.start();
		} catch (Exception e) {
			MLog.e("failed to requestUpdate. " + e.getMessage());
			MLog.d(" stacktrace", e);
		}
	}

	/**
	 * 位置情報の取得を終了する
	 */
	public void removeUpdate() {
		MLog.d("removeUpdates");

		synchronized (this.requested) {
			this.requested = false;
		}

		try {
			if (this.locManager != null) {
				this.locManager.stop();
			}
		} catch (Exception e) {
			MLog.e("failed to removeUpdate. " + e.getMessage());
			MLog.d(" stacktrace", e);
		}
	}

	/**
	 * 取得した位置情報を自身に設定する
	 */
	void setLocation(Location location) {
		if (location == null) {
			MLog.d("location == null");
			return;
		}

		QuateVanLayout layout = this.layoutRef.get();
		if (layout == null) {
			MLog.d("QuateVanLayoutが取得できませんでした");
			return;
		}

		layout.mad.latitude = location.getLatitude();
		layout.mad.longitude = location.getLongitude();
		MLog.d("latitude=" + layout.mad.latitude + " longitude=" + layout.mad.longitude);
		// Stopping after the first non-null fix makes each lookup one-shot; a later requestUpdate
		// starts a new one.
		this.removeUpdate();
	}

	/**
	 * BetterLocationManagerのイベントをハンドリングするクラス
	 */
	class MLocationManager extends BetterLocationManager {
		public MLocationManager(LocationManager manager) {
			super(manager);
		}

		@Override
		protected void onLocationProviderNotAvailable() {
			// Do nothing
		}

		@Override
		protected void onLocationProgress(long loc_req_elapsed) {
			MLog.d("location progress... " + loc_req_elapsed);
		}

		@Override
		protected void onLocationTimeout() {
			MLog.d("location timeout.");
			LocationLogic.this.removeUpdate();
			// Nothing in this class resets beTimeout, so it stays true after the first timeout.
			LocationLogic.this.beTimeout = true;
		}

		@Override
		protected void onUpdateLocation(Location location, int cnt) {
			MLog.d("update location.");
			LocationLogic.this.setLocation(location);
		}

	}
}
