package com.pridefen.ads.loader;

/**
 * Remembers the last recorded Facebook error code (1001 or 1002) and when it was recorded.
 *
 */
public final class AdSourceState {
	
	public static int errorCode;
	public static long lastRequestTime;
	
	public synchronized static void recordErrorCode(int errorCode) {
		if (errorCode == 1001 || errorCode == 1002) {
			AdSourceState.errorCode = errorCode;
			lastRequestTime = System.currentTimeMillis();
		}
	}
	
	// expires 40 minutes after recording; other codes always count as expired
	public synchronized static boolean isExpired() {
		if (errorCode == 1001 || errorCode == 1002) {
			return System.currentTimeMillis() - lastRequestTime >= 40 * 60 * 1000;
		}
		return true;
	}
	
	public synchronized static int getErrorCode() {
		return errorCode;
	}
}
