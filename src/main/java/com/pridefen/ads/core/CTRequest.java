package com.pridefen.ads.core;

/**
 * One ad request of the caller: its slot, its ad type, its listeners and the source that served it.
 */
public class CTRequest {

	public final String slotId;
	public final AdType adType;
	public AdSource.AdSourceKind adSourceType;
	final CTAdEventListener clientEventListener;
	CTAdEventListener secondAdEventListener;

	public CTRequest(String slotId, AdType adType, CTAdEventListener clientEventListener) {
		this.slotId = slotId;
		this.adType = adType;
		this.clientEventListener = clientEventListener;
	}

	public void setSecondAdEventListener(CTAdEventListener secondAdEventListener) {
		this.secondAdEventListener = secondAdEventListener;
	}
}
