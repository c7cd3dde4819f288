package com.pridefen.ads.core;

import java.util.List;

/**
 * Implemented by a caller that asks for several ads in one request.
 */
public interface MultiAdsEventListener extends CTAdEventListener {

	void onMultiNativeAdsSuccessful(List<CTAdvanceNative> ads);
}
