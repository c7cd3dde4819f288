/*
 * Tests the daily reminder sent through AlarmReceiver, the alarm tab in AlarmFragment, the ring
 * flow through AlarmBroadcastReceiver, AlarmService, AlarmAlertActivity and AlarmKlaxon, and the
 * time rule in AlarmObject.getAlarmTime. Helpers read the shadow AlarmManager: reminders filters
 * alarms by target receiver, ring picks the one carrying ACTION_ALARM, and at builds expected
 * times from now. Every test but the last launches the app first, so the database and today's
 * verses exist before an alarm fires. Static state such as TodayReadingManager.mTodayVerses and
 * AlarmHelper's running alarm carries between steps, which therefore run in a fixed order.
 */
package tv.brirodex.bibleesv.alarm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.TimePicker;

import com.andexert.library.RippleView;
import com.github.angads25.toggle.LabeledSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

import tv.brirodex.bibleesv.AppTestSupport;
import tv.brirodex.bibleesv.MainActivity;
import tv.brirodex.bibleesv.R;
import tv.brirodex.bibleesv.manager.AlarmReceiver;
import tv.brirodex.bibleesv.manager.BibleManager;
import tv.brirodex.bibleesv.manager.TodayAlarmManager;
import tv.brirodex.bibleesv.manager.TodayReadingManager;
import tv.brirodex.bibleesv.manager.TodayReadingManager.TodayVerse;
import tv.brirodex.bibleesv.manager.alarm.*;
import tv.brirodex.bibleesv.utility.MaPreference;
import tv.brirodex.bibleesv.view.SplashActivity;
import tv.brirodex.bibleesv.view.alarm.AlarmAlertActivity;
import tv.brirodex.bibleesv.view.alarm.AlarmFragment;

