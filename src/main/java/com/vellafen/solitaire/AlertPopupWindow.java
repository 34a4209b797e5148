package com.vellafen.solitaire;

import android.view.View;
import android.widget.PopupWindow;

/**
 * The confirmation window; its type selects the page shown and what OK does.
 */
public class AlertPopupWindow extends PopupWindow {
	/** Page images by alert type: new, retry, exit, quit. */
	public final int[] AlertPages = { R.drawable.alert_new, R.drawable.alert_retry,
			R.drawable.alert_exit, R.drawable.alert_quit };

	private int alertype;

	public AlertPopupWindow(View contentView) {
		super(contentView);
	}

	public int getAlertype() {
		return alertype;
	}

	public void setAlertype(int alertype) {
		this.alertype = alertype;
	}
}
