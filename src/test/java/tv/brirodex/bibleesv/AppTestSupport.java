package tv.brirodex.bibleesv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.andexert.library.RippleView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import tv.brirodex.bibleesv.manager.MessageHandlerManager;
import tv.brirodex.bibleesv.manager.TodayReadingManager;
import tv.brirodex.bibleesv.utility.MaPreference;
import tv.brirodex.bibleesv.view.SplashActivity;

/** Shared by the app's tests: the start as the launcher does it, and a few view helpers. */
public final class AppTestSupport {

    /**
     * Clears what earlier tests left in static state, starts the launcher activity, follows it to
     * MainActivity and runs the main looper past the first-run load.
     */
    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> main = start();
        idle(2000);
        awaitLoad();
        return main;
    }

    /** The start alone: the first-run load, if any, begins a second later. */
    public static ActivityController<MainActivity> start() {
        MessageHandlerManager.mHandlerList.clear();
        TodayReadingManager.mTodayVerses.clear();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** The load runs on a thread of its own and ends on the main looper by saving the version. */
    public static void awaitLoad() {
        Context app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 1000 && MaPreference.getDBVersion(app, 0L) < BibleDefine.DB_VERSION; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Advances the main looper's clock by ms and runs what became due. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A tap on a RippleView ends in its complete listener once the ripple has run. */
    public static void tapRipple(RippleView view) {
        RippleView.OnRippleCompleteListener listener = ReflectionHelpers.getField(view, "onCompletionListener");
        listener.onComplete(view);
    }

    /** Clicks row i of the list in a dialog such as the app's select dialogs. */
    public static void clickDialogRow(Dialog dialog, int i) {
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
