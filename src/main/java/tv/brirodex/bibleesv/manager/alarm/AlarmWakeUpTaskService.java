/*
 * Turns a scheduled job into an alarm broadcast by sending AlarmBroadcastReceiver an intent that
 * carries the alarm ID from the job's extras. The job does no lasting work of its own.
 */
package tv.brirodex.bibleesv.manager.alarm;

import android.content.Intent;
import android.os.Bundle;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class AlarmWakeUpTaskService extends JobService {
    @Override
    public boolean onStartJob(JobParameters job) {
        if (job != null) {
            try {
                Bundle bundle = job.getExtras();

                if (bundle != null) {
                    long alarmId = bundle.getLong(AlarmHelper.EXTRA_ALARM_ID, 0);

                    // The extra defaults to 0 when absent, so only a positive ID triggers the
                    // broadcast.
                    if (alarmId > 0) {
                        Intent intent = new Intent(this, AlarmBroadcastReceiver.class);

                        //Pass the alarm ID in the intent
                        intent.putExtra(AlarmHelper.EXTRA_ALARM_ID, alarmId);

                        intent.setAction(AlarmBroadcastReceiver.ACTION_ALARM);

                        sendBroadcast(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // False tells the dispatcher that no work is still running once this returns.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // False asks the dispatcher not to retry the job after it is stopped.
        return false;
    }
}
