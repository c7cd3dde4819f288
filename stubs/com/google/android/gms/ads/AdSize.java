// Stand-in for Google Mobile Ads (old API, com.google.android.gms.ads): an ad service that is not rebuilt here.
// Every load reports onAdFailedToLoad(3) (no fill) on the main thread; nothing reaches a network.
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);

	private final int width, height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
