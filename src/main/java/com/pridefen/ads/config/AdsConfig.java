package com.pridefen.ads.config;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Settings of the ad library, set by its caller.
 */
public final class AdsConfig {

	/** Key of the ad server protocol's encoding (StringTransform). */
	public static String secretKey;

	/** Image of CTNative's close button: a plain placeholder, a dark grey square. */
	public static Bitmap closeButtonBitmap = placeholder();

	private static Bitmap placeholder() {
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.DKGRAY);
		return bitmap;
	}
}
