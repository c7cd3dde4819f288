/*
 * Schedules a daily reminder broadcast to AlarmReceiver for each of the next ten days, at an hour
 * and minute read from preferences. registerTodayAlarm finds the first future occurrence and
 * registers ten consecutive days, and each day gets its own request code and id suffix.
 * cancelAlarm rebuilds the same PendingIntent for one day so the system can cancel it. resetAlarm
 * runs unregister before register, so a changed time or a disabled switch leaves no stale days
 * behind.
 */
package tv.brirodex.bibleesv.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

import tv.brirodex.bibleesv.BibleDefine;
import tv.brirodex.bibleesv.utility.MaLog;
import tv.brirodex.bibleesv.utility.MaPreference;

public class TodayAlarmManager {
    /**
     * The day index 0 to 9 is appended to this prefix, giving "alarm_today_id0" through
     * "alarm_today_id9".
     */
    public final static String ALARM_TODAY_ID = "alarm_today_id";

    public final static int ALARM_TYPE_TODAY = 0;

    /**
     * Base request code; day i uses this plus i, so codes 1001 through 1010 are taken by the daily
     * alarms.
     */
    public final static int ALARM_TODAY_REQUEST_CODE = 1001;

    /**
     * 알람을 등록한다.
     *
     * @param context
     * @param calendar
     * @param alarmType
     * @param messageId
     * @param requestCode
     */
    public  static void registerAlarm(Context context, Calendar calendar, int alarmType, String messageId, int requestCode) {
        // The extras carry type, id and trigger time so the receiver can tell which scheduled day
        // fired.
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(BibleDefine.EXTRA_ALARM_TYPE, alarmType);
        intent.putExtra(BibleDefine.EXTRA_ALARM_ID, messageId);
        intent.putExtra(BibleDefine.EXTRA_ALARM_TIME_LONG, calendar.getTimeInMillis());
        // FLAG_UPDATE_CURRENT makes a second registration with the same request code replace the
        // extras of the existing PendingIntent, so re-registering a day overwrites it rather than
        // adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // On M and later setAlarmClock fires exactly even in Doze; setExact is used from KitKat
        // because plain set may be batched there; older versions use set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), pendingIntent), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * 알람을 해제한다.
     *
     * @param context
     * @param alarmType
     * @param messageId
     * @param requestCode
     */
    public static void cancelAlarm(Context context, int alarmType, String messageId, int requestCode) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(BibleDefine.EXTRA_ALARM_TYPE, alarmType);
        intent.putExtra(BibleDefine.EXTRA_ALARM_ID, messageId);
        // PendingIntent matching ignores extras, so the cancel only hits the registered alarm when
        // requestCode and target component equal those used in registerAlarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * 알람을 초기화 한다.
     *
     * @param context
     */
    public static void resetAlarm(Context context) {
        // Unregistering first matters because registerTodayAlarm returns early when the switch is
        // off, and would otherwise leave old days scheduled.
        unregisterTodayAlarm(context);
        registerTodayAlarm(context);
    }


    /**
     * 매일의 알람을 등록한다.
     *
     * @param context
     */
    public  static void registerTodayAlarm(Context context) {
        // Defaults to on when the preference was never written.
        boolean alarmOnOff = MaPreference.getPreferences(context, MaPreference.KEY_ALARM_ON, true);
        if (alarmOnOff == false) {
            return;
        }

        try {

            // Default time is 21:00.
            int hour = MaPreference.getPreferences(context, MaPreference.KEY_ALARM_TIME_HOUR, 21);
            int minute = MaPreference.getPreferences(context, MaPreference.KEY_ALARM_TIME_MINUTE, 0);

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            // Seconds and milliseconds are zeroed so the alarm fires at the start of the minute
            // and the comparison with now below is exact.
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // Must equal unregisterDuration, or some registered days would never be cancelled.
            final int registerDuration = 10;

            Calendar now = Calendar.getInstance();
            for (int i = 0; i < registerDuration; i++) {
                if (i == 0) {
                    // A time equal to or before now counts as passed. Example: now 22:00, setting
                    // 21:00, so today 21:00 is past and day 0 becomes tomorrow 21:00; days 1 to 9
                    // follow one day apart.
                    if (calendar.getTimeInMillis() <= now.getTimeInMillis()) calendar.add(Calendar.DAY_OF_MONTH, 1);
                } else {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }

                // The same Calendar is mutated each round; registerAlarm reads its millis at once,
                // so reuse is fine.
                registerAlarm(context, calendar, ALARM_TYPE_TODAY, ALARM_TODAY_ID + i, ALARM_TODAY_REQUEST_CODE + i);
            }

        } catch (Exception e) {
            // An exception ends the loop; days registered before it stay scheduled.
            MaLog.e(MaLog.TAG, "registerTodayAlarm Exception e = " + e.toString());
        }
    }

    /**
     * 매일의 알람을 해제한다.
     *
     * @param context
     */
    public static void unregisterTodayAlarm(Context context) {
        // Cancels the same ten request codes that registerTodayAlarm uses.
        final int unregisterDuration = 10;

        for (int i = 0; i < unregisterDuration; ++i) {
            cancelAlarm(context, ALARM_TYPE_TODAY, ALARM_TODAY_ID + i, ALARM_TODAY_REQUEST_CODE + i);
        }
    }


}
