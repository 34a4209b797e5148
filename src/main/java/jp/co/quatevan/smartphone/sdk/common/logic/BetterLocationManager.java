/*
 * start() registers this listener with every enabled provider on the main looper and schedules a
 * progress runnable every second. Each fix, whether live or the first last-known one found,
 * reaches onUpdateLocation with a running count. The runnable reports elapsed milliseconds until
 * 30 seconds have passed, then calls stop() and onLocationTimeout. A subclass that has a good
 * enough fix must call stop() itself, because nothing else ends the updates before the timeout.
 */
package jp.co.quatevan.smartphone.sdk.common.logic;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;

/**
 * Wraps a LocationManager: listens to every enabled provider, reports each fix with its count,
 * reports progress while it waits, and gives up after a timeout.
 */
public abstract class BetterLocationManager implements LocationListener {
	private static final long TIMEOUT = 30 * 1000;
	private static final long PROGRESS_INTERVAL = 1000;

	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean useLastKnownLocation = true;
	private long startTime;
	private int count;

	private final Runnable progress = new Runnable() {
		public void run() {
			long elapsed = SystemClock.elapsedRealtime() - startTime;
			// The elapsed time is measured from start(), so the tick near 30 s times out, while
			// each earlier tick reports progress and schedules the next one.
			if (elapsed >= TIMEOUT) {
				stop();
				onLocationTimeout();
			} else {
				onLocationProgress(elapsed);
				handler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	public BetterLocationManager(LocationManager manager) {
		this.manager = manager;
	}

	public void setUseLastKnownLocation(boolean useLastKnownLocation) {
		this.useLastKnownLocation = useLastKnownLocation;
	}

	public void start() {
		List<String> providers = manager.getProviders(true);
		if (providers.isEmpty()) {
			onLocationProviderNotAvailable();
			return;
		}
		// The count and start time are reset before listening, so a restarted manager numbers its
		// fixes from 1 again.
		count = 0;
		startTime = SystemClock.elapsedRealtime();
		handler.postDelayed(progress, PROGRESS_INTERVAL);
		for (String provider : providers) {
			manager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
		}
		// Only the first provider, in getProviders order, that has a cached fix is replayed, and
		// it is counted like a live fix.
		if (useLastKnownLocation) {
			for (String provider : providers) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null) {
					onLocationChanged(last);
					break;
				}
			}
		}
	}

	public void stop() {
		handler.removeCallbacks(progress);
		manager.removeUpdates(this);
	}

	public void onLocationChanged(Location location) {
		onUpdateLocation(location, ++count);
	}

	protected abstract void onLocationProviderNotAvailable();

	protected abstract void onLocationProgress(long loc_req_elapsed);

	protected abstract void onLocationTimeout();

	protected abstract void onUpdateLocation(Location location, int cnt);
}
