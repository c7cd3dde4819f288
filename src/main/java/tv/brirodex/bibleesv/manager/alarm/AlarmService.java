/*
 * Runs the alarm lifecycle in a service. Static helpers send explicit intents carrying a start,
 * stop or register action, and onStartCommand dispatches on that action. A start is refused when
 * no AlarmObject exists, one is already running or the alarm is disabled. Otherwise the service
 * marks the alarm running, holds a CPU wake lock, starts speech and goes foreground, then opens
 * the app and schedules the alarm again. A stop clears the running flag, releases the wake lock
 * and stops speech and the foreground state; creating or destroying the service also re-registers
 * the alarm.
 */
package tv.brirodex.bibleesv.manager.alarm;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import tv.brirodex.bibleesv.R;
import tv.brirodex.bibleesv.utility.MaLog;
import tv.brirodex.bibleesv.view.SplashActivity;

public class AlarmService extends Service {

    public static final String REGISTER_ALARM_ACTION = "tv.brirodex.bibleesv.REGISTER_ALARM";
    public static final String START_ALARM_ACTION = "tv.brirodex.bibleesv.START_ALARM";
    public static final String STOP_ALARM_ACTION = "tv.brirodex.bibleesv.STOP_ALARM";

    public static final String ALARM_ALERT_ACTION = "tv.brirodex.bibleesv.ALARM_ALERT";
    public static final String ALARM_DONE_ACTION = "tv.brirodex.bibleesv.ALARM_DONE";
    public static final String ALARM_LIST_UPDATE_ACTION = "tv.brirodex.bibleesv.ALARM_LIST_UPDATE_ACTION";

    public static void startAlarm(Context context, long alarmId) {
        final Intent intent = new Intent(context, AlarmService.class);
        intent.putExtra(AlarmHelper.EXTRA_ALARM_ID, alarmId);
        intent.setAction(START_ALARM_ACTION);
        // Taken before startService so the CPU stays awake until the service handles the start;
        // released in stopCurrentAlarm, or at once when the service refuses the start.
        AlarmAlertWakeLock.acquireCpuWakeLock(context);
        context.startService(intent);
    }

    /**
     * No wake lock is taken for a stop.
     */
    public static void stopAlarm(Context context, long alarmId) {
        final Intent intent = new Intent(context, AlarmService.class);
        intent.putExtra(AlarmHelper.EXTRA_ALARM_ID, alarmId);
        intent.setAction(STOP_ALARM_ACTION);
        context.startService(intent);
    }

    public static void registerAlarm(Context context) {
        final Intent intent = new Intent(context, AlarmService.class);
        intent.setAction(REGISTER_ALARM_ACTION);
        context.startService(intent);
    }

    /**
     * Setting running first makes getRunningAlarm refuse any further start until stopCurrentAlarm
     * clears it.
     */
    private void startAlarm(AlarmObject alarmObject) {
        MaLog.d(MaLog.TAG, "AlarmService.start with instance: " + alarmObject.getId());
        AlarmHelper.getAlarmObject().setRunning(true);
        AlarmAlertWakeLock.acquireCpuWakeLock(this);
        AlarmKlaxon.start(this);
    }

    private void stopCurrentAlarm() {
        // getAlarmObject is null until AlarmHelper.init has run.
        if (AlarmHelper.getAlarmObject() != null) {
            AlarmHelper.getAlarmObject().setRunning(false);
        }
        AlarmAlertWakeLock.releaseCpuLock();
        AlarmKlaxon.stop(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Re-registers whenever the service is created; this needs AlarmHelper.init to have run in
        // this process, since registerAlarm uses its static context.
        AlarmHelper.registerAlarm();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MaLog.v(MaLog.TAG, "AlarmService.onStartCommand() with intent: " + intent);

        // A sticky restart can deliver a null intent; nothing is done then.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return START_STICKY;
        }

        long alarmId = intent.getLongExtra(AlarmHelper.EXTRA_ALARM_ID, -1L);

        final AlarmObject alarmObject = AlarmHelper.getAlarmObject();
        if (intent.getAction().contains(START_ALARM_ACTION)) {
            // In the first and third refusals the wake lock from the static startAlarm is
            // released; when an alarm is already running, that alarm keeps its lock.
            if (alarmObject == null) {
                MaLog.e(MaLog.TAG, "AlarmService.Alarm intentObject == null");
                AlarmAlertWakeLock.releaseCpuLock();
                return START_STICKY;
            } else if (AlarmHelper.getRunningAlarm() != null) {
                MaLog.e(MaLog.TAG, "AlarmService.Alarm already started for instance: "
                        + alarmId);
                return START_STICKY;
            } else if (!alarmObject.isEnabled()) {
                MaLog.e(MaLog.TAG, "AlarmService.Alarm already stopped: " + alarmId);
                AlarmAlertWakeLock.releaseCpuLock();
                return START_STICKY;
            }

            startAlarm(alarmObject);

            // startId serves as the notification id; the foreground state keeps the service alive
            // while verses are spoken.
            startForeground(startId, foregroundNotification());

            AlarmHelper.startAlertActivity();

            // 알람 재설정
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ALARM_LIST_UPDATE_ACTION));
            // Re-registering also refreshes the next-alarm notification.
            AlarmHelper.registerAlarm();

        } else if (intent.getAction().contains(STOP_ALARM_ACTION)) {
            // Resets the running flag first so a new start is accepted afterwards.
            stopCurrentAlarm();
            stopForeground(true);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ALARM_LIST_UPDATE_ACTION));
        } else if (intent.getAction().contains(REGISTER_ALARM_ACTION)) {
            // 등록만 하면 끝. 리턴
            AlarmHelper.registerAlarm(); // 다음 알람등록
            return START_STICKY;
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        MaLog.v(MaLog.TAG, "AlarmService.onDestroy() called");

        // Destruction stops any speech, restores the volume and releases the lock, then schedules
        // the alarm again.
        stopCurrentAlarm();
        AlarmHelper.registerAlarm();
        super.onDestroy();
    }

    /**
     * 알람 실행시에 Foreground 에서 알람이 실행되고 있음을 알리는 노티피케이션 표시
     */
    private Notification foregroundNotification() {
        final Intent launchAlarm = new Intent(this, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 and no flags, so an existing matching PendingIntent is reused unchanged.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, launchAlarm, 0);

        return new NotificationCompat.Builder(this)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.mipmap.ic_launcher).setTicker(getString(R.string.notification_alarm_title)).setContentTitle(getString(R.string.notification_alarm_title))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.notification_alarm_content)))
                .setContentText(getString(R.string.notification_alarm_content))
                .setPriority(Notification.PRIORITY_MAX).setContentIntent(resultPendingIntent).build();
    }

}
