package com.bribefen.adserver;

/**
 * Told by AdServerView whether an ad came.
 */
public interface AdServerListener {
	void onReceived();

	void onFailed();
}
