// Stand-in for Crashlytics' Crashlytics kit (a crash-report service, not rebuilt here): it only
// hands its core, which writes reported exceptions to the log.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {
    private static final Crashlytics sInstance = new Crashlytics();

    public final CrashlyticsCore core = new CrashlyticsCore();

    public static Crashlytics getInstance() {
        return sInstance;
    }
}
