/*
 * Adapts AdMob banner and native express callbacks to a RequestHolder. A load failure becomes an
 * AD_DATA_FAIL message carrying the error code. A successful load hands the loaded view to the
 * holder, reports render success once per listener, and for banners may log an external event. The
 * holder and any view fields must be set before the ad loads.
 */
package com.pridefen.ads.loader;

import com.pridefen.ads.core.CTMsgEnum;
import com.pridefen.ads.core.RequestHolder;
import com.pridefen.ads.utils.Utils;
import com.pridefen.ads.utils.YeLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.HashMap;

public class AdMobListener extends AdListener {

	RequestHolder holder;
	AdView adView;
	NativeExpressAdView expressAdView;
	
	/**
	 * Keeps render success to one message even if a refresh fires onAdLoaded again.
	 */
	private boolean renderReported = false;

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
	public void onAdLoaded() {
		if (adView  != null) {
			holder.setAdView(adView);
		}
		// If both views are set, the holder ends up with the express view, since it is set last.
		if (expressAdView != null) {
			holder.setAdView(expressAdView);
		}
		
		if (!renderReported) {
	    	renderReported = true;
	    	holder.sendAdMsg(CTMsgEnum.MSG_ID_RENDER_SUCCESSFUL);
		}
		if (adView != null) {
			// Only banner loads are reported, tagged with the ad unit id, and only when the
			// template config names an event.
			String eventName = holder.getAdTemplateConfig().eventName;
			if (Utils.isNotEmpty(eventName)) {
				String unitId = adView.getAdUnitId();
				HashMap<String, String> extraMap = new HashMap<String, String>();
				extraMap.put("admob_unit_id", unitId);
				ExternalLoggerHelper.reportEvent(eventName, extraMap, holder);
			}
		}
	
	}
}
