/*
 * Checks the app's start. The first launch loads the Bible database on a background thread under a
 * progress dialog and then shows five tabs, the pager, the ad view and the book list. A later
 * launch keeps the database unless the stored version is below DB_VERSION. Further tests check
 * that tab titles fit on a narrow screen and that back finishes the activity. Each test starts
 * through AppTestSupport, which clears static manager lists and follows the splash screen to
 * MainActivity.
 */
package tv.brirodex.bibleesv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mopub.mobileads.MoPubView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import tv.brirodex.bibleesv.manager.BibleManager;
import tv.brirodex.bibleesv.utility.MaPreference;
import tv.brirodex.bibleesv.view.book.BookFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchLoadsTheBibleOnceAndShowsTheTabs() {
        MainActivity main = AppTestSupport.start().get();
        // The load leaves the main thread free: its dialog still shows once the looper has run.
        AppTestSupport.idle(2000);
        // Two seconds of looper time have passed and the dialog is still up, so the load has not
        // run on the main thread.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Waits until the saved database version reaches DB_VERSION, which marks the end of the
        // load.
        AppTestSupport.awaitLoad();

        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayout);
        assertEquals(5, tabs.getTabCount());
        assertEquals("B-Alarm", tabs.getTabAt(0).getText());
        assertEquals("FAVORITE", tabs.getTabAt(4).getText());
        // The pager opens on item 2, the third of the five tabs.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertNotNull((MoPubView) main.findViewById(R.id.mopubView));

        // The load ran under a progress dialog, now hidden, and the version was saved.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(BibleDefine.DB_VERSION, MaPreference.getDBVersion(main, 0));
        // Exactly 14 books are loaded.
        assertEquals(14, BibleManager.getBookList().size());
        BookFragment book = AppTestSupport.fragment(main, BookFragment.class);
        assertEquals("Genesis", ((Button) book.getView().findViewById(R.id.bookSearchButton)).getText().toString());

        // A later launch keeps the database (a reload would clear the favorites) ...
        BibleManager.addFavorite(BibleManager.getVerse("Genesis", "1", "1"));
        AppTestSupport.launch();
        // The favorite survives the relaunch, so the database was not reloaded.
        assertEquals(1, BibleManager.getFavoriteList().size());

        // ... while a version bump loads it again.
        MaPreference.setDBVersion(RuntimeEnvironment.getApplication(), BibleDefine.DB_VERSION - 1);
        AppTestSupport.launch();
        // The favorite is gone while the book count is back at 14, so the database was cleared and
        // loaded again.
        assertEquals(0, BibleManager.getFavoriteList().size());
        assertEquals(14, BibleManager.getBookList().size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w320dp-h640dp")
    public void tabTitlesShowWholeOnANarrowScreen() {
        // The TabLayout's first child is the strip that holds one view per tab.
        ViewGroup strip = (ViewGroup) ((TabLayout) AppTestSupport.launch().get().findViewById(R.id.tabLayout)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView title = AppTestSupport.find(strip.getChildAt(i), TextView.class);
            // Each title must fit on one line at 320dp. The title text serves as the failure
            // message.
            assertEquals(title.getText().toString(), 1, title.getLineCount());
        }
    }

    @Test
    public void backLeavesAtOnceWhileNoCloseAdIsReady() {
        ActivityController<MainActivity> controller = AppTestSupport.launch();
        // No close ad is ready, so back finishes the activity at once.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        // Runs the rest of the lifecycle so the activity is torn down.
        controller.pause().stop().destroy();
    }
}
