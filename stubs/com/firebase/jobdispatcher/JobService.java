// Stand-in for Firebase JobDispatcher's JobService: a Service that, started by a job's alarm,
// calls onStartJob with the job's extras and stops once the job reports it is done (false).
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && GooglePlayDriver.ACTION_EXECUTE.equals(intent.getAction())) {
            if (!onStartJob(new JobParameters(intent.getBundleExtra(GooglePlayDriver.EXTRA_EXTRAS)))) {
                stopSelf(startId);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
