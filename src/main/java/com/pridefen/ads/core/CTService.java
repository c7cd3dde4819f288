package com.pridefen.ads.core;

public final class CTService {

	public static final String TAG = "CTService";

	/**
	 * The ad source the debug switch puts first ("ct", "fb", "ad_c" or "ad_d"), or null for the
	 * default priority.
	 */
	public static String adSourceType;
}
