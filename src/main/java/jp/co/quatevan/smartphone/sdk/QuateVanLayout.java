package jp.co.quatevan.smartphone.sdk;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The ad's layout, holding its "mad" bridge.
 */
public class QuateVanLayout extends FrameLayout {
	public final QuateVanJs mad;

	public QuateVanLayout(Context context, QuateVanJs mad) {
		super(context);
		this.mad = mad;
	}
}
