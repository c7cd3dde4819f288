/*
 * Turns a request's CTMsgEnum messages into CTNative state changes and listener calls for the
 * RequestHolder that owns this handler. sendMessage posts to the main looper, so SDK and network
 * callbacks can report from any thread. dispatchMsg runs at once on the calling thread.
 */
package com.pridefen.ads.core;

import android.os.Handler;
import android.os.Looper;

import com.pridefen.ads.utils.YeLog;

/**
 * Handles the messages of one request and tells its listeners.
 */
public final class RequestHandler {

	private final RequestHolder holder;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	RequestHandler(RequestHolder holder) {
		this.holder = holder;
	}

	/** Posts msg to the main thread. */
	public void sendMessage(final CTMsgEnum msg, final Object data) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				dispatchMsg(msg, data);
			}
		});
	}

	/** Handles msg at once. */
	public void dispatchMsg(CTMsgEnum msg, Object data) {
		CTNative ctNative = holder.getCTNative();
		switch (msg) {
		case MSG_ID_RENDER_SUCCESSFUL:
		case MSG_ID_AD_DATA_SUCCESSFUL:
			ctNative.setLoaded(true);
			ctNative.hideProgressBar();
			// Only a source kind counts as data here; any other data, such as the null from
			// sendAdMsg(msg), leaves the CTNative's source type as it was.
			if (data instanceof AdSource.AdSourceKind) {
				ctNative.setAdSourceType((AdSource.AdSourceKind) data);
			}
			YeLog.info(CTService.TAG, "RequestHandler::ad loaded::" + holder.getSlotId() + "::" + data);
			holder.getClientEventListener().onAdSucceeded(ctNative);
			ctNative.checkImpression(ctNative);
			break;
		case MSG_ID_AD_DATA_FAIL:
		case MSG_ID_AD_NETWORK_ERR:
			// With null data the message name is used, e.g. MSG_ID_AD_NETWORK_ERR with null gives
			// the reason "MSG_ID_AD_NETWORK_ERR".
			String reason = data != null ? data.toString() : msg.name();
			ctNative.hideProgressBar();
			YeLog.info(CTService.TAG, "RequestHandler::ad failed::" + holder.getSlotId() + "::" + reason);
			holder.getClientEventListener().onAdFailed(ctNative, reason);
			break;
		case MSG_ID_INTERSTITIAL_AD_ON_OPEN:
			holder.setAdOpened(true);
			break;
		case MSG_ID_AD_CLICK_CLOSED:
			holder.getClientEventListener().onAdClosed(ctNative);
			break;
		}
	}
}
