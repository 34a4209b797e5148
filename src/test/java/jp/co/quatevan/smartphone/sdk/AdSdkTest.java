/*
 * Tests the ad SDK's AdLogic and LocationLogic under Robolectric. loadAd is first given inputs
 * that lack something, then a valid spot and user, and the WebView shadow shows which page and
 * bridge object it received. The location test drives the location manager shadow and the main
 * looper's clock. The ad server runs only for the load test and is stopped in finally, and SDK_INT
 * is set to 35 there so the lowered value doesn't reach later tests.
 */
package jp.co.quatevan.smartphone.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import jp.co.quatevan.smartphone.sdk.logic.AdLogic;
import jp.co.quatevan.smartphone.sdk.logic.LocationLogic;
import standin.AdServer;

/** The ad SDK's loading of an ad page and its location requests. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void loadAdRefusesWhatItLacksAndAddsTheLocation() throws Exception {
		AdServer server = AdServer.start("stubs/adserver/networks.txt");
		try {
			AdLogic logic = new AdLogic();
			WebView webView = new WebView(app);
			ShadowWebView shadow = shadowOf(webView);
			// Each call lacks something or differs: no view, an empty spot id, no user id, or a
			// spot other than 1001. None of them loads a page.
			logic.loadAd(null, new QuateVanJs("1001", "s1"));
			logic.loadAd(webView, new QuateVanJs("", "s1"));
			logic.loadAd(webView, new QuateVanJs("1001", null));
			logic.loadAd(webView, new QuateVanJs("2002", "s1"));
			assertNull(shadow.getLastLoadDataWithBaseURL());

			QuateVanJs mad = new QuateVanJs("1001", "s1");
			logic.loadAd(webView, mad);
			// The base URL carries the user id as uid and the spot as spot_id, and the same mad
			// object is added to the page under the name mad.
			assertEquals("http://ad.quatevan.jp/spad/?uid=s1&spot_id=1001", shadow.getLastLoadDataWithBaseURL().baseUrl);
			assertSame(mad, shadow.getJavascriptInterface("mad"));
			// Once mad holds a latitude and longitude, the next load writes them into the page
			// text, latitude first.
			mad.latitude = 35.5;
			mad.longitude = 139.25;
			logic.loadAd(webView, mad);
			assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("for spot 1001 near 35.5,139.25"));

			// Before 4.2 a page reaches every method through the bridge, so it gets none.
			WebView old = new WebView(app);
			// SDK_INT is lowered to 16 only for this load.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
			logic.loadAd(old, mad);
			assertNull(shadowOf(old).getJavascriptInterface("mad"));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
			server.stop();
		}
	}

	@Test
	public void locationIsStoredThenUpdatesStop() {
		// Fine location permission is granted first so that the request can register a listener.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowLocationManager device = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		QuateVanLayout layout = new QuateVanLayout(app, new QuateVanJs("1001", "s1"));
		LocationLogic logic = new LocationLogic(layout);
		// requestUpdate sets requested. The simulated fix reaches the listener when the main
		// looper idles; it is then copied into layout.mad, requested is cleared and the listener
		// is removed.
		logic.requestUpdate(app);
		assertTrue(logic.requested);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(35.5);
		fix.setLongitude(139.25);
		device.simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(35.5, layout.mad.latitude, 0);
		assertEquals(139.25, layout.mad.longitude, 0);
		assertFalse(logic.requested);
		assertTrue(device.getLocationUpdateListeners().isEmpty());

		// Without a fix the request gives up after its timeout.
		logic.requestUpdate(app);
		// With no fix, idling 31 seconds of looper time trips the timeout: beTimeout is set,
		// requested is cleared and no listener is left registered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertTrue(logic.beTimeout);
		assertFalse(logic.requested);
		assertTrue(device.getLocationUpdateListeners().isEmpty());
	}
}
