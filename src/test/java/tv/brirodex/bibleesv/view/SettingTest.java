package tv.brirodex.bibleesv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.andexert.library.RippleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tv.brirodex.bibleesv.AppTestSupport;
import tv.brirodex.bibleesv.R;
import tv.brirodex.bibleesv.manager.AlarmReceiver;
import tv.brirodex.bibleesv.utility.MaPreference;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /** The trigger times of the daily reading reminders (alarms for AlarmReceiver). */
    private static List<Calendar> reminders(Context context) {
        List<Calendar> times = new ArrayList<>();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (AlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                Calendar time = Calendar.getInstance();
                time.setTimeInMillis(alarm.triggerAtTime);
                times.add(time);
            }
        }
        return times;
    }

    @Test
    public void switchesTheReminderPicksItsTimeTextSizeScheduleYearAndTtsSettings() {
        Context app = RuntimeEnvironment.getApplication();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
        Switch alarmSwitch = (Switch) setting.findViewById(R.id.alarmSwitch);
        RippleView timeRow = (RippleView) setting.findViewById(R.id.timeRippleView);

        // On by default at 21:00: ten daily alarms.
        assertTrue(alarmSwitch.isChecked());
        assertEquals("PM 9:00", ((TextView) setting.findViewById(R.id.timeTextView)).getText().toString());
        assertEquals(10, reminders(app).size());
        alarmSwitch.performClick();
        assertFalse(MaPreference.getPreferences(app, "alarm_on", true));
        assertEquals(0, reminders(app).size());
        assertEquals(View.GONE, timeRow.getVisibility());
        alarmSwitch.performClick();
        assertEquals(10, reminders(app).size());

        // Time: picker -> OK -> preference, label and the ten alarms at the new time.
        AppTestSupport.tapRipple(timeRow);
        AppTestSupport.idle(100);
        DialogFragment picker = (DialogFragment) setting.getSupportFragmentManager().findFragmentByTag("GridTimePickerDialog");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        TimePicker timePicker = (TimePicker) dialog.getWindow().getDecorView().findViewWithTag("timePicker");
        assertEquals(21, (int) timePicker.getCurrentHour());
        timePicker.setCurrentHour(7);
        timePicker.setCurrentMinute(5);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(100);
        assertEquals(7, MaPreference.getPreferences(app, "alarm_time_hour", 21));
        assertEquals("AM 7:05", ((TextView) setting.findViewById(R.id.timeTextView)).getText().toString());
        List<Calendar> times = reminders(app);
        assertEquals(10, times.size());
        for (Calendar time : times) {
            assertEquals(7, time.get(Calendar.HOUR_OF_DAY));
            assertEquals(5, time.get(Calendar.MINUTE));
        }

        // Text size.
        AppTestSupport.tapRipple((RippleView) setting.findViewById(R.id.textSizeRippleView));
        AppTestSupport.clickDialogRow(ShadowDialog.getLatestDialog(), 7);
        assertEquals(24, MaPreference.getPreferences(app, "fontSize", 18));
        assertEquals("24", ((TextView) setting.findViewById(R.id.textSizeTextView)).getText().toString());

        // Schedule: one row per year from 2018 to this year; a row opens its year's schedule.
        AppTestSupport.tapRipple((RippleView) setting.findViewById(R.id.scheduleRippleView));
        ListView years = AppTestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 2017, years.getAdapter().getCount());
        AppTestSupport.clickDialogRow(ShadowDialog.getLatestDialog(), 1);
        Intent schedule = shadowOf(setting).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), schedule.getComponent().getClassName());
        assertEquals(2019, schedule.getIntExtra("year", 0));

        // TTS settings open where they exist, else a toast says so.
        RippleView tts = (RippleView) setting.findViewById(R.id.ttsRippleView);
        AppTestSupport.tapRipple(tts);
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(setting).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AppTestSupport.tapRipple(tts);
        assertEquals("Cannot open the setting view.", ShadowToast.getTextOfLatestToast());
    }
}
