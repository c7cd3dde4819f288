/*
 * Receives an AdMob native app-install ad and copies its icon, first image, call-to-action, body
 * and headline onto the request's CTAdvanceNative. It also makes the shared listener that native's
 * ExternalAdLoader, so the listener takes part in layout. Success is then dispatched at once on
 * the SDK callback's thread. Where the slot's config has an eventName, the load is also reported
 * with the AdMob unit id.
 */
package com.pridefen.ads.loader;

import java.util.HashMap;
import java.util.List;

import com.pridefen.ads.core.CTAdvanceNative;
import com.pridefen.ads.core.CTMsgEnum;
import com.pridefen.ads.utils.Utils;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;

final class InstallAdListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener {

	final AdMobNativeListener listener;
	final String unitId;

	InstallAdListener(final AdMobNativeListener listener, final String unitId) {
		this.listener = listener;
		this.unitId = unitId;
	}

	@Override
	public final void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
		// Stored on the shared listener first; the fields below are read back through it.
		listener.installAd = appInstallAd;
		// The cast holds only for native requests; a plain CTNative would throw
		// ClassCastException.
		CTAdvanceNative ctNative = (CTAdvanceNative) listener.holder.getCTNative();
		ctNative.setNativeAdSourceType(listener.adSourceType);
		ctNative.setExternalAdLoader(listener);
		// The icon or its URI may be absent; in that case the icon URL stays unset.
		if (listener.installAd.getIcon() != null && listener.installAd.getIcon().getUri() != null) {
			ctNative.setIconUrl(listener.installAd.getIcon().getUri().toString());
		}
		List<NativeAd.Image> images = listener.installAd.getImages();
		// Only the first image is used; with no images the image URL stays unset.
		if (images.size() > 0) {
			ctNative.setImageUrl(images.get(0).getUri().toString());
		}
		ctNative.setButtonStr(listener.installAd.getCallToAction().toString());
		ctNative.setDesc(listener.installAd.getBody().toString());
		ctNative.setTitle(listener.installAd.getHeadline().toString());
		// Listeners hear of the success before the load is reported below.
		listener.holder.getRequestHandler().dispatchMsg(CTMsgEnum.MSG_ID_AD_DATA_SUCCESSFUL, listener.adSourceType);

		String eventName = listener.holder.getAdTemplateConfig().eventName;
		if (Utils.isNotEmpty(eventName)) {
			HashMap<String, String> extraMap = new HashMap<String, String>();
			extraMap.put("admob_unit_id", unitId);
			ExternalLoggerHelper.reportEvent(eventName, extraMap, listener.holder);
		}
	}
}
