/* Stand-in for the AdMaker SDK's listener (outside code, not served by any registry). */
package jp.co.nobot.libAdMaker;

public interface AdMakerListener {
	void onFailedToReceiveAdMaker(String error);
}
