package com.pridefen.ads.vo;

import com.pridefen.ads.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad of the ad server's answer.
 */
public class AdsVO {

	public String adid;
	public String title, desc, iconUrl, imageUrl, buttonStr, rate;
	public List<String> clickTrackUrls = new ArrayList<String>();
	public List<String> impTrackUrls = new ArrayList<String>();
	/** The Play landing URL, e.g. "market://details?id=com.x&referrer=abc". */
	public String landingUrl;
	public String videoUrl;
	/** Where a preloaded video was kept. */
	public String videoPath;

	/** An ad needs its id and its landing URL. */
	public boolean isDataValid() {
		return Utils.isNotEmpty(adid) && Utils.isNotEmpty(landingUrl);
	}
}
