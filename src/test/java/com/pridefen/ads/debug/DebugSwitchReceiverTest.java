/*
 * Tests that a com.pridefen.ads.Debug broadcast switches the library's static debug settings. A
 * LOG extra of true turns on both log flags. A PRI extra sets CTService.adSourceType, and the
 * value "default" clears it to null. tearDown puts the statics back so other tests start clean.
 */
package com.pridefen.ads.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.pridefen.ads.config.Flags;
import com.pridefen.ads.core.CTService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DebugSwitchReceiverTest {

	@After
	public void tearDown() {
		// Static flags outlive a test, so they are reset here and not left for the next test.
		Flags.logEnabled = Flags.logFileEnabled = false;
		CTService.adSourceType = null;
	}

	@Test
	public void debugBroadcastSwitchesLoggingAndPriority() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		DebugSwitchReceiver.register(app);
		app.sendBroadcast(new Intent("com.pridefen.ads.Debug").putExtra("LOG", true));
		app.sendBroadcast(new Intent("com.pridefen.ads.Debug").putExtra("PRI", "fb"));
		// The receivers run on the main looper, so it is idled before the flags are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Flags.logEnabled && Flags.logFileEnabled);
		assertEquals("fb", CTService.adSourceType);

		app.sendBroadcast(new Intent("com.pridefen.ads.Debug").putExtra("PRI", "default"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(CTService.adSourceType);

		// another app's broadcast switches nothing
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		// The package must be known to the shadow package manager before createPackageContext
		// succeeds for it.
		shadowOf(app.getPackageManager()).installPackage(other);
		app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("com.pridefen.ads.Debug").putExtra("PRI", "fb"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(CTService.adSourceType);
	}
}
