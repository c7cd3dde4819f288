package com.pridefen.ads.core;

import com.pridefen.ads.vo.AdsVO;

public final class CTServiceInternal {

	/**
	 * A pooled child request of parent (same slot and ad type, no listener of its own) with its own
	 * CTAdvanceNative, filled from vo.
	 */
	public static RequestHolder getAdByAdsVO(AdsVO vo, RequestHolder parent) {
		CTRequest request = new CTRequest(parent.getSlotId(), parent.getAdType(), null);
		CTAdvanceNative ctNative = new CTAdvanceNative(parent.getCTNative().getContext());
		RequestHolder child = new RequestHolder(parent.adSource, request, ctNative);
		child.setAdsVO(vo);
		return child;
	}
}
