package vlog.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import f.a0;
import f.e_2;
import f.f_2;

import java.io.IOException;

class ResendCallback implements f_2 {
    final DiskLogPrinter.LogWriteHandler owner;
    final int attempt;
    final String content;

    ResendCallback(DiskLogPrinter.LogWriteHandler owner, int attempt, String content) {
        this.owner = owner;
        this.attempt = attempt;
        this.content = content;
    }

    @Override
    public void a(e_2 call, IOException e) {
        // Resends stop after the 20th attempt; that batch is then dropped.
        if (attempt > 20) {
            if (owner.retryCount > 0) {
                owner.retryCount--;
            }
            return;
        }
        // Only a failing first attempt counts toward retryCount, bounding how many batches retry
        // at once.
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
        Handler h = new Handler(Looper.getMainLooper());
        // Linear backoff: attempt 3 waits 3000 ms before attempt 4 is sent.
        h.postDelayed(new ResendRunnable(this), attempt * 1000);
    }

    @Override
    public void a(e_2 call,a0 response) {
        if (response != null) {
            response.close();
        }

        // A success after at least one resend frees one slot in retryCount, never going below
        // zero.
        if (attempt > 1) {
            if (owner.retryCount > 0) {
                owner.retryCount--;
            }
            Log.i("log", "resend log success，retryCount:" + owner.retryCount);
        }
    }
}
