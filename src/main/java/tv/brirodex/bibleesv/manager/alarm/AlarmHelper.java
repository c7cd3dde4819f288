/*
 * Holds the app's single configurable alarm in static fields and schedules it. init must run
 * first, because the other methods use mContext and mAlarmManager without a null check.
 * registerAlarm schedules a broadcast to AlarmBroadcastReceiver at the AlarmObject's alarm time.
 * When Google Play services is available it also schedules a one-off job at that time, and it
 * shows or clears the next-alarm notification. stopAlarm reaches AlarmService through the
 * receiver, and getRunningAlarm exposes the running flag that AlarmService uses to refuse a second
 * start.
 */
package tv.brirodex.bibleesv.manager.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import tv.brirodex.bibleesv.utility.MaLog;
import tv.brirodex.bibleesv.utility.MaPreference;
import tv.brirodex.bibleesv.view.SplashActivity;

public class AlarmHelper {
    public static final String EXTRA_ALARM_ID = "ExtraAlarmId";

    /**
     * Shared by AlarmService, AlarmKlaxon callers and the receiver; all three fields stay null
     * until init runs.
     */
    private static AlarmManager mAlarmManager;
    private static Context mContext = null;
    private static AlarmObject mAlarmObject = null;

    /**
     * The context is kept for later scheduling, so it should outlive every call made here.
     */
    public static void init(Context context) {
        mContext = context;
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mAlarmObject = new AlarmObject();
        loadAlarmData(mContext);

    }

    /**
     * Defaults: disabled, 07:00, every weekday on. Writes into the existing mAlarmObject, so it
     * can be called again to refresh from preferences, but only after init.
     */
    public static void loadAlarmData(Context context) {
        boolean enabled = MaPreference.getPreferences(context, MaPreference.KEY_B_ALARM_ON, false);

        int alarmTimeHour = MaPreference.getPreferences(context, MaPreference.KEY_B_ALARM_TIME_HOUR, 7);
        int alarmTimeMinute = MaPreference.getPreferences(context, MaPreference.KEY_B_ALARM_TIME_MINUTE, 0);

        boolean isMonday = MaPreference.getPreferences(context, MaPreference.KEY_B_ALARM_IS_MONDAY, true);
        boolean isTuesday = MaPreference.getPreferences(context, MaPreference.KEY_B_ALARM_IS_TUESDAY, true);
        boolean isWednesday = MaPreference.getPreferences(context, MaPreference.KEY_B_ALARM_IS_WEDNESDAY, true);
        boolean isThursday = MaPreference.getPreferences(context, MaPreference.KEY_B_ALARM_IS_THURSDAY, true);
        boolean isFriday = MaPreference.getPreferences(context, MaPreference.KEY_B_ALARM_IS_FRIDAY, true);
        boolean isSaturday = MaPreference.getPreferences(context, MaPreference.KEY_B_ALARM_IS_SATURDAY, true);
        boolean isSunday = MaPreference.getPreferences(context, MaPreference.KEY_B_ALARM_IS_SUNDAY, true);

        mAlarmObject.setEnabled(enabled);
        mAlarmObject.setHour(alarmTimeHour);
        mAlarmObject.setMinutes(alarmTimeMinute);
        mAlarmObject.setMonday(isMonday);
        mAlarmObject.setTuesday(isTuesday);
        mAlarmObject.setWednesday(isWednesday);
        mAlarmObject.setThursday(isThursday);
        mAlarmObject.setFriday(isFriday);
        mAlarmObject.setSaturday(isSaturday);
        mAlarmObject.setSunday(isSunday);
    }

    public static AlarmObject getAlarmObject() {
        return mAlarmObject;
    }

