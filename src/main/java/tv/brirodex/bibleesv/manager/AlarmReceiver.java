package tv.brirodex.bibleesv.manager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;
import java.util.Locale;

import tv.brirodex.bibleesv.BibleDefine;
import tv.brirodex.bibleesv.MainActivity;
import tv.brirodex.bibleesv.R;
import tv.brirodex.bibleesv.data.Verse;

/**
 * 알람을 받았을 때 푸쉬를 띄워준다.
 */
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Every alarm posts under this one id, so each new reading replaces the previous notification
     * instead of adding another.
     */
    public static int ALARM_CENTER_NOTIFICATION_ID = 101;

    // 각각의 알람을 구분하기 위한 값들이다.
    private int mAlarmType = -1;
    private String mAlarmId = "";

    // 푸쉬를 띄워주기 위한 매니저이다.
    private NotificationManager mNotificationManager = null;

    /**
     * Shows the notification first and then registers the next alarm, so one delivered alarm
     * schedules the following one.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // 푸쉬를 띄우기 위한 서비스를 이용한다.
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 알람의 타입과 아이디를 알아낸다.
        mAlarmType = intent.getExtras().getInt(BibleDefine.EXTRA_ALARM_TYPE);
        // The intent must carry extras, because getExtras() is dereferenced directly here.
        mAlarmId = intent.getExtras().getString(BibleDefine.EXTRA_ALARM_ID);

        // 푸쉬를 보여주고
        showPush(context);

        // 알람을 다시 등록해준다.
        TodayAlarmManager.registerTodayAlarm(context);
    }

    /********************************************************************************
     * Push 관련 함수
     ********************************************************************************/
    protected void showPush(Context context) {
        // The day name is always English, whatever the device locale, for example "Daily Reading
        // for Monday".
        String title = "Daily Reading for " + Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH);
        String description = "";
        // This fallback is shown when there is no reading for today or its first verse is not in
        // the database.
        String firstVerse = "John 3:16\nFor God so loved the world that he gave his one and only Son, that whoever believes in him shall not perish but have eternal life.";

        // 오늘 읽을 성경이 없으면 로딩해 준다.
        if (TodayReadingManager.mTodayVerses.size() == 0) {
            // Loads only when the list is empty. The size is checked again below because loading
            // can still leave it empty.
            TodayReadingManager.getTodayReading();
        }

        // 읽을 성경이 있다면
        if (TodayReadingManager.mTodayVerses.size() != 0) {
            // Only the first verse of today's reading goes into the notification.
            TodayReadingManager.TodayVerse verse = TodayReadingManager.mTodayVerses.get(0);
            Verse vs = BibleManager.getVerse(verse.bookName, verse.chapterNumber, verse.verseNumber);
            if (vs != null) {
                // Produces "Book chapter:verse" on the first line and the verse text after a real
                // newline character.
                firstVerse = verse.bookName + " " + verse.chapterNumber + ":" + verse.verseNumber + "\n" + vs.getVerseText();
            }
        }

        description = firstVerse;

        if (description == null || description.length() == 0) {
            description = "John 3:16\nFor God so loved the world that he gave his one and only Son, that whoever believes in him shall not perish but have eternal life.";
        }
        showNotification(context, title, description, true);
    }

    /**
     * Notification을 보여주는 함수이다.
     *
     * @param pContext context
     * @param pTitle   푸쉬 제목
     * @param pMsg     푸쉬 메시지
     * @param pQuiet   소리 없음 여부
     */
    @SuppressWarnings("deprecation")
    private void showNotification(Context pContext, String pTitle, String pMsg, boolean pQuiet) {

        // 줄바꿈 처리 필요(\\n)
        String[] tempMsgs = null;

        if (pMsg != null) {
            // Each line of the message, split at its newline characters, is one inbox line.
            tempMsgs = pMsg.split("\n");
        } else {
            // A null message becomes a single empty line, so tempMsgs[0] exists for the collapsed
            // text.
            tempMsgs = new String[1];
            tempMsgs[0] = "";
        }

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        // Moves events into the expanded layout
        inboxStyle.setBigContentTitle(pTitle);
        for (int i = 0; i < tempMsgs.length; i++) {
            inboxStyle.addLine(tempMsgs[i]);
        }


        // The collapsed view shows only the first line. Auto-cancel removes the notification once
        // it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(pContext)
                .setContentTitle(pTitle).setContentText(tempMsgs[0]).setStyle(inboxStyle).setAutoCancel(true);

        // showPush always passes true, so its notifications get sound or vibration only from the
        // ringer-mode check in sendNotification.
        if (!pQuiet) {
            builder = builder.setDefaults(NotificationCompat.DEFAULT_SOUND).setVibrate(new long[]{100, 200, 100, 200, 100, 200});
        }
        builder.setSmallIcon(R.mipmap.ic_launcher);
        // The application context is used because it does not depend on this receiver's short
        // lifetime.
        sendNotification(pContext.getApplicationContext(), ALARM_CENTER_NOTIFICATION_ID, builder);
    }

    /**
     * Notification을 보내주는 함수이다.
     *
     * @param pContext context
     * @param nid      Notification 아이디
     * @param pBuilder Notification의 정보를 담은 데이터
     */
    private void sendNotification(Context pContext, int nid, NotificationCompat.Builder pBuilder) {
        // 푸쉬를 선택했을 때 이동할 intent를 설정한다.
        Intent intent = new Intent(pContext, MainActivity.class);
        intent.putExtra("notification", 2);
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity instead of stacking a new one.
        // NEW_TASK is needed because the start does not come from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_UPDATE_CURRENT with the fixed request code 1 replaces the extras of any earlier
        // pending intent with this one.
        pBuilder.setContentIntent(PendingIntent.getActivity(pContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        // 현재 무음을 지정해뒀는지 체크하여 무음에 따라 푸쉬 모드를 지정해준다
        AudioManager am = (AudioManager) pContext.getSystemService(Context.AUDIO_SERVICE);

        // Normal mode uses the default notification sound and vibrate mode uses vibration. Silent
        // mode adds neither.
        if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            // 일반 모드
            pBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            pBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        } else if (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            // 진동 모드
            pBuilder.setVibrate(new long[]{1000});
            pBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        }

        // 푸쉬를 보내준다.
        if (mNotificationManager != null) {
            // The manager is set only in onReceive, so a notification built without that call is
            // never posted.
            mNotificationManager.notify(nid, pBuilder.build());
        }
    }
}
