/*
 * Turns the raw bytes of an ad server answer into an error code, a message and a list of AdsVO.
 * ad_list is parsed only when err_no is "0". Each ad's common fields and its click and impression
 * URL lists are always read, but the native text fields only when isNative. Missing keys become
 * empty strings.
 */
package com.pridefen.ads.request;

import com.pridefen.ads.utils.Utils;
import com.pridefen.ads.utils.YeLog;
import com.pridefen.ads.vo.AdsVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed ad server response: an error code and message, and <code>ad_list</code>, the ads.
 * Native requests also take each ad's native fields.
 */
public final class AdResponse {

	String errorCode, errorMessage;
	List<AdsVO> ads = new ArrayList<AdsVO>();

	public final boolean hasError() {
		// Any code other than "0" is an error, including a missing err_no, which getString turns
		// into "".
		return !"0".equals(errorCode);
	}

	public static AdResponse parse(byte[] data, boolean isNative) throws JSONException {
		// Decoded with the platform's default charset.
		String text = new String(data);
		YeLog.d("AdResponse:::" + text);
		JSONObject root = new JSONObject(text);
		AdResponse response = new AdResponse();
		response.errorCode = Utils.getString(root, "err_no");
		response.errorMessage = Utils.getString(root, "err_msg");
		JSONArray adList = root.optJSONArray("ad_list");
		if (!response.hasError() && adList != null) {
			for (int i = 0; i < adList.length(); i++) {
				JSONObject ad = adList.optJSONObject(i);
				// A non-object entry is kept as null, so the list keeps ad_list's positions and
				// its users must expect nulls.
				response.ads.add(ad == null ? null : parseAd(ad, isNative));
			}
		}
		return response;
	}

	static AdsVO parseAd(JSONObject json, boolean isNative) {
		AdsVO vo = new AdsVO();
		vo.adid = Utils.getString(json, "adid");
		vo.landingUrl = Utils.getString(json, "landing_url");
		vo.videoUrl = Utils.getString(json, "video_url");
		addStrings(json.optJSONArray("click_urls"), vo.clickTrackUrls);
		addStrings(json.optJSONArray("imp_urls"), vo.impTrackUrls);
		if (isNative) {
			vo.title = Utils.getString(json, "title");
			vo.desc = Utils.getString(json, "desc");
			vo.iconUrl = Utils.getString(json, "icon");
			vo.imageUrl = Utils.getString(json, "image");
			vo.buttonStr = Utils.getString(json, "btn_text");
			vo.rate = Utils.getString(json, "rate");
		}
		return vo;
	}

	private static void addStrings(JSONArray array, List<String> out) {
		// A missing array adds nothing; each item is stored as text through optString.
		for (int i = 0; array != null && i < array.length(); i++) {
			out.add(array.optString(i));
		}
	}
}
