/*
 * Exercises the TODAY tab of MainActivity, SettingActivity, ScheduleActivity and the TodayActivity
 * that a schedule row opens. Speech runs through Robolectric's TextToSpeech shadow: the tests fire
 * its init callback by hand, and its spoken-text list keeps growing across plays, so later checks
 * compare running totals. The app moves on to the next verse from another thread after a pause, so
 * the helpers pair short sleeps with idling the main looper and keep waiting past the expected
 * count to catch any extra speech. Expected chapters come from chapter(i), the same ordering that
 * ReadingPlanTest walks.
 */
package tv.brirodex.bibleesv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.andexert.library.RippleView;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;

import tv.brirodex.bibleesv.AppTestSupport;
import tv.brirodex.bibleesv.MainActivity;
import tv.brirodex.bibleesv.R;
import tv.brirodex.bibleesv.data.Verse;
import tv.brirodex.bibleesv.manager.BibleManager;
import tv.brirodex.bibleesv.manager.TodayReadingManager;
import tv.brirodex.bibleesv.utility.MaPreference;
import tv.brirodex.bibleesv.view.today.TodayActivity;
import tv.brirodex.bibleesv.view.today.TodayFragment;

/** TODAY tab, Settings, Schedule and its day screen. */
@RunWith(RobolectricTestRunner.class)
public class TodayScreensTest {
    /** Chapter i of the sample's 31 in order: Genesis, Psalms and John have three, the others two. */
    public static String chapter(int i) {
        // String.matches needs the whole name to match, so "1 John" gets two chapters while John
        // gets three; for example i = 4 skips Genesis (i becomes 1) and gives "Exodus 2".
        for (String book : "Genesis,Exodus,Ruth,Psalms,Proverbs,Isaiah,Jonah,Matthew,Mark,Luke,John,Romans,1 John,Revelation".split(",")) {
            int count = book.matches("Genesis|Psalms|John") ? 3 : 2;
            if (i < count) return book + " " + (i + 1);
            i -= count;
        }
        // An index of 31 or more runs past every book and gives null.
        return null;
    }

