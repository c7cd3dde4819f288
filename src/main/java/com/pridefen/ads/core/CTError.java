package com.pridefen.ads.core;

/**
 * Errors a request records (RequestHolder.addError).
 */
public enum CTError {
	ERR_INTERSTITIAL_SHOW_NO_AD, ERR_SLOT_TP_NULL, ERR_NO_ADMOB_SDK
}
