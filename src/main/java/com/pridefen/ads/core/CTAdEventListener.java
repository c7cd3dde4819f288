package com.pridefen.ads.core;

/**
 * Implemented by the caller to hear how its request went.
 */
public interface CTAdEventListener {

	void onAdSucceeded(CTNative ctNative);

	void onAdFailed(CTNative ctNative, String reason);

	void onAdviewClicked(CTNative ctNative);

	void onAdClosed(CTNative ctNative);
}
