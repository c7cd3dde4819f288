/*
 * Holds the time, weekdays, on/off switch and ringing flag of one alarm as plain fields.
 * getAlarmTime combines them into the next time the alarm rings, skipping to the first weekday
 * that is switched on. The id is fixed at 1 and only read, so every instance has the same
 * hashCode.
 */
package tv.brirodex.bibleesv.manager.alarm;

import java.util.Calendar;

/**
 * The single alarm of the alarm tab: its time, weekdays, on/off and whether it is ringing. Its
 * hashCode comes from its id, so AlarmHelper's request code stays the same in every process.
 */
public class AlarmObject {
    /**
     * Positive, as AlarmWakeUpTaskService forwards only ids above 0.
     */
    private long id = 1;
    /**
     * Only stored here; whether an alarm is scheduled is decided by callers.
     */
    private boolean enabled;
    private int hour;
    private int minutes;
    private boolean monday;
    private boolean tuesday;
    private boolean wednesday;
    private boolean thursday;
    private boolean friday;
    private boolean saturday;
    private boolean sunday;
    /**
     * Whether the alarm is ringing now; set by callers.
     */
    private boolean running;

    public long getId() {
        return id;
    }

    @Override
    public int hashCode() {
        // Narrows the long id to an int; with the fixed id this is always 1.
        return (int) id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public boolean isMonday() {
        return monday;
    }

    public void setMonday(boolean monday) {
        this.monday = monday;
    }

    public boolean isTuesday() {
        return tuesday;
    }

    public void setTuesday(boolean tuesday) {
        this.tuesday = tuesday;
    }

    public boolean isWednesday() {
        return wednesday;
    }

    public void setWednesday(boolean wednesday) {
        this.wednesday = wednesday;
    }

    public boolean isThursday() {
        return thursday;
    }

    public void setThursday(boolean thursday) {
        this.thursday = thursday;
    }

    public boolean isFriday() {
        return friday;
    }

    public void setFriday(boolean friday) {
        this.friday = friday;
    }

    public boolean isSaturday() {
        return saturday;
    }

    public void setSaturday(boolean saturday) {
        this.saturday = saturday;
    }

    public boolean isSunday() {
        return sunday;
    }

    public void setSunday(boolean sunday) {
        this.sunday = sunday;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * dayOfWeek is a Calendar.DAY_OF_WEEK value; any value that is not Monday to Saturday, Sunday
     * included, reads the sunday flag.
     */
    private boolean isDayOn(int dayOfWeek) {
        switch (dayOfWeek) {
            case Calendar.MONDAY: return monday;
            case Calendar.TUESDAY: return tuesday;
            case Calendar.WEDNESDAY: return wednesday;
            case Calendar.THURSDAY: return thursday;
            case Calendar.FRIDAY: return friday;
            case Calendar.SATURDAY: return saturday;
            default: return sunday;
        }
    }

    /**
     * The next moment after now at hour:minutes on an enabled weekday; with no weekday on, simply
     * the next moment at hour:minutes.
     */
    public Calendar getAlarmTime() {
        // The returned time is built from a clone of now, so it keeps the current date and time
        // zone and only the time of day changes.
        Calendar now = Calendar.getInstance();
        Calendar time = (Calendar) now.clone();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minutes);
        // Seconds and milliseconds are zeroed so the alarm fires at the start of the minute.
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // A time equal to now also moves to tomorrow, so the result is always strictly in the
        // future.
        if (!time.after(now)) {
            time.add(Calendar.DATE, 1);
        }

        boolean anyDay = monday || tuesday || wednesday || thursday || friday || saturday || sunday;
        // With at least one day on, this ends within seven steps. For example, on Wednesday at
        // 10:00, an alarm at 09:30 with only Monday on becomes Thursday 09:30 and then steps to
        // Monday 09:30.
        while (anyDay && !isDayOn(time.get(Calendar.DAY_OF_WEEK))) {
            time.add(Calendar.DATE, 1);
        }
        return time;
    }
}
