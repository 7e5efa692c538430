/*
 * Handles the outcome of one upload attempt and schedules retries with a growing delay. The
 * attempt number travels with the callback. retryCount on the owning LogWriteHandler counts the
 * batches currently retrying and stops new retry chains at 50.
 */
package vlog.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

class ResendCallback implements Callback {
    final DiskLogPrinter.LogWriteHandler owner;
    final int attempt;
    final String content;

    ResendCallback(DiskLogPrinter.LogWriteHandler owner, int attempt, String content) {
        this.owner = owner;
        this.attempt = attempt;
        this.content = content;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A failure on attempt 21 ends the chain, so a batch is sent at most 21 times; the chain's
        // count is released.
        if (attempt > 20) {
            if (owner.retryCount > 0) {
                owner.retryCount--;
            }
            return;
        }
        // Only the first failure of a fresh batch opens a chain, and only while fewer than 50
        // chains are open.
        if (attempt == 1) {
            if (owner.retryCount >= 50) {
                Log.w("log", "send log fail，but not count for retry:" + owner.retryCount);
                return;
            }
            owner.retryCount++;
            Log.i("log", "send log fail，retryCount:" + owner.retryCount);
        } else {
            Log.w("log", "send log fail:" + e.getMessage() + ", re send, times:" + attempt);
        }
        // Waits attempt seconds before the next try, from 1 s after the first failure up to 20 s,
        // posted on the main looper. upload itself enqueues the call asynchronously.
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new ResendRunnable(this), attempt * 1000);
    }

    /**
     * Any response, whatever its status code, ends the chain. A chain counted on its first failure
     * is released here.
     */
    @Override
    public void onResponse(Call call,Response response) throws IOException {
        if (response != null) {
            response.close();
        }

        if (attempt > 1) {
            if (owner.retryCount > 0) {
                owner.retryCount--;
            }
            Log.i("log", "resend log success，retryCount:" + owner.retryCount);
        }
    }
}
