package com.pridefen.ads.loader;

import android.view.View;

/**
 * An SDK loader that takes part in laying out the native ad it served
 * (CTAdvanceNative.addADLayout). Each step defaults to leaving the view as it is.
 */
public interface ExternalAdLoader {

	default View wrapView(View adViewContainer) {
		return adViewContainer;
	}

	default void bindCallToAction(View callToActionView) {
	}

	default void registerView(View view) {
	}

	default View resolveView(View view) {
		return view;
	}
}
