package com.pridefen.ads.utils;

import android.content.Context;

/**
 * The application context, handed in by the library's caller before it starts a request.
 */
public final class ContextHolder {

	private static Context appContext;

	public static void setGlobalAppContext(Context context) {
		appContext = context.getApplicationContext();
	}

	public static Context getGlobalAppContext() {
		return appContext;
	}
}
