/*
 * Small static helpers for views, screen density, empty strings, the device id, building URL
 * queries and reading JSON. Empty strings count as empty, null query names or values are encoded
 * as empty, and missing JSON keys read as "".
 */
package com.pridefen.ads.utils;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public final class Utils {

	public static void removeFromParent(View view) {
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	public static int dpToPx(int dp) {
		// Uses the system display density; e.g. 10 dp at density 2.75 gives 27.5, which rounds to
		// 28.
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/** The device's ANDROID_ID, or "" where it can't be read. */
	public static String getAndroidId(Context context) {
		try {
			String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	/** Appends params as URL-encoded "name=value" pairs, after "?" when isFirstParam, else "&". */
	public static void appendQueryParams(StringBuilder builder, Map<String, String> params, boolean isFirstParam) {
		for (Map.Entry<String, String> param : params.entrySet()) {
			// Every pair after the first uses '&', in the map's iteration order; e.g. {a=1, b=x y}
			// with isFirstParam true gives ?a=1&b=x+y.
			builder.append(isFirstParam ? '?' : '&').append(encode(param.getKey())).append('=').append(encode(param.getValue()));
			isFirstParam = false;
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this is not expected to be reached.
			throw new AssertionError(e);
		}
	}

	/** The value of key as a string, or "" where json has none. */
	public static String getString(JSONObject json, String key) {
		return json.optString(key, "");
	}
}