    public static void startAlertActivity() {
        try {
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context
            // such as the service.
            Intent intent = new Intent(mContext, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1, intent, 0);
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * Alarm Register
     */
    public static void registerAlarm() {
        // Clears any earlier wake-up job before a new time is set.
        cancelAlarmWakeUpTask(mContext);

        final AlarmObject alarmObject = getAlarmObject();

        Intent intent = new Intent(mContext, AlarmBroadcastReceiver.class);
        intent.putExtra(EXTRA_ALARM_ID, alarmObject.getId());
        intent.setAction(AlarmBroadcastReceiver.ACTION_ALARM);

        // With the same request code and intent, FLAG_UPDATE_CURRENT reuses the earlier
        // PendingIntent, so a new time replaces the previous alarm instead of adding one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, alarmObject.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());
        Calendar calendar = alarmObject.getAlarmTime();
        java.util.Date date = calendar.getTime();
        // Same version split as the daily alarms: setAlarmClock on M and later, setExact from
        // KitKat, plain set below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mAlarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), pendingIntent), pendingIntent);
            MaLog.d(MaLog.TAG, "registerAlarm setAlarmClock time: " + sdf.format(date) + " alarmObject.getId() = " + alarmObject.getId());
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                MaLog.d(MaLog.TAG, "registerAlarm setExact time: " + sdf.format(date) + " alarmObject.getId() = " + alarmObject.getId());
            } else {
                mAlarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                MaLog.d(MaLog.TAG, "registerAlarm set time: " + sdf.format(date) + " alarmObject.getId() = " + alarmObject.getId());
            }
        }

        Bundle args = new Bundle();
        args.putLong(EXTRA_ALARM_ID, alarmObject.getId());

        // The job is scheduled for the same moment as the AlarmManager alarm and carries the same
        // id.
        registerAlarmWakeUpTask(mContext, calendar.getTimeInMillis(), args);

        // The alarm is scheduled even when disabled; AlarmService checks isEnabled when it fires
        // and refuses. Only the notification follows the enabled flag.
        if (alarmObject.isEnabled()) {
            AlarmNotification.registerNextAlarmNotification(mContext, alarmObject);
        } else {
            AlarmNotification.clearNextAlarmNotification(mContext);
        }
    }

    /**
     * Running Alarm Stop.
     *
     * @param id
     */
    public static void stopAlarm(long id) {
        try {
            // The stop goes out as a broadcast to AlarmBroadcastReceiver, which then starts
            // AlarmService with its stop action.
            Intent intent = new Intent(mContext, AlarmBroadcastReceiver.class);
            intent.putExtra(EXTRA_ALARM_ID, id);
            intent.setAction(AlarmBroadcastReceiver.ACTION_STOP_ALARM);
            mContext.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Running Alarm Query
     * @return
     */
    public static AlarmObject getRunningAlarm() {
        AlarmObject alarmObject = getAlarmObject();
        // Returns the object only while its running flag is set, else null; AlarmService uses this
        // to reject a start while one is ringing.
        if (alarmObject.isRunning()) {
            return mAlarmObject;
        }
        return null;
    }

    // Schedules a one-off wake-up job at the alarm time when Google Play services is available
    public static void registerAlarmWakeUpTask(Context context, long alarmTimeMillis, Bundle args) {
        // Seconds until the alarm, truncated. Example: 90.5 s ahead gives duration 90 and wakeTime
        // 91, an execution window of 90 to 91 seconds.
        long duration = (alarmTimeMillis - Calendar.getInstance().getTimeInMillis()) / 1000;
        long wakeTime = duration + 1;

        // Shared with cancelAlarmWakeUpTask, so at most one wake-up job per package exists.
        String tag = context.getPackageName() + ":wakeup";

        try {
            int checkPlayServices = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            // Without Play services no job is scheduled and only the AlarmManager alarm remains.
            if (checkPlayServices == ConnectionResult.SUCCESS) {
                FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
                // Cancelling first, together with setReplaceCurrent, keeps a single pending job.
                dispatcher.cancel(tag);

                Job myJob = dispatcher.newJobBuilder()
                        .setTag(tag)
                        .setRecurring(false)
                        .setService(AlarmWakeUpTaskService.class)
                        .setLifetime(1)
                        .setTrigger(Trigger.executionWindow((int) duration, (int) wakeTime))
                        .setReplaceCurrent(true)
                        .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                        .setConstraints()
                        .setExtras(args)
                        .build();
                // mustSchedule throws on failure; the catch below swallows it, leaving only the
                // AlarmManager alarm.
                dispatcher.mustSchedule(myJob);
            }
        } catch (Exception e) {
        }

    }

    public static void cancelAlarmWakeUpTask(Context context) {
        // Same tag as in registerAlarmWakeUpTask, so this cancels that job.
        String tag = context.getPackageName() + ":wakeup";
        try {
            int checkPlayServices = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            if (checkPlayServices == ConnectionResult.SUCCESS) {
                FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
                dispatcher.cancel(tag);
            }
        } catch (Exception e) {
        }
    }


}
