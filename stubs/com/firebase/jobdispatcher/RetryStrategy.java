// Stand-in for Firebase JobDispatcher's RetryStrategy: the retry setting of a job. The stand-in
// runs each job once, so the strategy is only carried.
package com.firebase.jobdispatcher;

public final class RetryStrategy {
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy();

    private RetryStrategy() {
    }
}
