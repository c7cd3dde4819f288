// Stand-in for Google Mobile Ads (old API, com.google.android.gms.ads): an ad service that is not rebuilt here.
// Every load reports onAdFailedToLoad(3) (no fill) on the main thread; nothing reaches a network.
package com.google.android.gms.ads.formats;

import android.content.Context;

/** A plain FrameLayout that keeps what is set on it, as NativeAdView does. */
public class NativeContentAdView extends NativeAdView {

	public NativeContentAdView(Context context) {
		super(context);
	}
}
