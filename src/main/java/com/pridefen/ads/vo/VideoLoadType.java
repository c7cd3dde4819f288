package com.pridefen.ads.vo;

/**
 * How an ad's video is loaded: fetched before the ad is reported, or streamed when shown.
 */
public enum VideoLoadType {
	PRELOAD, STREAM
}
