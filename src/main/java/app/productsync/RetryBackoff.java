/*
 * Keeps per-account retry delays in memory that step through 1, 5, 15, 30 and 60 minutes after
 * successive failures, holding at 60.
 */
package app.productsync;

import java.util.HashMap;
import java.util.Map;

final class RetryBackoff {
    private static final long[] delaysMillis = {
            60_000L, 300_000L, 900_000L, 1_800_000L, 3_600_000L
    };

    private final Map<Long, BackoffState> backoffStates = new HashMap<>();

    /**
     * An expired state stays stored, so its count still raises the next delay until clearBackoff.
     */
    boolean isBackingOff(long accountId, long nowMillis) {
        BackoffState state = backoffStates.get(accountId);
        return state != null && nowMillis < state.retryAt;
    }

    // Each failure moves to the next delay step, capped at the last one.
    void recordFailure(long accountId, long nowMillis) {
        BackoffState state = backoffStates.get(accountId);
        if (state == null) {
            state = new BackoffState();
            backoffStates.put(accountId, state);
        }
        // The third failure gives index 3 and a 900,000 ms wait; the sixth and later stay at
        // 3,600,000 ms.
        int index = Math.min(state.failureCount + 1, delaysMillis.length);
        state.failureCount = index;
        state.retryAt = nowMillis + delaysMillis[index - 1];
    }

    void clearBackoff(long accountId) {
        backoffStates.remove(accountId);
    }

    private static final class BackoffState {
        int failureCount;
        long retryAt;
    }
}
