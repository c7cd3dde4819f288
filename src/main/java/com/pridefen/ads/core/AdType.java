package com.pridefen.ads.core;

/**
 * Kinds of ad request. NOSENSE answers hold several lists of ads, of which the first valid ad is
 * used.
 */
public enum AdType {
	BANNER, INTERSTITIAL, NATIVE, NOSENSE
}
