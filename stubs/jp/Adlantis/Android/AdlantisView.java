/* Stand-in for the AdLantis SDK's banner view (outside code, not served by any registry): it shows no ad. */
package jp.Adlantis.Android;

import android.content.Context;
import android.widget.FrameLayout;

public class AdlantisView extends FrameLayout {
	public AdlantisView(Context context) {
		super(context);
	}

	public void setPublisherID(String publisherId) {
	}
}
