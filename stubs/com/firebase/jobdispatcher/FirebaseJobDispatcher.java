// Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher: builds jobs and hands them to the
// driver, which schedules them as alarms.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {
    private final GooglePlayDriver mDriver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        mDriver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** Sets the job's alarm, replacing the one of a job with the same tag. */
    public void mustSchedule(Job job) {
        mDriver.schedule(job);
    }

    public void cancel(String tag) {
        mDriver.cancel(tag);
    }
}
