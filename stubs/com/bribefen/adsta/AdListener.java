/* Stand-in for the Adsta ad SDK's listener (outside code, not served by any registry). */
package com.bribefen.adsta;

public interface AdListener {
	void onReceived();

	void onFailed();
}
