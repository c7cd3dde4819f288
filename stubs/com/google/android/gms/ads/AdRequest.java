// Stand-in for Google Mobile Ads (old API, com.google.android.gms.ads): an ad service that is not rebuilt here.
// Every load reports onAdFailedToLoad(3) (no fill) on the main thread; nothing reaches a network.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdRequest {

	/** The SDK's no-fill error code. */
	static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {}

	/** Answers a load: no ad is ever served, so the listener hears no fill on the main thread. */
	static void noFill(final AdListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
