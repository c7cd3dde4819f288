// Stand-in for Google Mobile Ads (old API, com.google.android.gms.ads): an ad service that is not rebuilt here.
// Every load reports onAdFailedToLoad(3) (no fill) on the main thread; nothing reaches a network.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	private final Context context;
	private String adUnitId;
	private AdListener adListener;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		AdRequest.noFill(adListener);
	}

	/** No ad is ever loaded, so there is nothing to show (the SDK only logs in that case). */
	public void show() {
	}
}
