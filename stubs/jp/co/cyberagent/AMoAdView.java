/* Stand-in for the AMoAd SDK's banner view (outside code, not served by any registry): it shows no ad. */
package jp.co.cyberagent;

import android.content.Context;
import android.widget.FrameLayout;

public class AMoAdView extends FrameLayout {
	public AMoAdView(Context context) {
		super(context);
	}

	public void setSid(String sid) {
	}

	public void setInterval(int interval) {
	}

	public void requestFreshAd() {
	}
}
