package com.vellafen.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.bribefen.adserver.AdServerView;
import com.bribefen.adserver.Installation;
import com.bribefen.adstir.AdstirView;
import com.bribefen.adstir.adapters.AdServerAdapter;
import com.bribefen.adstir.adapters.AdapterBase;
import com.bribefen.adstir.adapters.AdstaAdapter;
import com.bribefen.adstir.logic.ChooseSdk;
import com.bribefen.adstir.logic.InitialSdkSetting;
import com.bribefen.adstir.util.AdstirUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import standin.AdServer;

/** The ads, on the stand-in ad server and the stand-in SDKs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest {
	private AdServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	private static SharedPreferences prefs(Host host, String name) {
		return host.activity.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Waits for the menu's ad view to show a house ad, and returns the ad's picture. */
	private static Bitmap houseAd(Host host) {
		for (int i = 0; i < 250; i++) {
			AdstirView ads = Host.field(host.activity, "adstirView");
			if (ads.getChildCount() > 0 && ads.getChildAt(0) instanceof AdServerView) {
				ViewFlipper flipper = (ViewFlipper) ((ViewGroup) ads.getChildAt(0)).getChildAt(0);
				Bitmap shown = ((BitmapDrawable) ((ImageView) flipper.getCurrentView()).getDrawable()).getBitmap();
				if (shown.getWidth() > 1) {
					return shown;
				}
			}
			host.pass(20);
		}
		fail("no house ad");
		return null;
	}

	@Test
	public void houseAdIsShownCountedAndReported() throws Exception {
		server = AdServer.start("stubs/adserver/networks.txt");
		Host host = new Host().toMainMenu();
		Bitmap ad = houseAd(host);
		assertEquals(320, ad.getWidth());
		assertEquals(0xffff8f00, ad.getPixel(2, 2));
		SharedPreferences counts = prefs(host, AdstirUtil.getPreferenceDistributionResultKey(2));
		assertTrue(counts.getInt("7:" + today(), 0) > 0);

		AdstirView ads = Host.field(host.activity, "adstirView");
		host.tap(ads.getChildAt(0), 5, 5);
		assertEquals("http://ad-stir.com/click/cards?uid=" + Installation.id(host.activity),
				shadowOf(host.activity).getNextStartedActivity().getDataString());

		// Leaving reports the counts, which the stand-in accepts; the accepted ones are cleared.
		host.controller.pause().stop().destroy();
		host.passUntil(() -> counts.getAll().isEmpty(), 5000);
		assertTrue(counts.getAll().isEmpty());
		Map<String, String> report = server.reports.get(0);
		assertEquals("MEDIA-solitaire", report.get("app_id"));
		assertEquals("2", report.get("ad_spot_no"));
		assertEquals(today(), report.get("date"));
		assertTrue(report.get("data"), report.get("data").contains("{\"sdk_id\":\"7\",\"impression\":\""));
		assertFalse(prefs(host, AdstirUtil.getPreferenceSettingSdkDataKey(2)).getBoolean("sdkSettings", true));
	}

	@Test
	public void aFailingNetworkIsPassedOver() throws Exception {
		server = AdServer.start("src/test/resources/failing.txt");
		Host host = new Host().toMainMenu();
		Bitmap ad = houseAd(host);
		assertEquals(0xff263238, ad.getPixel(316, 46));
		assertEquals(0xffe53935, ad.getPixel(24, 24));
		assertFalse(prefs(host, AdstirUtil.getPreferenceWeightStatusKey(2)).getBoolean("3", true));
		// Adsta was picked twice: by the ad view made while the splash ran, which is never shown,
		// and by the menu's, where it failed and was passed over at once.
		assertEquals(2, prefs(host, AdstirUtil.getPreferenceDistributionResultKey(2)).getInt("3:" + today(), 0));
	}

	@Test
	public void adaptersShowTheirSdksViewsAndReportFailures() throws Throwable {
		Host host = new Host();
		server = AdServer.start("stubs/adserver/networks.txt");
		new InitialSdkSetting(host.activity, AdstirView.APP_ID, 8);
		server.stop();
		server = null;
		AdstirView view = new AdstirView(host.activity, 8);
		host.activity.addContentView(view, new FrameLayout.LayoutParams(320, 50));
		// A view for another spot keeps its own weights: failures below stay on spot 8's.
		new AdstirView(host.activity, 9);
		host.passUntil(() -> !(Boolean) Host.field(view, "isScheduled"), 5000);
		SharedPreferences stock = prefs(host, AdstirUtil.getPreferenceWeightStatusKey(8));
		String[][] networks = { { "2", "com.google.ads.AdView" }, { "3", "com.bribefen.adsta.AdView" },
				{ "4", "jp.co.nobot.libAdMaker.libAdMaker" }, { "5", "jp.Adlantis.Android.AdlantisView" },
				{ "10", "jp.co.imobile.android.AdView" }, { "12", "jp.co.cyberagent.AMoAdView" } };
		for (String[] network : networks) {
			AdapterBase.setActiveSDK(network[0]);
			AdapterBase.handle(view, host.activity);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(network[1], view.getChildAt(0).getClass().getName());
			// Only the SDKs given a listener tell of their failure.
			assertEquals(Integer.parseInt(network[0]) > 4, stock.getBoolean(network[0], true));
		}

		// Without their settings, Adsta and AdMaker still make their views, for the SDK to refuse.
		prefs(host, AdstirUtil.getPreferenceSdkInitialKey(8)).edit().clear().commit();
		for (String[] network : new String[][] { networks[1], networks[2] }) {
			AdapterBase.setActiveSDK(network[0]);
			AdapterBase.handle(view, host.activity);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(network[1], view.getChildAt(0).getClass().getName());
		}

		// A failure told once the view is gone is let be.
		AdstaAdapter adsta = new AdstaAdapter(view, host.activity);
		AdServerAdapter house = new AdServerAdapter(view, host.activity);
		((WeakReference<?>) Host.field(adsta, "adstirViewReference")).clear();
		((WeakReference<?>) Host.field(house, "adstirViewReference")).clear();
		adsta.onFailed();
		house.onFailed();

		// The house ad view takes its app id from the manifest as a string too.
		shadowOf(host.activity.getPackageManager()).getInternalMutablePackageInfo(host.activity.getPackageName())
				.applicationInfo.metaData.putString("ADSERVER_APP_ID", "MEDIA-house");
		assertEquals("MEDIA-house", Host.field(new AdServerView(host.activity), "mediaId"));
	}

	@Test
	public void chooseSdkWeighsStockAndPriority() {
		Host host = new Host();
		AdstirView view = new AdstirView(host.activity, 9);
		SharedPreferences weights = prefs(host, AdstirUtil.getPreferenceWeightKey(9));
		SharedPreferences stock = prefs(host, AdstirUtil.getPreferenceWeightStatusKey(9));
		SharedPreferences priority = prefs(host, AdstirUtil.getPreferencePriorityKey(9));
		weights.edit().putString("3", "100").putString("7", "0").commit();
		priority.edit().putString("7", "2").commit();

		new ChooseSdk(host.activity, view).execute();
		assertEquals("3", ChooseSdk.getChooseSDKId());
		stock.edit().putBoolean("3", false).putBoolean("7", true).commit();
		new ChooseSdk(host.activity, view).execute();
		assertEquals("7", ChooseSdk.getChooseSDKId());
		// By priority, a network needs its stock flag stored.
		stock.edit().remove("7").commit();
		new ChooseSdk(host.activity, view).execute();
		assertEquals("0", ChooseSdk.getChooseSDKId());
		// A weight above 100 counts for nothing.
		weights.edit().putString("3", "150").commit();
		stock.edit().clear().putBoolean("7", true).commit();
		new ChooseSdk(host.activity, view).execute();
		assertEquals("7", ChooseSdk.getChooseSDKId());

		// By priority the lowest number wins, read as a number.
		weights.edit().clear().putString("2", "0").putString("3", "0").putString("7", "0").commit();
		stock.edit().clear().putBoolean("2", true).putBoolean("3", true).putBoolean("7", true).commit();
		priority.edit().clear().putString("7", "1").putString("3", "2").putString("2", "10").commit();
		new ChooseSdk(host.activity, view).execute();
		assertEquals("7", ChooseSdk.getChooseSDKId());
		stock.edit().putBoolean("7", false).commit();
		new ChooseSdk(host.activity, view).execute();
		assertEquals("3", ChooseSdk.getChooseSDKId());

		// A network this build has no adapter for is passed over.
		weights.edit().clear().putString("2", "50").putString("3", "50").putString("99", "50").commit();
		stock.edit().clear().commit();
		Set<String> picked = new HashSet<String>();
		for (int i = 0; i < 40; i++) {
			new ChooseSdk(host.activity, view).execute();
			picked.add(ChooseSdk.getChooseSDKId());
		}
		assertEquals(Set.of("2", "3"), picked);
	}
}
