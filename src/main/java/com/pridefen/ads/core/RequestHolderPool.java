package com.pridefen.ads.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The requests, by the request id of their CTNative.
 */
public final class RequestHolderPool {

	private static final Map<Integer, RequestHolder> holders = new HashMap<Integer, RequestHolder>();
	private static int lastRequestId;

	/** Pools holder under a new request id, which its CTNative takes. */
	static synchronized void add(RequestHolder holder) {
		holder.getCTNative().setRequestId(++lastRequestId);
		holders.put(lastRequestId, holder);
	}

	public static synchronized RequestHolder getHolder(int requestId) {
		return holders.get(requestId);
	}
}
