/*
 * Turns the ad server's HTTP reply into ad data or a failure message on the RequestHolder. The
 * body is decoded with the shared secret key and then parsed in one of two ways. NOSENSE requests
 * take a list of ad lists and pass them to AdManager. Other requests take the first ad for a
 * single request, or fan every valid ad out into child holders for a multi request. Exceptions
 * while handling, and network failures, both end as a network error message.
 */
package com.pridefen.ads.request;

import com.pridefen.ads.core.AdSource.AdSourceKind;
import com.pridefen.ads.core.AdType;
import com.pridefen.ads.core.CTAdvanceNative;
import com.pridefen.ads.core.CTMsgEnum;
import com.pridefen.ads.core.CTService;
import com.pridefen.ads.core.CTServiceInternal;
import com.pridefen.ads.core.MultiAdsEventListener;
import com.pridefen.ads.core.RequestHolder;
import com.pridefen.ads.config.AdsConfig;
import com.pridefen.ads.manager.AdManager;
import com.pridefen.ads.utils.HttpRequester;
import com.pridefen.ads.utils.codec.StringTransform;
import com.pridefen.ads.utils.YeLog;
import com.pridefen.ads.vo.AdsVO;
import com.pridefen.ads.vo.VideoLoadType;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the ad server's response to an ad request.
 *
 */
public final class AdResponseListener implements HttpRequester.Listener {

	RequestHolder holder;
	/**
	 * Passed to runSpecialAdLogic; this class never assigns it, so it is null unless set from
	 * within the package.
	 */
	VideoLoadType videoLoadType;

	public AdResponseListener(RequestHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void onGetDataSucceed(byte[] data) {
	    try {
		    // The body is read as text in the platform default charset, decoded with
		    // AdsConfig.secretKey, and turned back into bytes for the parsers.
		    byte[] decodedData = StringTransform.transform(new String(data), AdsConfig.secretKey).getBytes();
		    if (holder.getAdType() == AdType.NOSENSE) {
		    	ParsedAdResponse response = ParsedAdResponse.parse(decodedData, holder.isNative());
		    	if (response.isError()) {
		    		holder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_FAIL, "CT ADServer Error:" + "ErrCode= " + response.errCode + "::ErrMsg=" + response.errMsg);
		    	} else {
		    		AdManager.handleAds(response.adLists, holder);
		    	}
		    } else {
		    	AdResponse adResponse = AdResponse.parse(decodedData, holder.isNative());
		    	if (adResponse.hasError()) {
		    		holder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_FAIL, "CT ADServer Error:" + "ErrCode= " + adResponse.errorCode + "::ErrMsg=" + adResponse.errorMessage);

		    		return;
		    	}
		    	// A single request uses only the first ad; an empty list gives null and the
		    	// empty-data message.
		    	AdsVO vo = adResponse.ads.size() > 0 ? adResponse.ads.get(0) : null;
		    	if (vo == null || !vo.isDataValid()) {
		    		holder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_FAIL, "empty data or invalid data");

		    		return;
		    	}
		    	if (!holder.isMultiReq()) {
					YeLog.info(CTService.TAG, "AdResponse::offerid::" + vo.adid);

					holder.setAdsVO(vo);
			    	// Special logic replaces the normal success dispatch rather than following it.
			    	if (holder.hasSpecialAdLogic()) {
			    		holder.runSpecialAdLogic(videoLoadType);
			    		return ;
			    	}
			    	holder.getRequestHandler().dispatchMsg(CTMsgEnum.MSG_ID_AD_DATA_SUCCESSFUL, AdSourceKind.ct);
			    	return ;
		    	}
		    	handleMultiAds(adResponse.ads);
		    }
	    } catch (Exception e) {
	    	// Parse and handling errors are reported the same way as network failures; the text is
	    	// lost because onGetDataFailed ignores it.
	    	onGetDataFailed("Error when handle response from Ad Server");
	    }
	}

	@Override
	public final void onGetDataFailed(String error) {
		// The error string is dropped; only the message id reaches the holder.
		holder.sendAdMsg(CTMsgEnum.MSG_ID_AD_NETWORK_ERR);
	}

	private void handleMultiAds(List<AdsVO> ads) {
		if (ads == null || ads.size() == 0) {
			holder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_FAIL, "empty data or invalid data");
			return ;
		}
		List<RequestHolder> children = new ArrayList<RequestHolder>();
		// Invalid entries are skipped, so three ads with one invalid give two child holders.
		for (int i = 0; i < ads.size(); i++) {
			AdsVO vo = ads.get(i);
			if (vo == null || !vo.isDataValid()) {
				YeLog.d("AdServerRequestListener-->handleAppwallRequestAfterSuccessfulResponse-->one child failed:" + vo);
				continue;
			}
			RequestHolder holderWithCTNative = CTServiceInternal.getAdByAdsVO(vo, holder);
			children.add(holderWithCTNative);
		}
    	if (children.size() == 0) {
    		holder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_FAIL, "empty data or invalid data");
    		return ;
    	}

		List<CTAdvanceNative> ctNatives = new ArrayList<CTAdvanceNative>();
		for (RequestHolder childHolder : children) {
			// Each child's native is cast to CTAdvanceNative, and each child's success is
			// dispatched before the parent's listener hears of the batch.
			CTAdvanceNative ctNative = (CTAdvanceNative) childHolder.getCTNative();
			ctNatives.add(ctNative);
			childHolder.getRequestHandler().dispatchMsg(CTMsgEnum.MSG_ID_AD_DATA_SUCCESSFUL, AdSourceKind.ct);
		}
		holder.setChildren(children);
		// The cast requires that a multi request was made with a MultiAdsEventListener.
		MultiAdsEventListener listener = (MultiAdsEventListener) holder.getOriginalClientEventListener();
		listener.onMultiNativeAdsSuccessful(ctNatives);
	}
}
