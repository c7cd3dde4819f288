/*
 * Hands a CTNative from start to the activity it launches through the static pending field,
 * because a view cannot travel inside an Intent. onCreate takes the ad, clears pending, makes the
 * ad its content and sends the open message. onDestroy detaches the ad and sends the closed
 * message. The static shown field lets finishWhenShow reach whichever instance is on screen.
 */
package com.pridefen.ads.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.pridefen.ads.core.CTMsgEnum;
import com.pridefen.ads.core.CTNative;
import com.pridefen.ads.utils.Utils;

/**
 * Shows a CTNative as an interstitial, in an activity of its own. Its request hears when it opens,
 * and that the ad was closed when the activity goes.
 */
public class InterstitialActivity extends Activity {

	private static final String EXTRA_FULLSCREEN = "fullscreen";

	/**
	 * Written by start and consumed by the next onCreate; a second start before that onCreate
	 * replaces the first ad.
	 */
	private static CTNative pending;
	private static InterstitialActivity shown;
	private CTNative ctNative;

	public static void start(CTNative ctNative, boolean fullscreen) {
		pending = ctNative;
		Context context = ctNative.getContext();
		Intent intent = new Intent(context, InterstitialActivity.class).putExtra(EXTRA_FULLSCREEN, fullscreen);
		// Android refuses to start an activity from a non-activity context unless it has
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Closes the interstitial being shown, if any. */
	public static void finishWhenShow() {
		if (shown != null) {
			shown.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is set, so this comes before
		// super.onCreate and setContentView.
		if (getIntent().getBooleanExtra(EXTRA_FULLSCREEN, false)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onCreate(savedInstanceState);
		ctNative = pending;
		pending = null;
		// With nothing pending, for example when the activity is re-created after pending was
		// consumed, it closes at once.
		if (ctNative == null) {
			finish();
			return;
		}
		shown = this;
		// A view can have only one parent, so the ad is detached before it becomes this activity's
		// content.
		Utils.removeFromParent(ctNative);
		setContentView(ctNative);
		ctNative.holder.sendAdMsg(CTMsgEnum.MSG_ID_INTERSTITIAL_AD_ON_OPEN);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears shown only if no newer instance has replaced it.
		if (shown == this) {
			shown = null;
		}
		if (ctNative != null) {
			Utils.removeFromParent(ctNative);
			ctNative.holder.sendAdMsg(CTMsgEnum.MSG_ID_AD_CLICK_CLOSED);
		}
	}
}
