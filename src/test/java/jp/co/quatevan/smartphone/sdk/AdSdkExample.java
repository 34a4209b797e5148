package jp.co.quatevan.smartphone.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.quatevan.smartphone.sdk.logic.AdLogic;
import jp.co.quatevan.smartphone.sdk.logic.LocationLogic;
import standin.AdServer;

/**
 * The ad SDK in short, on the stand-in ad server: an ad layout for spot 1001, its location from
 * the device, then the ad page loaded into a WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkExample {
	@Test
	public void example() throws Exception {
		AdServer server = AdServer.start("stubs/adserver/networks.txt");
		try {
			Application app = RuntimeEnvironment.getApplication();
			shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
			QuateVanLayout layout = new QuateVanLayout(app, new QuateVanJs("1001", "subscriber-42"));

			new LocationLogic(layout).requestUpdate(app);
			// The host's part: the device finds where it is.
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(35.6812);
			fix.setLongitude(139.7671);
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("Stored location: " + layout.mad.latitude + ", " + layout.mad.longitude);

			WebView webView = new WebView(app);
			layout.addView(webView);
			new AdLogic().loadAd(webView, layout.mad);
			System.out.println("Loaded page: " + shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
			System.out.println(shadowOf(webView).getLastLoadDataWithBaseURL().data);
		} finally {
			server.stop();
		}
	}
}
