/* Stand-in for the i-mobile SDK's banner view (outside code, not served by any registry): it shows no ad. */
package jp.co.imobile.android;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdView(Context context) {
		super(context);
	}

	public static AdView create(Context context, int mediaId, int spotId) {
		return new AdView(context);
	}

	public void start() {
	}
}
