package com.pridefen.ads.core;

import android.view.View;

import com.pridefen.ads.manager.TrackManager;
import com.pridefen.ads.utils.HttpRequester;
import com.pridefen.ads.utils.Utils;
import com.pridefen.ads.utils.YeLog;
import com.pridefen.ads.vo.AdsVO;
import com.pridefen.ads.vo.TrackEvent;
import com.pridefen.ads.vo.VideoLoadType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One ad request: the caller's CTRequest and CTNative, the slot's settings, and what the request
 * has got so far. Creating a holder pools it under its CTNative's new request id.
 */
public class RequestHolder {

	final AdSource adSource;
	private final CTRequest request;
	private final CTNative ctNative;
	private final RequestHandler requestHandler;
	private final List<CTError> ctErrorList = new ArrayList<CTError>();
	public boolean interstitialAdIsFullScreen;
	private boolean adOpened;
	private boolean impTracked;
	private AdsVO adsVO;
	private List<RequestHolder> children;
	private String h5String;

	public RequestHolder(AdSource adSource, CTRequest request, CTNative ctNative) {
		this.adSource = adSource;
		this.request = request;
		this.ctNative = ctNative;
		this.requestHandler = new RequestHandler(this);
		ctNative.setCTRequest(request);
		ctNative.setHolder(this);
		RequestHolderPool.add(this);
	}

	public CTNative getCTNative() {
		return ctNative;
	}

	public RequestHandler getRequestHandler() {
		return requestHandler;
	}

	public AdType getAdType() {
		return request.adType;
	}

	public AdSource.AdSourceKind getAdSourceType() {
		return request.adSourceType;
	}

	public String getSlotId() {
		return request.slotId;
	}

	/** Native requests get their ad's fields on a CTAdvanceNative. */
	public boolean isNative() {
		return ctNative instanceof CTAdvanceNative;
	}

	/** A request whose caller listens for several ads. */
	public boolean isMultiReq() {
		return request.clientEventListener instanceof MultiAdsEventListener;
	}

	public AdTemplateConfig getAdTemplateConfig() {
		return adSource.slotConfigs.get(request.slotId);
	}

	public String getAdMobUnitId() {
		return getAdTemplateConfig().adMobUnitId;
	}

	public String getFbId() {
		return getAdTemplateConfig().fbId;
	}

	/** The caller's own listener. */
	public CTAdEventListener getOriginalClientEventListener() {
		return request.clientEventListener;
	}

	/** Tells the caller's listener and the request's second listener, where set. */
	public CTAdEventListener getClientEventListener() {
		final CTAdEventListener[] listeners = {request.clientEventListener, request.secondAdEventListener};
		return new CTAdEventListener() {
			@Override
			public void onAdSucceeded(CTNative ad) {
				for (CTAdEventListener l : listeners) if (l != null) l.onAdSucceeded(ad);
			}

			@Override
			public void onAdFailed(CTNative ad, String reason) {
				for (CTAdEventListener l : listeners) if (l != null) l.onAdFailed(ad, reason);
			}

			@Override
			public void onAdviewClicked(CTNative ad) {
				for (CTAdEventListener l : listeners) if (l != null) l.onAdviewClicked(ad);
			}

			@Override
			public void onAdClosed(CTNative ad) {
				for (CTAdEventListener l : listeners) if (l != null) l.onAdClosed(ad);
			}
		};
	}

	/** Posts msg to the main thread. */
	public void sendAdMsg(CTMsgEnum msg) {
		requestHandler.sendMessage(msg, null);
	}

	public void sendAdMsg(CTMsgEnum msg, Object data) {
		requestHandler.sendMessage(msg, data);
	}

	public void addError(CTError error) {
		ctErrorList.add(error);
	}

	public List<CTError> getCtErrorList() {
		return ctErrorList;
	}

	public boolean getAdOpened() {
		return adOpened;
	}

	void setAdOpened(boolean adOpened) {
		this.adOpened = adOpened;
	}

	/** The ad server's ad for this request; a CTAdvanceNative takes its native fields. */
	public void setAdsVO(AdsVO vo) {
		this.adsVO = vo;
		if (isNative()) {
			CTAdvanceNative advanceNative = (CTAdvanceNative) ctNative;
			advanceNative.setNativeAdSourceType(AdSource.AdSourceKind.ct);
			advanceNative.setTitle(vo.title);
			advanceNative.setDesc(vo.desc);
			advanceNative.setIconUrl(vo.iconUrl);
			advanceNative.setImageUrl(vo.imageUrl);
			advanceNative.setButtonStr(vo.buttonStr);
			advanceNative.setRate(vo.rate);
		}
	}

	public AdsVO getAdsVO() {
		return adsVO;
	}

	public String getGPLandingUrl() {
		return adsVO.landingUrl;
	}

	public void setChildren(List<RequestHolder> children) {
		this.children = children;
	}

	public void setH5String(String h5String) {
		this.h5String = h5String;
	}

	public String getH5String() {
		return h5String;
	}

	/** Shows an SDK's ad view in the CTNative. */
	public void setAdView(View adView) {
		ctNative.addView(adView);
	}

	/** Sends the impression tracking URLs of the request's ad, once per request. */
	public void sendImpTrackLog() {
		if (impTracked || adsVO == null) {
			return;
		}
		impTracked = true;
		TrackManager.trackEvent(this, adsVO, TrackEvent.IMPRESSION);
	}

	/** An ad with a video needs it loaded (or streamed) before the request succeeds. */
	public boolean hasSpecialAdLogic() {
		return adsVO != null && Utils.isNotEmpty(adsVO.videoUrl);
	}

	/**
	 * STREAM succeeds at once. PRELOAD, or no type, first fetches the video into the cache folder
	 * (AdsVO.videoPath) and succeeds or fails with that.
	 */
	public void runSpecialAdLogic(VideoLoadType type) {
		if (type == VideoLoadType.STREAM) {
			sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_SUCCESSFUL, AdSource.AdSourceKind.ct);
			return;
		}
		HttpRequester.executeAsync(adsVO.videoUrl, new HttpRequester.Listener() {
			@Override
			public void onGetDataSucceed(byte[] data) {
				File file = new File(ctNative.getContext().getCacheDir(), "ct_video_" + adsVO.adid);
				try (FileOutputStream out = new FileOutputStream(file)) {
					out.write(data);
				} catch (IOException e) {
					onGetDataFailed(e.getMessage());
					return;
				}
				adsVO.videoPath = file.getPath();
				requestHandler.dispatchMsg(CTMsgEnum.MSG_ID_AD_DATA_SUCCESSFUL, AdSource.AdSourceKind.ct);
			}

			@Override
			public void onGetDataFailed(String error) {
				YeLog.d("RequestHolder::video load failed::" + error);
				requestHandler.dispatchMsg(CTMsgEnum.MSG_ID_AD_DATA_FAIL, "video load failed: " + error);
			}
		});
	}
}
