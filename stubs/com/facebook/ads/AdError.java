// Stand-in for Facebook Audience Network (old API, com.facebook.ads): an ad service that is not rebuilt here.
// No ad is ever loaded, so nothing reaches a network.
package com.facebook.ads;

public class AdError {

	private final int errorCode;
	private final String errorMessage;

	public AdError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
