/*
 * Static helpers around the app's default SharedPreferences, with key constants for reading
 * position, font size, database version and two alarm setups. The second setup has one flag per
 * weekday. The typed getPreferences overloads return the caller's default when the context or
 * preferences object is missing. Setters, remove and clear log and do nothing when the context is
 * null. Each write goes through commit, so it is stored synchronously before the method returns.
 */
package tv.brirodex.bibleesv.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MaPreference {
    private static final String TAG = "MaPreference";
    /**
     * Stored as a long, so it should only be used through getDBVersion and setDBVersion. Reading
     * it with the int getter would throw ClassCastException.
     */
    public static final String KEY_DB_VERSION    = "dbVersion";
    public static final String KEY_BOOK          = "book";
    public static final String KEY_CHAPTER       = "chapter";
    public static final String KEY_VERSE         = "verse";
    public static final String KEY_FONT_SIZE     = "fontSize";
    public static final String KEY_ALARM_ON = "alarm_on";
    public static final String KEY_ALARM_TIME_HOUR = "alarm_time_hour";
    public static final String KEY_ALARM_TIME_MINUTE = "alarm_time_minute";

    /**
     * Keys for the second alarm. Each weekday has its own boolean key, and the hour and minute are
     * stored as separate values.
     */
    public static final String KEY_B_ALARM_ON = "b_alarm_on";
    public static final String KEY_B_ALARM_IS_SUNDAY    = "key_b_alarm_is_sunday";
    public static final String KEY_B_ALARM_IS_MONDAY    = "key_b_alarm_is_monday";
    public static final String KEY_B_ALARM_IS_TUESDAY   = "key_b_alarm_is_tuesday";
    public static final String KEY_B_ALARM_IS_WEDNESDAY = "key_b_alarm_is_wednesday";
    public static final String KEY_B_ALARM_IS_THURSDAY  = "key_b_alarm_is_thursday";
    public static final String KEY_B_ALARM_IS_FRIDAY    = "key_b_alarm_is_friday";
    public static final String KEY_B_ALARM_IS_SATURDAY  = "key_b_alarm_is_saturday";
    public static final String KEY_B_ALARM_TIME_HOUR = "b_alarm_time_hour";
    public static final String KEY_B_ALARM_TIME_MINUTE = "b_alarm_time_minute";
    /**
     * The overload is chosen by the type of the default. The stored value must have been written
     * with that same type, or SharedPreferences throws ClassCastException.
     */
    public static String getPreferences(Context context, String key, String defaultValue) {
        if(context == null) {
            MaLog.e(TAG, "getPreferences() context null.");
            return defaultValue;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(prefs == null) {
            return defaultValue;
        }

        // A key that was never set returns defaultValue.
        return prefs.getString(key, defaultValue);
    }

    public static int getPreferences(Context context, String key, int defaultValue) {
        if(context == null) {
            MaLog.e(TAG, "getPreferences() context null.");
            return defaultValue;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(prefs == null) {
            return defaultValue;
        }

        return prefs.getInt(key, defaultValue);
    }

    public static boolean getPreferences(Context context, String key, boolean defaultValue) {
        if(context == null) {
            MaLog.e(TAG, "getPreferences() context null.");
            return defaultValue;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(prefs == null) {
            return defaultValue;
        }

        return prefs.getBoolean(key, defaultValue);
    }

    public static void setPreferences(Context context, String key, String value) {
        if(context == null) {
            MaLog.e(TAG, "setPreferences() context null.");
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(prefs == null) {
            return;
        }

        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        // commit writes on the calling thread and returns a success flag, which is ignored here.
        // On the main thread the UI waits until the write finishes.
        edit.commit();
    }

    public static void setPreferences(Context context, String key, int value) {
        if(context == null) {
            MaLog.e(TAG, "setPreferences() context null.");
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(prefs == null) {
            return;
        }

        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static void setPreferences(Context context, String key, boolean value) {
        if(context == null) {
            MaLog.e(TAG, "setPreferences() context null.");
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(prefs == null) {
            return;
        }

        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    /**
     * Tells an explicitly stored value apart from a getter's fallback, which the getters alone
     * cannot do when the stored value equals the default.
     */
    public static boolean isContain(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(prefs == null) {
            return false;
        }

        return prefs.contains(key);
    }

    public static void removePreferences(Context context, String key) {
        if(context == null) {
            MaLog.e(TAG, "removePreferences() context null.");
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(prefs == null) {
            return;
        }

        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(key);
        edit.commit();
    }

    public static void removeAllPreferences(Context context) {
        if(context == null) {
            MaLog.e(TAG, "removeAllPreferences() context null.");
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(prefs == null) {
            return;
        }

        SharedPreferences.Editor edit = prefs.edit();
        // Clears every key in the default preferences file, including the database version and
        // both alarm setups.
        edit.clear();
        edit.commit();
    }

    /**
     * Returns defaultValue when no version has been stored yet.
     */
    public static long getDBVersion(Context context, long defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(prefs == null) {
            return defaultValue;
        }

        return prefs.getLong(KEY_DB_VERSION, defaultValue);
    }

    public static void setDBVersion(Context context, long value) {
        if(context == null) {
            MaLog.e(TAG, "setPreferences() context null.");
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(prefs == null) {
            return;
        }

        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(KEY_DB_VERSION, value);
        edit.commit();
    }
}
