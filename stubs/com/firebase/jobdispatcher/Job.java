// Stand-in for Firebase JobDispatcher's Job and its Builder: the tag, service, trigger and extras
// of a job. Recurrence, lifetime, retry strategy and constraints are accepted; the stand-in runs
// each job once at the start of its window.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class Job {
    final String tag;
    final Class<? extends JobService> service;
    final Trigger trigger;
    final Bundle extras;

    private Job(Builder builder) {
        tag = builder.mTag;
        service = builder.mService;
        trigger = builder.mTrigger;
        extras = builder.mExtras;
    }

    public static final class Builder {
        private String mTag;
        private Class<? extends JobService> mService;
        private Trigger mTrigger = Trigger.executionWindow(0, 0);
        private Bundle mExtras;

        Builder() {
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setService(Class<? extends JobService> service) {
            mService = service;
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            mTrigger = trigger;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            mExtras = extras;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            return this;
        }

        public Builder setLifetime(int lifetime) {
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            return this;
        }

        public Builder setConstraints(int... constraints) {
            return this;
        }

        public Job build() {
            return new Job(this);
        }
    }
}
