/*
 * Thin wrappers over Android's Log that put "Ma_" before every tag and join any number of message
 * parts into one string before logging at the chosen level.
 */
package tv.brirodex.bibleesv.utility;

import android.util.Log;

public class MaLog {
    public static final String TAG_PREFIX = "Ma_";
    /**
     * Shared tag for ad-hoc debug output, which appears in the log as "Ma_123123".
     */
    public static final String TAG = "123123";

    public static void i(String tag, String... msgs) {
        Log.i(TAG_PREFIX + tag, revertToString(msgs));
    }

    public static void d(String tag, String... msgs) { Log.d(TAG_PREFIX + tag, revertToString(msgs)); }

    public static void w(String tag, String... msgs) {
        Log.w(TAG_PREFIX + tag, revertToString(msgs));
    }

    public static void e(String tag, String... msgs) {
        Log.e(TAG_PREFIX + tag, revertToString(msgs));
    }

    public static void v(String tag, String... msgs) {Log.v(TAG_PREFIX + tag,revertToString(msgs));}


    /**
     * Joins the parts with no separator, so ("a=", "1") gives "a=1". A null array yields "null",
     * and a null element is appended as the text "null".
     */
    private static String revertToString(String... msgs) {
        StringBuffer result = new StringBuffer();

        if (msgs == null) {
            result.append("null");
        } else {
            for (String msg : msgs) {
                result.append(msg);
            }
        }

        return result.toString();
    }

}
