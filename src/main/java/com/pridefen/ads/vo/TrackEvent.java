/*
 * The two ad events that are tracked: click and impression.
 */
package com.pridefen.ads.vo;

public enum TrackEvent {
	CLICK, IMPRESSION
}
