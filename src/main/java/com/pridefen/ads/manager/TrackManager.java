/*
 * Fires an ad's tracking URLs: CLICK picks the click URLs, and any other event picks the
 * impression URLs. Each URL gets its own asynchronous GET, and its result is only logged. A failed
 * ping is never retried or passed on to the caller.
 */
package com.pridefen.ads.manager;

import com.pridefen.ads.core.RequestHolder;
import com.pridefen.ads.utils.HttpRequester;
import com.pridefen.ads.utils.YeLog;
import com.pridefen.ads.vo.AdsVO;
import com.pridefen.ads.vo.TrackEvent;

public final class TrackManager {

	/** Sends the ad's tracking URLs of event; the answers are only logged. */
	public static void trackEvent(RequestHolder holder, AdsVO vo, final TrackEvent event) {
		// An empty URL list sends nothing.
		for (final String url : event == TrackEvent.CLICK ? vo.clickTrackUrls : vo.impTrackUrls) {
			YeLog.d("TrackManager::" + event + "::slot=" + holder.getSlotId() + "::" + url);
			HttpRequester.executeAsync(url, new HttpRequester.Listener() {
				@Override
				public void onGetDataSucceed(byte[] data) {
					YeLog.d("TrackManager::" + event + "::SendOK");
				}

				@Override
				public void onGetDataFailed(String error) {
					YeLog.d("TrackManager::" + event + "::sendFailed::" + error);
				}
			});
		}
	}
}
