/*
 * Supplies Clock time as milliseconds since boot, counting deep sleep, from
 * SystemClock.elapsedRealtime.
 */
package app.net;

import android.os.SystemClock;

final class ElapsedRealtimeClock implements Clock {
    @Override
    public long now() {
        return SystemClock.elapsedRealtime();
    }
}
