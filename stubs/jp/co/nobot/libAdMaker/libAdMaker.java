/*
 * Stand-in for the AdMaker SDK's banner view (outside code, not served by any registry): it shows
 * no ad and, once attached to a window, tells its listener that none came.
 */
package jp.co.nobot.libAdMaker;

import android.content.Context;
import android.widget.FrameLayout;

public class libAdMaker extends FrameLayout {
	public String siteId;
	public String zoneId;
	private AdMakerListener listener;

	public libAdMaker(Context context) {
		super(context);
	}

	public void setUrl(String url) {
	}

	public void setAdMakerListener(AdMakerListener listener) {
		this.listener = listener;
	}

	public void start() {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (listener != null) {
			listener.onFailedToReceiveAdMaker("no ad");
		}
	}
}
