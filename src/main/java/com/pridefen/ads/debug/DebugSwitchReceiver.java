/*
 * Lets a holder of the host app's debug permission switch SDK logging and test flags, and override
 * the ad source, at runtime through a broadcast. register installs one receiver per process,
 * filtered on a single action. onReceive applies at most one extra per broadcast and writes the
 * shared static fields in Flags and CTService.adSourceType.
 */
package com.pridefen.ads.debug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pridefen.ads.config.Flags;
import com.pridefen.ads.core.CTService;
import com.pridefen.ads.utils.YeLog;

public final class DebugSwitchReceiver {
	
	private static String DEBUG_ACTION = "com.pridefen.ads.Debug";
	private static String LOG_EXTRA = "LOG";
	private static String SDCARD_LOG_EXTRA = "SDCARD_LOG";
	private static String PRI_EXTRA = "PRI";
	private static String TEST_EXTRA = "TEST";
	// Suffix of the host app's signature-level permission that a sender of DEBUG_ACTION must hold.
	private static String DEBUG_PERMISSION = ".permission.ADS_DEBUG";
	
	/**
	 * Set before registering, so a repeat call returns early and the receiver is never registered
	 * twice; nothing here resets it.
	 */
	private static boolean registered;

	
	public static void register(Context context) {
		if (registered) {
			return;
		}
		registered = true;
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(DEBUG_ACTION);
		// The required permission is the package name plus the suffix, e.g. com.example.app needs
		// com.example.app.permission.ADS_DEBUG; a null handler delivers onReceive on the main
		// thread.
		context.registerReceiver(receiver, filter, context.getPackageName() + DEBUG_PERMISSION, null);
	}
	
	private static BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the first extra found, in the order LOG, SDCARD_LOG, TEST, PRI, is applied, so
			// a broadcast carrying both LOG and TEST changes only the log flags.
			if (intent.hasExtra(LOG_EXTRA)) {
				boolean enabled = intent.getBooleanExtra(LOG_EXTRA, false);
				YeLog.dp("DebugSwitchReceiver::LogSwitch %s", "--"+enabled);
				Flags.logEnabled = enabled;
				Flags.logFileEnabled = enabled;
			} else if (intent.hasExtra(SDCARD_LOG_EXTRA)) {
				boolean enabled = intent.getBooleanExtra(SDCARD_LOG_EXTRA, false);
				YeLog.dp("DebugSwitchReceiver::SdcardLogSwitch %s", "--"+enabled);
				Flags.sdcardLogEnabled = enabled;
			} else if (intent.hasExtra(TEST_EXTRA)) {
				boolean enabled = intent.getBooleanExtra(TEST_EXTRA, false);
				YeLog.dp("DebugSwitchReceiver::TestSwitch %s", "--"+enabled);
				Flags.testEnabled = enabled;
			} else if (intent.hasExtra(PRI_EXTRA)) {
				String pri = intent.getStringExtra(PRI_EXTRA);
				YeLog.dp("DebugSwitchReceiver::AdsPriority %s", "--"+pri);
				// A PRI extra that is absent as a string reads as null and falls back to default,
				// which clears the override.
				if (pri == null) {
					pri = "default";
				}
				// A value matching no case leaves adSourceType unchanged.
				switch (pri) {
				case "default":
					CTService.adSourceType = null;
					break;
				case "ct":
					CTService.adSourceType = "ct";
					break;
				case "fb":
					CTService.adSourceType = "fb";
					break;
				case "ad_c":
					CTService.adSourceType = "ad_c";
					break;
				case "ad_d":
					CTService.adSourceType = "ad_d";
					break;
				}
			}
		}
		
	};

}
