// Stand-in for Google Mobile Ads (old API, com.google.android.gms.ads): an ad service that is not rebuilt here.
// Every load reports onAdFailedToLoad(3) (no fill) on the main thread; nothing reaches a network.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public final class AdLoader {

	private final Builder builder;

	private AdLoader(Builder builder) {
		this.builder = builder;
	}

	public void loadAd(AdRequest request) {
		AdRequest.noFill(builder.adListener);
	}

	public static final class Builder {
		final Context context;
		final String adUnitId;
		NativeAppInstallAd.OnAppInstallAdLoadedListener installListener;
		NativeContentAd.OnContentAdLoadedListener contentListener;
		AdListener adListener;

		public Builder(Context context, String adUnitId) {
			this.context = context;
			this.adUnitId = adUnitId;
		}

		public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
			this.installListener = listener;
			return this;
		}

		public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
			this.contentListener = listener;
			return this;
		}

		public Builder withAdListener(AdListener listener) {
			this.adListener = listener;
			return this;
		}

		public AdLoader build() {
			return new AdLoader(this);
		}
	}
}
