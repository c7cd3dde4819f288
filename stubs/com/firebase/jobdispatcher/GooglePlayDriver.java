// Stand-in for Firebase JobDispatcher's GooglePlayDriver (its scheduler in Play services, which
// is not here): a job becomes an AlarmManager alarm at the start of its trigger's window that
// starts the job's service with the job's tag and extras. One alarm per tag; the tag's service
// is remembered in preferences so that cancel(tag) finds the alarm again.
package com.firebase.jobdispatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

public class GooglePlayDriver {
    static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";
    static final String EXTRA_TAG = "tag";
    static final String EXTRA_EXTRAS = "extras";

    private final Context mContext;

    public GooglePlayDriver(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    void schedule(Job job) {
        cancel(job.tag);
        services().edit().putString(job.tag, job.service.getName()).apply();

        Intent intent = intent(job.tag, new ComponentName(mContext, job.service));
        intent.putExtra(EXTRA_TAG, job.tag);
        if (job.extras != null) {
            intent.putExtra(EXTRA_EXTRAS, job.extras);
        }
        PendingIntent operation = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long start = System.currentTimeMillis() + job.trigger.windowStart * 1000L;
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            long length = Math.max(0, job.trigger.windowEnd - job.trigger.windowStart) * 1000L;
            alarmManager.setWindow(AlarmManager.RTC_WAKEUP, start, length, operation);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, start, operation);
        }
    }

    void cancel(String tag) {
        String service = services().getString(tag, null);
        if (service == null) {
            return;
        }
        services().edit().remove(tag).apply();
        PendingIntent operation = PendingIntent.getService(mContext, 0,
                intent(tag, new ComponentName(mContext.getPackageName(), service)), PendingIntent.FLAG_NO_CREATE);
        if (operation != null) {
            ((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).cancel(operation);
            operation.cancel();
        }
    }

    private SharedPreferences services() {
        return mContext.getSharedPreferences("firebase_jobdispatcher_jobs", Context.MODE_PRIVATE);
    }

    /** The job's alarm intent; its data names the tag, so each tag has its own alarm. */
    private static Intent intent(String tag, ComponentName service) {
        return new Intent(ACTION_EXECUTE, Uri.fromParts("job", tag, null)).setComponent(service);
    }
}
