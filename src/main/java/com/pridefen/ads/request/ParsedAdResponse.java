/*
 * Parses a decoded JSON reply into an error code, an error message and ad_lists, held as nested
 * lists of ads that AdResponse.parseAd builds. A parse failure is logged and the partly filled
 * response is still returned, so callers get an object rather than an exception and check isError
 * first.
 */
package com.pridefen.ads.request;

import com.pridefen.ads.utils.Utils;
import com.pridefen.ads.utils.YeLog;
import com.pridefen.ads.vo.AdsVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsed ad server response: an error code and message, and
 * <code>ad_lists</code> as a list of ad lists.
 *
 */
public final class ParsedAdResponse {

	String errCode, errMsg;
	List<List<AdsVO>> adLists = new ArrayList<List<AdsVO>>();

	public final boolean isError() {
		// Success means err_no is exactly "0"; any other value, e.g. "1", counts as an error.
		return !"0".equals(errCode);
	}

	public static ParsedAdResponse parse(byte[] data, boolean isNative) {
		ParsedAdResponse response = new ParsedAdResponse();
		try {
			String responseText = new String(data);

			YeLog.d("AdResponse:::responseDate==" + responseText);

			JSONObject root = new JSONObject(responseText);

			response.errCode = Utils.getString(root, "err_no");
			response.errMsg = Utils.getString(root, "err_msg");
			if (response.isError())
				return response;

			JSONArray adListLists = root.optJSONArray("ad_lists");
			if (adListLists == null)
				return response;

			int listCount = adListLists.length();
			for(int i = 0; i < listCount; i++) {
	    		JSONArray adList = adListLists.optJSONArray(i);

	    		// Entries of ad_lists that are not arrays are skipped, so positions in adLists can
	    		// differ from those in the JSON.
	    		if (adList == null)
	    			continue;

	    		List<AdsVO> ads = new ArrayList<AdsVO>();
				for (int j = 0; j < adList.length(); j++) {
					// A non-object entry throws ClassCastException, which ends parsing: lists
					// already added stay, and the current list is dropped.
					AdsVO vo = AdResponse.parseAd((JSONObject) adList.get(j), isNative);
					ads.add(vo);
				}
				response.adLists.add(ads);
	    	}
		} catch (Exception e) {
			YeLog.e(e.getMessage());
		}

		return response;
	}

}
