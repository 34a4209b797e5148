/* Stand-in for the old AdMob SDK's banner sizes (outside code, no longer served). */
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
