package tv.brirodex.bibleesv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import tv.brirodex.bibleesv.AppTestSupport;
import tv.brirodex.bibleesv.MainActivity;
import tv.brirodex.bibleesv.R;
import tv.brirodex.bibleesv.view.today.TodayActivity;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @Test
    public void listsEveryDayOfTheYearAndOpensADayToReadAloud() throws Exception {
        MainActivity main = AppTestSupport.launch().get();
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class,
                new Intent(main, ScheduleActivity.class).putExtra("year", 2024)).setup().get();
        RecyclerView days = (RecyclerView) schedule.findViewById(R.id.recyclerView);
        assertEquals(366, days.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = days.findViewHolderForAdapterPosition(0);
        assertEquals("Jan 1", ((TextView) first.itemView.findViewById(R.id.dateTextView)).getText().toString());
        assertEquals("Genesis 1", ((TextView) first.itemView.findViewById(R.id.scheduleTextView)).getText().toString());

        AppTestSupport.tapRipple((RippleView) first.itemView.findViewById(R.id.touchView));
        Intent open = shadowOf(schedule).getNextStartedActivity();
        assertEquals(TodayActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Jan 1", open.getStringExtra("date"));
        assertEquals("Genesis 1", open.getStringExtra("schedule"));

        // The day's verses, read aloud one after another until stopped.
        TodayActivity today = Robolectric.buildActivity(TodayActivity.class, open).setup().get();
        AppTestSupport.idle(100);
        assertEquals("Jan 1 Genesis 1", today.getSupportActionBar().getTitle().toString());
        RecyclerView verses = ((SuperRecyclerView) today.findViewById(R.id.todayRecyclerView)).getRecyclerView();
        assertEquals(4, verses.getAdapter().getItemCount());
        ShadowTextToSpeech tts = shadowOf(ReflectionHelpers.<TextToSpeech>getField(today, "mTextToSpeech"));
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        today.findViewById(R.id.playButton).performClick();
        assertEquals("The morning was calm over the hills.", tts.getLastSpokenText());
        TodayTest.waitForDone(tts, 2);
        assertEquals("A soft light spread across the valley.", tts.getLastSpokenText());
        assertEquals("Genesis  1 : 2", ((TextView) today.findViewById(R.id.currentVerseTextView)).getText().toString());
        today.findViewById(R.id.playButton).performClick();
        assertTrue(tts.isStopped());
    }
}
