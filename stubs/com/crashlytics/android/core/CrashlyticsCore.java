// Stand-in for Crashlytics' CrashlyticsCore (a crash-report service, not rebuilt here): a reported
// exception is written to the log instead of being sent.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {
    public void logException(Throwable throwable) {
        Log.e("Crashlytics", "Logged exception", throwable);
    }
}
