// Stand-in for Google Mobile Ads (old API, com.google.android.gms.ads): an ad service that is not rebuilt here.
// Every load reports onAdFailedToLoad(3) (no fill) on the main thread; nothing reaches a network.
package com.google.android.gms.ads.formats;

import android.net.Uri;

/** Abstract, as in the SDK: a loaded ad is one of its subclasses. */
public abstract class NativeAd {

	public abstract static class Image {
		public abstract Uri getUri();
	}
}
