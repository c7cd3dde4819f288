package com.pridefen.ads.config;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Settings of the ad library, set by its caller.
 */
public final class AdsConfig {

	/** Key of the ad server protocol's encoding (StringTransform). */
	public static String secretKey;

	/** Image of CTNative's close button: a placeholder, a white "X" on a dark grey square. */
	public static Bitmap closeButtonBitmap = placeholder();

	private static Bitmap placeholder() {
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.DKGRAY);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(28);
		paint.setTextAlign(Paint.Align.CENTER);
		new Canvas(bitmap).drawText("X", 20, 30, paint);
		return bitmap;
	}
}
