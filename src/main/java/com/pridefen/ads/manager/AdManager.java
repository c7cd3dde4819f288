/*
 * Picks the ad of a NOSENSE answer by scanning the lists in order, and each list in order. The
 * first non-null ad that passes isDataValid wins, and null entries are skipped.
 */
package com.pridefen.ads.manager;

import com.pridefen.ads.core.AdSource.AdSourceKind;
import com.pridefen.ads.core.CTMsgEnum;
import com.pridefen.ads.core.RequestHolder;
import com.pridefen.ads.vo.AdsVO;

import java.util.List;

public final class AdManager {

	/** NOSENSE answers: the first valid ad of the lists becomes the request's ad. */
	public static void handleAds(List<List<AdsVO>> adLists, RequestHolder holder) {
		for (List<AdsVO> ads : adLists) {
			for (AdsVO vo : ads) {
				if (vo != null && vo.isDataValid()) {
					holder.setAdsVO(vo);
					holder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_SUCCESSFUL, AdSourceKind.ct);
					return;
				}
			}
		}
		// Also reached when there are no lists or only empty lists.
		holder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_FAIL, "empty data or invalid data");
	}
}
