/*
 * Holds app-wide constants: the Bible database version, selection-type codes and intent extra keys
 * for alarms.
 */
package tv.brirodex.bibleesv;

public class BibleDefine {
    /**
     * MainActivity reloads the Bible whenever the stored version is below this value, then writes
     * this value back.
     */
    public static final long DB_VERSION = 2;

    public static int SELECT_TYPE_TEXT_SIZE = 0;
    public static int SELECT_TYPE_BOOK = 1;
    public static int SELECT_TYPE_CHAPTER = 2;
    public static int SELECT_TYPE_VERSE = 3;
    public static int SELECT_TYPE_YEAR = 4;

    /**
     * Keys for alarm data carried as intent extras.
     */
    public static final String EXTRA_ALARM_TIME_LONG = "ExtraAlarmTimeLong";
    public static final String EXTRA_ALARM_TYPE = "extra_alarm_type";
    public static final String EXTRA_ALARM_ID = "extra_alarm_id";
}