/** The daily reminder, the alarm tab's setup, the alarm ringing, and the alarm time rule. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * Index 0 is Sunday and index 6 is Saturday, so Calendar.DAY_OF_WEEK minus 1 (Sunday is 1)
     * picks a day's view. KEYS is a parallel array of preference keys.
     */
    private static final int[] DAYS = {R.id.sundayTextView, R.id.mondayTextView, R.id.tuesdayTextView,
            R.id.wednesdayTextView, R.id.thursdayTextView, R.id.fridayTextView, R.id.saturdayTextView};
    private static final String[] KEYS = {MaPreference.KEY_B_ALARM_IS_SUNDAY, MaPreference.KEY_B_ALARM_IS_MONDAY,
            MaPreference.KEY_B_ALARM_IS_TUESDAY, MaPreference.KEY_B_ALARM_IS_WEDNESDAY,
            MaPreference.KEY_B_ALARM_IS_THURSDAY, MaPreference.KEY_B_ALARM_IS_FRIDAY, MaPreference.KEY_B_ALARM_IS_SATURDAY};

    /**
     * Robolectric gives each test a fresh application, and with it a fresh set of shadow system
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** Sorted trigger times of the alarms aimed at AlarmReceiver. */
    private List<Long> reminders() {
        List<Long> times = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms()) {
            // An alarm counts when the component of its saved intent is AlarmReceiver, whatever
            // its action.
            if (AlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                times.add(alarm.getTriggerAtMs());
            }
        }
        // Sorting makes the result independent of the order in which the alarms were scheduled.
        Collections.sort(times);
        return times;
    }

    /** The last alarm carrying ACTION_ALARM. */
    private ScheduledAlarm ring() {
        // If several alarms carry ACTION_ALARM, the last one in the list wins. With none, the
        // result is null.
        ScheduledAlarm ring = null;
        for (ScheduledAlarm alarm : alarms()) {
            if (AlarmBroadcastReceiver.ACTION_ALARM.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                ring = alarm;
            }
        }
        return ring;
    }

    /** Now moved by hours and days, to the whole minute. */
    private static Calendar at(int hours, int days) {
        // Hours are added before seconds are cleared, and days after. At 10:15:37, at(-2, 1) gives
        // tomorrow at 08:15:00, with the minutes unchanged.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, hours);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, days);
        return c;
    }

    private static String text(TodayVerse v) {
        // Looks the verse up in the loaded database by book, chapter and verse.
        return BibleManager.getVerse(v.bookName, v.chapterNumber, v.verseNumber).getVerseText();
    }

    @Test
    public void dailyReminderPostsTodaysFirstVerseOpensTodayAndReRegisters() {
        ActivityController<MainActivity> open = AppTestSupport.launch();

        // Ten alarms at 21:00 (the default), the first after now, one a day.
        Calendar day = at(0, 0);
        day.set(Calendar.HOUR_OF_DAY, 21);
        day.set(Calendar.MINUTE, 0);
        // If 21:00 today is not after now, even when equal, the first reminder moves to tomorrow.
        if (!day.after(Calendar.getInstance())) day.add(Calendar.DATE, 1);
        List<Long> expected = new ArrayList<>();
        // The day moves on only after each time is stored, giving ten times exactly one day apart.
        for (int i = 0; i < 10; i++, day.add(Calendar.DATE, 1)) expected.add(day.getTimeInMillis());
        assertEquals(expected, reminders());

        // The intent of the first scheduled alarm is kept so it can be fired by hand after
        // unregistering.
        Intent fired = shadowOf(alarms().get(0).operation).getSavedIntent();
        TodayAlarmManager.unregisterTodayAlarm(app);
        assertEquals(0, reminders().size());
        // Firing the reminder by hand must post the notification and also re-register the
        // reminders, as the later check shows.
        new AlarmReceiver().onReceive(app, fired);

        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(AlarmReceiver.ALARM_CENTER_NOTIFICATION_ID);
        // English long weekday name for today, such as "Monday".
        String weekday = Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH);
        assertEquals("Daily Reading for " + weekday, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        TodayVerse first = TodayReadingManager.mTodayVerses.get(0);
        // Collapsed, the reference; expanded, the reference and the verse each on a line.
        assertEquals(first.bookName + " " + first.chapterNumber + ":" + first.verseNumber,
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(text(first), n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[1].toString());
        assertEquals(expected, reminders());

        // The notification's content intent opens MainActivity on item 1, the TODAY tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());

        // Tapped while the app is open on BIBLE: the new intent turns it to TODAY too.
        assertEquals(2, ((ViewPager) open.get().findViewById(R.id.pager)).getCurrentItem());
        // Pause, new intent and resume mimic the running activity being brought to the front by
        // the tap.
        open.pause().newIntent(shadowOf(n.contentIntent).getSavedIntent()).resume();
        assertEquals(1, ((ViewPager) open.get().findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void alarmTabKeepsTimeWeekdaysAndSwitchAndSchedulesTheNextRing() {
        MainActivity main = AppTestSupport.launch().get();
        View view = AppTestSupport.fragment(main, AlarmFragment.class).getView();

        // The ripple's complete listener is called directly. idle(0) then runs the posted work
        // that shows the time picker.
        AppTestSupport.tapRipple((RippleView) view.findViewById(R.id.timeLayout));
        AppTestSupport.idle(0);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("GridTimePickerDialog")).getDialog();
        TimePicker picker = (TimePicker) dialog.getWindow().getDecorView().findViewWithTag("timePicker");
        picker.setCurrentHour(6);
        picker.setCurrentMinute(30);
        // The positive button saves the picked time. Idling lets the fragment update its views.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(0);
        // The time is shown in 12-hour form, with the am or pm marker in its own view.
        assertEquals("6:30", ((TextView) view.findViewById(R.id.timeTextView)).getText().toString());
        assertEquals("am", ((TextView) view.findViewById(R.id.ampmTextView)).getText().toString());
        assertEquals(6, MaPreference.getPreferences(app, MaPreference.KEY_B_ALARM_TIME_HOUR, 0));
        assertEquals(30, MaPreference.getPreferences(app, MaPreference.KEY_B_ALARM_TIME_MINUTE, 0));

        // Today's weekday off: the next ring is tomorrow at 6:30, whatever the time now.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // DAYS[today - 1] is today's weekday view; clicking it turns that day off.
        view.findViewById(DAYS[today - 1]).performClick();
        assertFalse(MaPreference.getPreferences(app, KEYS[today - 1], true));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 9000 is absent while the alarm switch is off.
        assertNull(shadowOf(nm).getNotification(9000));
        LabeledSwitch onOff = (LabeledSwitch) view.findViewById(R.id.alarmSwitch);
        onOff.performClick();
        assertTrue(MaPreference.getPreferences(app, MaPreference.KEY_B_ALARM_ON, false));
        Calendar tomorrow = at(0, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 6);
        tomorrow.set(Calendar.MINUTE, 30);
        assertEquals(tomorrow.getTimeInMillis(), ring().getTriggerAtMs());
        // The ring is set with AlarmClockInfo, so it is a system alarm clock rather than a plain
        // alarm.
        assertNotNull(ring().getAlarmClockInfo());
        assertEquals(AlarmBroadcastReceiver.class.getName(), shadowOf(ring().operation).getSavedIntent().getComponent().getClassName());
        assertNotNull(shadowOf(nm).getNotification(9000));

        // In a new process (Application.onCreate again) a change still replaces the alarm.
        int count = alarms().size();
        // Running onCreate again stands in for a new process. The unchanged alarm count shows the
        // change replaced the alarm rather than adding one.
        app.onCreate();
        view.findViewById(DAYS[today - 1]).performClick();
        assertEquals(count, alarms().size());

        onOff.performClick();
        assertFalse(MaPreference.getPreferences(app, MaPreference.KEY_B_ALARM_ON, true));
        // Turning the switch off removes notification 9000 again.
        assertNull(shadowOf(nm).getNotification(9000));
    }

    @Test
    public void ringReadsTodayOverTheLockScreenUntilStopAndBootReRegisters() {
        MainActivity main = AppTestSupport.launch().get();
        // A start while the alarm is off is refused and lets the CPU sleep again.
        shadowOf(app).clearStartedServices();
        AlarmService.startAlarm(app, 1);
        Robolectric.buildService(AlarmService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        ((LabeledSwitch) AppTestSupport.fragment(main, AlarmFragment.class).getView().findViewById(R.id.alarmSwitch)).performClick();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume 3 is set so the test can later see it raised to the maximum and restored.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);

        new AlarmBroadcastReceiver().onReceive(app, shadowOf(ring().operation).getSavedIntent());
        PowerManager.WakeLock cpu = ShadowPowerManager.getLatestWakeLock();
        // The broadcast receiver takes a CPU wake lock before it starts the service.
        assertTrue(cpu.isHeld());
        ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertNotNull(AlarmHelper.getRunningAlarm());
        // While ringing, the music stream is at its maximum volume.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Splash -> MainActivity -> the alert screen over the lock screen.
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        Intent next = shadowOf(Robolectric.buildActivity(SplashActivity.class, splash).setup().get()).getNextStartedActivity();
        MainActivity main2 = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // MainActivity starts the alert screen for a result, with REQUEST_ALERT_ACTIVITY as the
        // request code.
        ShadowActivity.IntentForResult forAlert = shadowOf(main2).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_ALERT_ACTIVITY, forAlert.requestCode);
        AlarmAlertActivity alert = Robolectric.buildActivity(AlarmAlertActivity.class, forAlert.intent).setup().get();
        assertTrue(shadowOf(alert.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED));

        // A second later today's verses are read in turn (the shadow engine finishes each at once);
        // broadcast 7 moves the alert screen's verse line to the last.
        AppTestSupport.idle(1000);
        // AlarmKlaxon keeps its TextToSpeech in a static field, read here by reflection.
        TextToSpeech tts = ReflectionHelpers.getStaticField(AlarmKlaxon.class, "mTextToSpeech");
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        List<String> expected = new ArrayList<>();
        for (TodayVerse v : TodayReadingManager.mTodayVerses) expected.add(text(v));
        assertTrue(expected.size() > 1);
        // Only the last expected.size() spoken texts are compared, so anything spoken before the
        // verses does not count.
        assertEquals(expected, spoken.subList(spoken.size() - expected.size(), spoken.size()));
        TodayVerse last = TodayReadingManager.mTodayVerses.get(expected.size() - 1);
        // The alert line uses two spaces after the book name and " : " between chapter and verse.
        assertEquals(last.bookName + "  " + last.chapterNumber + " : " + last.verseNumber,
                ((TextView) alert.findViewById(R.id.currentVerseTextView)).getText().toString());

        // Stop: the broadcast stops the service, the volume comes back, OK reaches MainActivity,
        // whose interstitial is not ready, so nothing shows.
        alert.findViewById(R.id.stopButton).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(AlarmBroadcastReceiver.ACTION_STOP_ALARM, sent.get(sent.size() - 1).getAction());
        AppTestSupport.idle(0);
        // The stop reaches the running service as a new start command, taken from the next started
        // service.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertNull(AlarmHelper.getRunningAlarm());
        assertFalse(cpu.isHeld());
        // Stopping restores the volume of 3 that was set before the ring.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(alert.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(alert).getResultCode());
        shadowOf(main2).clearNextStartedActivities();
        // Delivering RESULT_OK to MainActivity starts nothing, because its interstitial is not
        // ready.
        shadowOf(main2).receiveResult(forAlert.intent, Activity.RESULT_OK, null);
        assertNull(shadowOf(main2).getNextStartedActivity());

        // Boot re-registers the ring.
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(ring().operation);
        assertNull(ring());
        new AlarmBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        // After boot, the ring fires at the time getAlarmTime computes for the saved alarm.
        assertEquals(AlarmHelper.getAlarmObject().getAlarmTime().getTimeInMillis(), ring().getTriggerAtMs());
    }

    /**
     * Builds an alarm at the time's hour and minute with only onlyDay turned on. Calendar's day
     * constants run from 1 to 7, so 0 turns every weekday off.
     */
    private static long alarmTime(Calendar time, int onlyDay) {
        AlarmObject alarm = new AlarmObject();
        alarm.setHour(time.get(Calendar.HOUR_OF_DAY));
        alarm.setMinutes(time.get(Calendar.MINUTE));
        alarm.setSunday(onlyDay == Calendar.SUNDAY);
        alarm.setMonday(onlyDay == Calendar.MONDAY);
        alarm.setTuesday(onlyDay == Calendar.TUESDAY);
        alarm.setWednesday(onlyDay == Calendar.WEDNESDAY);
        alarm.setThursday(onlyDay == Calendar.THURSDAY);
        alarm.setFriday(onlyDay == Calendar.FRIDAY);
        alarm.setSaturday(onlyDay == Calendar.SATURDAY);
        return alarm.getAlarmTime().getTimeInMillis();
    }

    @Test
    public void alarmTimeIsTheNextMomentAtTheTimeOnAnEnabledWeekday() {
        // No weekday on: the next moment at hour:minutes; a time already past moves on a day.
        assertEquals(at(2, 0).getTimeInMillis(), alarmTime(at(2, 0), 0));
        // Two hours ago is already past, so the result is the same time tomorrow.
        assertEquals(at(-2, 1).getTimeInMillis(), alarmTime(at(-2, 0), 0));
        // Only the weekday three days on: that day; only the weekday of a time already past: a week on.
        assertEquals(at(2, 3).getTimeInMillis(), alarmTime(at(2, 0), at(2, 3).get(Calendar.DAY_OF_WEEK)));
        // Today's weekday at a time already past gives the same time seven days later.
        assertEquals(at(-2, 7).getTimeInMillis(), alarmTime(at(-2, 0), at(-2, 0).get(Calendar.DAY_OF_WEEK)));
    }
}
