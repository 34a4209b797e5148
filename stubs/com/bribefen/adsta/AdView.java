/*
 * Stand-in for the Adsta ad SDK's banner view (outside code, not served by any registry): it
 * shows no ad and, once attached to a window, tells its listener that none came.
 */
package com.bribefen.adsta;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	public void init(Activity activity) {
	}

	public void setParam(String mediaId, String slotId, boolean debug) {
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (listener != null) {
			listener.onFailed();
		}
	}
}
