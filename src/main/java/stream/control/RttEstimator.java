/*
 * Measures round-trip time on a dedicated handler thread. Each period it sends a timestamp packet
 * and records the timestamp as pending. The matching delay report, or a timeout message, then
 * turns that probe into one sample, with 0 meaning no usable reply. Only handler messages touch
 * pendingTimestamps. rttSamples is shared with estimate under a lock, and estimate returns a
 * percentile RTT and a loss rate, then clears the samples. init sets the period, timeout and
 * percentile; reports are dropped until start has created the handler.
 */
package stream.control;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import app.stream.stats.StreamMonitor;
import app.video.stats.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import player.control.PlayerController;
import app.debug.log.AppLogger;
import e.c.b.packet.PacketCreator;

/**
 * RTT估算，通过发送时间戳，测量一段间隔内的发送接受的时间差
 */
public class RttEstimator {
    private static RttEstimator instance;

    private static final int MSG_SEND_TIMESTAMP = 200;
    private static final int MSG_DELAY_TIMEOUT = 201;
    private static final int MSG_REPORT_DELAY = 202;
    /**
     * Defaults used when init is not called: probe every 3000 ms, time out after 1000 ms, take the
     * 0.99 percentile.
     */
    private int periodMs = 3000;
    private int timeoutMs = 1000;
    private float percentValid = 0.99f;
    private Handler handler;
    /**
     * Keys are the sent timestamps that still await a reply. The value is only a presence marker
     * and is never read.
     */
    private Map<Long, Object> pendingTimestamps = new HashMap<>();
    private Object lock = new Object();
    /**
     * Round-trip samples in milliseconds, with 0 standing for a lost or late probe.
     */
    private final List<Integer> rttSamples = new ArrayList<>();
    private RttListener listener;
    private Handler.Callback callback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_SEND_TIMESTAMP: {
                    long timestamp = TimeUtil.currentTimestamp();
                    PlayerController.getInstance().getSender().sendRaw(
                            PacketCreator.createTimestampPacket(timestamp));
                    // Reports are handled on this same thread, so even a very fast reply cannot be
                    // processed before this entry exists.
                    pendingTimestamps.put(timestamp, lock);
                    // Copied locally because stop may set the field to null from another thread.
                    Handler currentHandler = handler;
                    if(currentHandler != null){
                        Message msgTimeout = Message.obtain();
                        msgTimeout.what = MSG_DELAY_TIMEOUT;
                        msgTimeout.obj = timestamp;

                        if (currentHandler != null) {
                            // Schedules this probe's timeout and then the next probe; the loop
                            // runs on by rescheduling itself each period.
                            currentHandler.sendMessageDelayed(msgTimeout, timeoutMs);
                            currentHandler.sendEmptyMessageDelayed(MSG_SEND_TIMESTAMP, periodMs);
                        }
                    }
                    break;
                }
                case MSG_REPORT_DELAY: {
                    Bundle delay = (Bundle) message.obj;
                    long timestamp = delay.getLong("ts");
                    int rtt = delay.getInt("delay");
                    if (pendingTimestamps.containsKey(timestamp)) {
                        // A reply slower than the timeout counts as a loss: with timeoutMs 1000, a
                        // delay of 1200 is recorded as 0.
                        if (rtt > timeoutMs) {
                            rtt = 0;
                        }
                        onRttSample(rtt);
                        // Removing the entry makes the later timeout message find nothing, so each
                        // probe yields only one sample.
                        pendingTimestamps.remove(timestamp);
                    }
                    break;
                }
                case MSG_DELAY_TIMEOUT: {
                    long timestamp = (long) message.obj;
                    // If the reply already arrived, the key is gone and no second sample is added.
                    if (pendingTimestamps.containsKey(timestamp)) {
                        onRttSample(0);
                        pendingTimestamps.remove(timestamp);
                    }
                    break;
                }
                default:
                    break;
            }
            return true;
        }
    };

    private RttEstimator() {
    }

    /**
     * The listener gets the full round trip, while the collector gets half of it: 80 gives 40, and
     * a loss of 0 gives 0.
     */
    private void onRttSample(int rtt) {
        if (listener != null) {
            listener.onRttChanged(rtt);
        }
        //传入的rtt是往返的rtt
        StreamMonitor.getInstance().getStatsCollector().setRtt(rtt / 2);
        synchronized (rttSamples) {
            rttSamples.add(rtt);
        }
    }

    public static synchronized RttEstimator getInstance() {
        if (instance == null) {
            instance = new RttEstimator();
        }
        return instance;
    }

    public RttResult estimate(){
        int max99rtt;
        int lossRate;
        synchronized (rttSamples) {
            Collections.sort(rttSamples);
            // Zeros sort first. With 100 samples at 0.99 the index is 98, the 99th smallest; with
            // one sample it is floor(0.99) - 1 = -1, which is clamped to 0.
            int index = (int)(rttSamples.size() * percentValid) - 1;
            if (index < 0) {
                index = 0;
            } else if (index > rttSamples.size() - 1) {
                index = rttSamples.size() - 1;
            }
            max99rtt = rttSamples.isEmpty() ? 0 : rttSamples.get(index);
            int noRespCount = 0;
            for (int i = 0; i < rttSamples.size(); i++) {
                if (rttSamples.get(i) == 0) {
                    noRespCount++;
                }
            }
            // The loss rate is in hundredths of a percent: 3 zeros out of 200 samples gives 150,
            // that is 1.5%.
            lossRate = rttSamples.size() > 0 ? noRespCount * 10000 / rttSamples.size() : 0;
            // Clearing the list makes each call cover only the samples gathered since the previous
            // call.
            rttSamples.clear();
        }
        AppLogger.writeLog(3, "RTTEstimator", "RTTEstimator lossRate=" + lossRate + ", Max99RTT=" + max99rtt);

        return new RttResult(max99rtt, lossRate);
    }

    public void init(int period, int timeout, float percentVal) {
        AppLogger.writeLog(3, "RTTEstimator", "init: periodMs=" + period + ", timeoutMs=" + timeout + ", percentValid=" + percentVal);
        periodMs = period;
        timeoutMs = timeout;
        percentValid = percentVal;
    }

    /**
     * May be called from any thread; the report is handed to the handler thread, or dropped if the
     * estimator is not started.
     */
    public void reportDelay(long timestamp, int delay) {
        Message msg = Message.obtain();
        msg.what = MSG_REPORT_DELAY;
        Bundle obj = new Bundle();
        obj.putLong("ts", timestamp);
        obj.putInt("delay", delay);
        msg.obj = obj;
        Handler currentHandler = handler;
        if (currentHandler != null) {
            currentHandler.sendMessage(msg);
        }
    }

    public void start() {
        AppLogger.writeLog(Log.DEBUG, "RTTEstimator", "START->");
        // Stopping first makes sure a restart does not leave an earlier handler thread running.
        stop();
        HandlerThread handlerThread = new HandlerThread("RTTEstimator thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), callback);
        handler.sendEmptyMessage(MSG_SEND_TIMESTAMP);
    }

    public void stop(){
        if (handler != null) {
            handler.removeMessages(MSG_SEND_TIMESTAMP);
            // Quitting the looper discards all queued messages, including pending timeouts and
            // reports.
            handler.getLooper().quit();
            handler = null;
        }
        listener = null;
        synchronized (rttSamples) {
            rttSamples.clear();
        }
    }

    public static class RttResult {
        public int rtt;
        public int lossRate;

        /**
         * The first argument becomes rtt.
         */
        RttResult(int rate,int lossRate) {
            this.rtt = rate;
            this.lossRate = lossRate;
        }
    }

    public interface RttListener {
        void onRttChanged(int rtt);
    }
}
