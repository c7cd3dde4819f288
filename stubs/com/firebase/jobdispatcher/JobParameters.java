// Stand-in for Firebase JobDispatcher's JobParameters: what a started JobService is told about
// its job.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class JobParameters {
    private final Bundle mExtras;

    JobParameters(Bundle extras) {
        mExtras = extras;
    }

    public Bundle getExtras() {
        return mExtras;
    }
}
