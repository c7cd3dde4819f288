// Stand-in for Google Mobile Ads (old API, com.google.android.gms.ads): an ad service that is not rebuilt here.
// Every load reports onAdFailedToLoad(3) (no fill) on the main thread; nothing reaches a network.
package com.google.android.gms.ads;

import android.content.Context;

/** A plain FrameLayout that keeps what is set on it, as AdView does. */
public class NativeExpressAdView extends AdView {

	public NativeExpressAdView(Context context) {
		super(context);
	}
}
