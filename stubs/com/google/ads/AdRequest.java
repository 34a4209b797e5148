/* Stand-in for the old AdMob SDK's ad request (outside code, no longer served). */
package com.google.ads;

public class AdRequest {
}
