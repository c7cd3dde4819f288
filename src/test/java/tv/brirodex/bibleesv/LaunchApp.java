/*
 * Runs the app under a fixed w360dp-h640dp xhdpi screen with native graphics, so drawing the
 * window produces real pixels for the screenshot. The single run method chains the activity
 * starts, drives the main looper against wall time, then logs the front activity, dumps its view
 * tree and saves the screenshot. Helpers keep the start, the log prefix and the recursive dump
 * apart.
 */
package tv.brirodex.bibleesv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start, not a test (surefire's patterns skip the name): run by
 * {@code mvn -q test-compile exec:exec@run-app -Dapp.seconds=10}. Starts the launcher activity as
 * the launcher does, follows it to the activity it opens, keeps the main looper running, then
 * prints the activity in front and the text its views show, and writes target/screenshots/run-app.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Asks the package manager for the launch intent, the same one a home screen would use.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        log("application " + context.getClass().getName() + ", launcher intent " + launch);

        Activity activity = start(launch);
        Intent next;
        // Follow the activities each one opens (SplashActivity -> MainActivity -> ...).
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            log(activity.getClass().getSimpleName() + " started " + next.getComponent().getClassName()
                    + (activity.isFinishing() ? " and finished" : ""));
            activity = start(next);
        }

        // The app.seconds system property defaults to 10, which gives 10 × 1,000,000,000 ns of
        // running time.
        long end = System.nanoTime() + Long.getLong("app.seconds", 10) * 1_000_000_000L;
        while (System.nanoTime() < end) {
            // Each pass advances the looper clock 50 ms and also sleeps 50 ms, so background
            // threads get real time while posted work comes due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        log("in front: " + activity.getClass().getName() + " title=\"" + activity.getTitle() + "\"");
        dump(activity.getWindow().getDecorView(), "  ");

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so it covers the whole window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File shot = new File("target/screenshots/run-app.png");
        // Creates target/screenshots if it is not there, because FileOutputStream does not create
        // parent directories.
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        log("screenshot " + shot.getPath());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The class named by the intent's component is loaded at run time, so the cast is
        // unchecked.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Robolectric's setup takes the activity through create, start and resume, and makes it
        // visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        return controller.get();
    }

    private static void log(String message) {
        System.out.println("[run-app] " + message);
    }

    private static void dump(View v, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView, including subclasses such as Button, gets its text printed in quotes.
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
