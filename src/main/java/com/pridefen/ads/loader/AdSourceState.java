package com.pridefen.ads.loader;

/**
 * Remembers the last recorded ad type (1001 or 1002) and when it was recorded.
 *
 */
public final class AdSourceState {
	
	public static int adType;
	public static long lastRequestTime;
	
	public synchronized static void recordAdType(int adType) {
		if (adType == 1001 || adType == 1002) {
			AdSourceState.adType = adType;
			lastRequestTime = System.currentTimeMillis();
		}
	}
	
	// expires 40 minutes after recording; other ad types always count as expired
	public synchronized static boolean isExpired() {
		if (adType == 1001 || adType == 1002) {
			return System.currentTimeMillis() - lastRequestTime >= 40 * 60 * 1000;
		}
		return true;
	}
	
	public synchronized static int getAdType() {
		return adType;
	}
}
