/*
 * Bridges AdMob interstitial callbacks to the request's messages. A load stores the InterstitialAd
 * on the CTNative and reports success with the request's source kind. Opening marks the holder as
 * opened, closing tells the listeners, and a load failure reports the SDK error code. Every
 * message goes through sendAdMsg, so the listeners run on the main thread.
 */
package com.pridefen.ads.loader;

import com.pridefen.ads.core.CTMsgEnum;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

final class InterstitialAdListener extends AdListener {

	final AdMobListener listener;
	final InterstitialAd interstitialAd;

	InterstitialAdListener(final AdMobListener listener, final InterstitialAd interstitialAd) {
		this.listener = listener;
		this.interstitialAd = interstitialAd;
	}

	@Override
	public final void onAdClosed() {
		listener.holder.sendAdMsg(CTMsgEnum.MSG_ID_AD_CLICK_CLOSED);
	}

	@Override
	public final void onAdLoaded() {
		listener.holder.getCTNative().setAdMobInterstitialAd(interstitialAd);
		listener.holder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_SUCCESSFUL, listener.holder.getAdSourceType());
	}

	@Override
	public final void onAdOpened() {
		listener.holder.sendAdMsg(CTMsgEnum.MSG_ID_INTERSTITIAL_AD_ON_OPEN);
	}

	@Override
	public final void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
		// E.g. error code 3 gives the reason "ADMOB SDK ERROR:::ERR_CODE=3".
		listener.holder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_FAIL,	"ADMOB SDK ERROR:::ERR_CODE=" + errorCode);
	}
}
