package com.pridefen.ads.core;

/**
 * Messages a request's RequestHandler handles.
 */
public enum CTMsgEnum {
	MSG_ID_AD_DATA_SUCCESSFUL, MSG_ID_AD_DATA_FAIL, MSG_ID_AD_NETWORK_ERR, MSG_ID_RENDER_SUCCESSFUL,
	MSG_ID_INTERSTITIAL_AD_ON_OPEN, MSG_ID_AD_CLICK_CLOSED
}
