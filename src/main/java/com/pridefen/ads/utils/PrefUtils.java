/*
 * Thin wrappers over private SharedPreferences files chosen by name. PREFIX is not added here, so
 * callers must include it in name themselves. Writes use apply, so they are saved in the
 * background, but a contains call right after already sees the new key in memory.
 */
package com.pridefen.ads.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values in named preferences files; the library's file names start with PREFIX.
 */
public final class PrefUtils {

	public static final String PREFIX = "pridefen_";

	public static void putString(Context context, String name, String key, String value) {
		prefs(context, name).edit().putString(key, value).apply();
	}

	public static void putLong(Context context, String name, String key, long value) {
		prefs(context, name).edit().putLong(key, value).apply();
	}

	public static boolean contains(Context context, String name, String key) {
		return prefs(context, name).contains(key);
	}

	private static SharedPreferences prefs(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
