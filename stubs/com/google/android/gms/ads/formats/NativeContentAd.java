// Stand-in for Google Mobile Ads (old API, com.google.android.gms.ads): an ad service that is not rebuilt here.
// Every load reports onAdFailedToLoad(3) (no fill) on the main thread; nothing reaches a network.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeContentAd extends NativeAd {

	public abstract CharSequence getHeadline();

	public abstract CharSequence getBody();

	public abstract CharSequence getCallToAction();

	public abstract NativeAd.Image getLogo();

	public abstract List<NativeAd.Image> getImages();

	public interface OnContentAdLoadedListener {
		void onContentAdLoaded(NativeContentAd ad);
	}
}
