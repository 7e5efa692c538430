/*
 * Checks that a floating button tells taps apart from long presses. A quick down and up must reach
 * the click listener once. Holding down must fire the long-click listener after roughly one and a
 * half seconds, and the release that follows must add no tap.
 */
package com.ralmevex.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudGameFlowButtonTest {

    /**
     * Sends a single event at point (20, 20), with down time and event time both set to now.
     * Recycling it after dispatch returns it to the event pool.
     */
    private static void touch(CloudGameFlowButton button, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 20, 20, 0);
        button.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void tapReachesTheClickListenerAndHoldingOneAndAHalfSecondsTheLongClickListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        CloudGameFlowButton button = new CloudGameFlowButton(activity);
        parent.addView(button);
        activity.setContentView(parent);
        int[] taps = {0};
        CountDownLatch longPress = new CountDownLatch(1);
        button.setButtonOnClickListener(() -> taps[0]++);
        button.setButtonOnLongClickListener(longPress::countDown);

        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        assertEquals(1, taps[0]);

        // Timing starts just before the press, so the measured span covers the whole hold.
        long start = System.nanoTime();
        touch(button, MotionEvent.ACTION_DOWN);
        // The test waits on the latch for up to five seconds instead of idling the looper, so the
        // long-press listener has to fire by itself within that time.
        assertTrue(longPress.await(5, TimeUnit.SECONDS));
        // At least 1400 ms must have passed, a small margin under the one-and-a-half-second hold,
        // so an early long press fails the test.
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(1400));
        touch(button, MotionEvent.ACTION_UP);
        // The release after a long press must not count as a tap, so the count stays at 1.
        assertEquals(1, taps[0]);
    }
}
