package com.pridefen.ads.utils.gp;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.pridefen.ads.utils.ContextHolder;
import com.pridefen.ads.utils.YeLog;

/**
 * The advertising id from Play services. Play services must not be asked on the main thread, so the
 * first call starts the look-up and later calls get its answer.
 */
public final class GaidHelper {

	private static volatile String gaid;
	private static boolean started;

	/** The advertising id, or "" where the device has none (or until it is known). */
	public static String getGaid() {
		if (gaid == null) {
			start();
		}
		return gaid == null ? "" : gaid;
	}

	private static synchronized void start() {
		final Context context = ContextHolder.getGlobalAppContext();
		if (started || context == null) {
			return;
		}
		started = true;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String id = null;
				try {
					id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
				} catch (Throwable e) {
					YeLog.d("GaidHelper::no advertising id::" + e);
				}
				gaid = id == null ? "" : id;
			}
		});
		thread.setDaemon(true);
		thread.start();
	}
}
