/* Stand-in for the old AdMob SDK's listener (outside code, no longer served). */
package com.google.ads;

public interface AdListener {
	void onFailedToReceiveAd(AdView ad);
}