    private static ShadowTextToSpeech tts(Object screen) {
        // The screen's private engine is found by field name, and onInit is called with SUCCESS by
        // hand so the screen sees a working engine.
        ShadowTextToSpeech tts = shadowOf(ReflectionHelpers.<TextToSpeech>getField(screen, "mTextToSpeech"));
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    /** The engine reports each verse done; the app goes on a second later, from another thread. */
    private static List<String> spokenAfter(ShadowTextToSpeech tts, int count) throws InterruptedException {
        // Each round sleeps briefly, then runs main-looper tasks up to 500 ms ahead so the delayed
        // next verse can be posted and spoken; once count utterances exist, ten more rounds run so
        // any unwanted extra speech shows up. After 300 rounds it gives up, so waiting for a count
        // that never comes simply runs out the rounds.
        for (int i = 0, after = 0; i < 300 && after < 10; i++) {
            after += tts.getSpokenTextList().size() < count ? 0 : 1;
            Thread.sleep(10);
            AppTestSupport.idle(500);
        }
        return tts.getSpokenTextList();
    }

    private static int icon(View button) {
        // Reads the drawable resource the background was created from, which is how the play and
        // stop states are told apart.
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    /** A speech error reaches the screen on the engine's own thread; the button turns back to play on the main one. */
    private static void speechError(ShadowTextToSpeech tts, View play) throws Exception {
        play.performClick();
        // onError runs on a separate thread and get() waits for it, so the next assert runs before
        // any main-thread work: the button still shows stop until the looper is idled.
        Executors.newSingleThreadExecutor().submit(() -> tts.getUtteranceProgressListener().onError("", TextToSpeech.ERROR)).get();
        assertEquals(R.drawable.icon_stop, icon(play));
        AppTestSupport.idle(0);
        assertEquals(R.drawable.icon_play, icon(play));
    }

    private static List<String> texts(List<Verse> verses, int from) {
        List<String> texts = new ArrayList<>();
        // Verse texts from index from to the end, in list order, in the same form the speech
        // shadow records them.
        for (Verse verse : verses.subList(from, verses.size())) texts.add(verse.getVerseText());
        return texts;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void tap(View root, int id) {
        AppTestSupport.tapRipple((RippleView) root.findViewById(id));
    }

    @Test
    public void todayTabShowsTodaysChapterReadsItAloudAndFollowsTheScroll() throws Exception {
        ActivityController<MainActivity> app = AppTestSupport.launch();
        MainActivity main = app.get();
        TodayFragment fragment = AppTestSupport.fragment(main, TodayFragment.class);
        View root = fragment.getView(), play = root.findViewById(R.id.playButton);
        SuperRecyclerView box = (SuperRecyclerView) root.findViewById(R.id.todayRecyclerView);
        RecyclerView list = box.getRecyclerView();
        Calendar now = Calendar.getInstance(); // today's chapter: dayOfYear * 31 / days
        // The split happens only at the space before the trailing number, so "1 John 2" gives "1
        // John" and "2"; on January 1 the formula gives index 0, which is Genesis 1.
        String[] today = chapter((now.get(Calendar.DAY_OF_YEAR) - 1) * 31 / now.getActualMaximum(Calendar.DAY_OF_YEAR)).split(" (?=\\d+$)");
        String line = today[0] + "  " + today[1] + " : ";
        List<Verse> verses = BibleManager.getVerseList(today[0], today[1]);
        assertEquals(verses.size(), list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        // Each row shows the verse number, a space, and then the text.
        assertEquals("1 " + verses.get(0).getVerseText(), text(first, R.id.verseTextView));

        // A tap picks the verse; play reads from it to the end of the list; stop.
        list.getChildAt(1).performClick();
        assertEquals(line + "2", text(root, R.id.currentVerseTextView));
        ShadowTextToSpeech tts = tts(fragment);
        play.performClick();
        // Reading starts at the tapped verse, index 1, and runs to the last one; the verse line
        // then shows the last verse number.
        assertEquals(texts(verses, 1), spokenAfter(tts, verses.size() - 1));
        assertEquals(line + verses.size(), text(root, R.id.currentVerseTextView));
        assertTrue(tts.isStopped());
        // Play on verse 1, then stop in the pause before the next: nothing more is read.
        list.getChildAt(0).performClick();
        play.performClick();
        AppTestSupport.idle(0);
        // The first idle lets verse 1 be spoken, and the sleep plus the second idle reach the
        // pause before the next verse, which is where the stop click lands.
        Thread.sleep(50);
        AppTestSupport.idle(100);
        play.performClick();
        assertTrue(tts.isStopped());
        // Waiting for one utterance more than expected never succeeds, so the full wait runs; the
        // total is verses.size() because verses.size() - 1 came from the first read and one more
        // from this one.
        assertEquals(verses.size(), spokenAfter(tts, verses.size() + 1).size());
        assertEquals(line + "1", text(root, R.id.currentVerseTextView));

        // The verse line follows the scroll.
        box.setLayoutParams(new LinearLayout.LayoutParams(-1, first.getHeight() + 2));
        AppTestSupport.idle(100);
        list.scrollBy(0, first.getHeight());
        assertEquals(line + "2", text(root, R.id.currentVerseTextView));

        root.findViewById(R.id.settingButton).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        speechError(tts, play);
        // With no Bible loaded, play finds nothing to read and stays play; closing ends the engine.
        BibleManager.clearBible();
        // Clearing both the Bible and the manager's cached today verses, then refreshing the
        // adapter, empties the list so play has nothing to read.
        TodayReadingManager.mTodayVerses.clear();
        list.getAdapter().notifyDataSetChanged();
        play.performClick();
        assertEquals(R.drawable.icon_play, icon(play));
        // Destroying the activity through its controller is what shuts the engine down.
        app.destroy();
        assertTrue(tts.isShutdown());
    }

    @Test
    public void settingsSwitchAndTimeTheRemindersSetTextSizeOpenAYearAndTts() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View s = setting.getWindow().getDecorView();
        // Alarms the screen schedules are read back from the AlarmManager shadow.
        ShadowAlarmManager alarms = shadowOf(setting.getSystemService(AlarmManager.class));
        Calendar now = Calendar.getInstance();

        // On by default at 21:00 with ten alarms; off cancels them.
        assertEquals("PM 9:00", text(s, R.id.timeTextView));
        assertEquals(10, alarms.getScheduledAlarms().size());
        s.findViewById(R.id.alarmSwitch).performClick();
        assertEquals(false, MaPreference.getPreferences(setting, "alarm_on", true));
        assertEquals(0, alarms.getScheduledAlarms().size());
        // The switch flips the alarm_on preference each time, and this second click turns it back
        // on so the later time change has alarms to reschedule.
        s.findViewById(R.id.alarmSwitch).performClick();

        // Picker -> OK -> label and the ten alarms at the new time.
        tap(s, R.id.timeRippleView);
        AppTestSupport.idle(100);
        // The picker dialog is found through its fragment tag, and the TimePicker inside it
        // through its view tag.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) setting.getSupportFragmentManager()
                .findFragmentByTag("GridTimePickerDialog")).getDialog();
        TimePicker picker = (TimePicker) dialog.getWindow().getDecorView().findViewWithTag("timePicker");
        picker.setCurrentHour(7);
        picker.setCurrentMinute(5);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(100);
        assertEquals("AM 7:05", text(s, R.id.timeTextView));
        assertEquals(10, alarms.getScheduledAlarms().size());
        // Every alarm must fall at 7:05 local time, compared as minutes since midnight: 7 * 60 + 5
        // = 425.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            now.setTimeInMillis(alarm.triggerAtTime);
            assertEquals(7 * 60 + 5, now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE));
        }

        tap(s, R.id.textSizeRippleView);
        // Row 7 of the size list stores 24 in fontSize, whose default here is 18, and the label
        // shows the new value.
        AppTestSupport.clickDialogRow(ShadowDialog.getLatestDialog(), 7);
        assertEquals(24, MaPreference.getPreferences(setting, "fontSize", 18));
        assertEquals("24", text(s, R.id.textSizeTextView));

        // Years 2018..this year; a row opens its schedule.
        tap(s, R.id.scheduleRippleView);
        // The year list starts at 2018, so row index year - 2018 is the current year, which is
        // passed on as the year extra.
        AppTestSupport.clickDialogRow(ShadowDialog.getLatestDialog(), now.get(Calendar.YEAR) - 2018);
        Intent schedule = shadowOf(setting).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), schedule.getComponent().getClassName());
        assertEquals(now.get(Calendar.YEAR), schedule.getIntExtra("year", 0));

        // TTS settings where they exist, else a toast.
        tap(s, R.id.ttsRippleView);
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(setting).getNextStartedActivity().getAction());
        // checkActivities(true) makes startActivity fail for intents that no activity handles, so
        // the second tap takes the toast path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(s, R.id.ttsRippleView);
        assertEquals("Cannot open the setting view.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scheduleListsEveryDayAndARowOpensItsVersesToReadAloud() throws Exception {
        MainActivity main = AppTestSupport.launch().get();
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class,
                new Intent(main, ScheduleActivity.class).putExtra("year", 2024)).setup().get();
        RecyclerView days = (RecyclerView) schedule.findViewById(R.id.recyclerView);
        // 2024 is a leap year, so one row per day gives 366 rows.
        assertEquals(366, days.getAdapter().getItemCount());
        View first = days.getChildAt(0);
        assertEquals("Jan 1 Genesis 1", text(first, R.id.dateTextView) + " " + text(first, R.id.scheduleTextView));

        tap(first, R.id.touchView);
        Intent open = shadowOf(schedule).getNextStartedActivity();
        assertEquals(TodayActivity.class.getName(), open.getComponent().getClassName());
        // The row's date and reading are passed to TodayActivity as the date and schedule extras.
        assertEquals("Jan 1 Genesis 1", open.getStringExtra("date") + " " + open.getStringExtra("schedule"));

        TodayActivity today = Robolectric.buildActivity(TodayActivity.class, open).setup().get();
        View play = today.findViewById(R.id.playButton);
        ShadowTextToSpeech tts = tts(today);
        play.performClick();
        play.performClick();
        // Two clicks start playback and stop it before the next verse, so only the first verse is
        // spoken.
        assertEquals(1, spokenAfter(tts, 2).size()); // stopped before the next verse
        play.performClick();
        List<String> spoken = spokenAfter(tts, 5);
        // Play after a stop starts again from the first verse: the four verses spoken after the
        // earlier one make up all of Genesis 1, and the verse line ends on 4.
        assertEquals(texts(BibleManager.getVerseList("Genesis", "1"), 0), spoken.subList(1, spoken.size()));
        assertEquals("Genesis  1 : 4", text(today.getWindow().getDecorView(), R.id.currentVerseTextView));
        play.performClick();
        play.performClick();
        assertTrue(tts.isStopped());
        speechError(tts, play);

        // A day with no verses: play stays play; closing the screen ends the engine.
        ActivityController<TodayActivity> empty = Robolectric.buildActivity(TodayActivity.class, new Intent(open).putExtra("schedule", "")).setup();
        View emptyPlay = empty.get().findViewById(R.id.playButton);
        ShadowTextToSpeech emptyTts = tts(empty.get());
        emptyPlay.performClick();
        assertEquals(R.drawable.icon_play, icon(emptyPlay));
        empty.destroy();
        assertTrue(emptyTts.isShutdown());
    }

    @Test
    public void settingsLeftIsFreed() {
        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
        // A weak reference shows whether anything still holds the activity once it is destroyed
        // and the controller reference is dropped.
        WeakReference<SettingActivity> left = new WeakReference<>(setting.get());
        setting.pause().stop().destroy();
        setting = null;
        // System.gc is only a request, so it is repeated up to ten times until the reference
        // clears.
        for (int i = 0; i < 10 && left.get() != null; i++) {
            System.gc();
        }
        assertNull(left.get());
    }
}
