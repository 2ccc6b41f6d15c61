package app.common;

import android.os.SystemClock;

import java.util.LinkedList;

/**
 * Lets at most permits acquisitions through in any window of periodMillis.
 */
public class RateLimiter {
    private int permits;
    private long periodMillis;
    private final LinkedList<Long> acquired = new LinkedList<>();

    public void configure(int permits, long periodMillis) {
        this.permits = permits;
        this.periodMillis = periodMillis;
    }

    public synchronized boolean tryAcquire() {
        long now = SystemClock.elapsedRealtime();
        while (!acquired.isEmpty() && now - acquired.peekFirst() >= periodMillis) {
            acquired.pollFirst();
        }
        if (acquired.size() >= permits) {
            return false;
        }
        acquired.add(now);
        return true;
    }
}
