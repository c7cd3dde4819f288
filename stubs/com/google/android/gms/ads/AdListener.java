// Stand-in for Google Mobile Ads (old API, com.google.android.gms.ads): an ad service that is not rebuilt here.
// Every load reports onAdFailedToLoad(3) (no fill) on the main thread; nothing reaches a network.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {}

	public void onAdFailedToLoad(int errorCode) {}

	public void onAdLeftApplication() {}

	public void onAdOpened() {}

	public void onAdLoaded() {}
}
