// Stand-in for Google Mobile Ads (old API, com.google.android.gms.ads): an ad service that is not rebuilt here.
// Every load reports onAdFailedToLoad(3) (no fill) on the main thread; nothing reaches a network.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A plain FrameLayout that keeps what is set on it. */
public class AdView extends FrameLayout {

	String adUnitId;
	AdSize adSize;
	AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		AdRequest.noFill(adListener);
	}
}
