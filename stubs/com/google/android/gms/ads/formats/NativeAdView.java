// Stand-in for Google Mobile Ads (old API, com.google.android.gms.ads): an ad service that is not rebuilt here.
// Every load reports onAdFailedToLoad(3) (no fill) on the main thread; nothing reaches a network.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/** A plain FrameLayout that keeps what is set on it: the base of the native ad views. */
public class NativeAdView extends FrameLayout {

	View callToActionView;
	NativeAd nativeAd;

	public NativeAdView(Context context) {
		super(context);
	}

	public void setCallToActionView(View view) {
		this.callToActionView = view;
	}

	public void setNativeAd(NativeAd ad) {
		this.nativeAd = ad;
	}
}
