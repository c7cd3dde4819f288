package com.pridefen.ads.view;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * The progress bar a CTNative hides once its request has an answer.
 */
public class AdProgressBar extends ProgressBar {

	public AdProgressBar(Context context) {
		super(context);
	}
}
