/*
 * Receives AdMob native ad callbacks and builds the SDK wrapper views that tie a native content ad
 * or app-install ad to the app's layout. adSourceType chooses the kind: ad_c means content and
 * ad_d means app-install. Call wrapView before bindCallToAction, because bindCallToAction reuses
 * the wrapper that wrapView stored. Load failures go to the holder as AD_DATA_FAIL messages.
 */
package com.pridefen.ads.loader;

import android.view.View;

import com.pridefen.ads.core.AdSource.AdSourceKind;
import com.pridefen.ads.core.CTMsgEnum;
import com.pridefen.ads.core.RequestHolder;
import com.pridefen.ads.utils.ContextHolder;
import com.pridefen.ads.utils.YeLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

public class AdMobNativeListener extends AdListener implements ExternalAdLoader {
	
	NativeAppInstallAd installAd;
	private NativeAppInstallAdView installAdView;
	NativeContentAd contentAd;
	private NativeContentAdView contentAdView;
	RequestHolder holder;
	AdSourceKind adSourceType = AdSourceKind.ad_c; // default value
	
	@Override
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
		
		holder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_FAIL,  "ADMOB SDK ERROR:::ERRCODE=" +  errorCode);
	}
	
	@Override
	public void onAdClosed() {
		
	}

	@Override
	public void onAdLeftApplication() {
		YeLog.d("Admob onAdLeftApplication");
	}
	
    @Override
    public final void bindCallToAction(View callToActionView) {
        // Registers the click target and then attaches the ad; for any other kind the call does
        // nothing.
        if (adSourceType == AdSourceKind.ad_c) {
            if (contentAdView == null) {
                // A wrapper made here, unlike one made by wrapView, contains none of the app's
                // views.
                contentAdView = new NativeContentAdView(ContextHolder.getGlobalAppContext());
            }
            contentAdView.setCallToActionView(callToActionView);
            contentAdView.setNativeAd(contentAd);
        }
        if (adSourceType == AdSourceKind.ad_d) {
            if (installAdView == null) {
                installAdView = new NativeAppInstallAdView(ContextHolder.getGlobalAppContext());
            }
            installAdView.setCallToActionView(callToActionView);
            installAdView.setNativeAd(installAd);
        }
    }

    @Override
    public final View wrapView(View adViewContainer) {
        // Each call replaces the stored wrapper, so a later bindCallToAction binds the newest one;
        // the container becomes the wrapper's only child.
        if (adSourceType == AdSourceKind.ad_c) {
            contentAdView = new NativeContentAdView(ContextHolder.getGlobalAppContext());
            contentAdView.addView(adViewContainer);
            return contentAdView;
        }
        if (adSourceType == AdSourceKind.ad_d) {
            installAdView = new NativeAppInstallAdView(ContextHolder.getGlobalAppContext());
            installAdView.addView(adViewContainer);
            return installAdView;
        }
        // Any other kind gets the container back unwrapped.
        return adViewContainer;
	}
	
}
