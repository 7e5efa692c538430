/*
 * Keeps a link alive by sending periodic hello requests and watching for replies, leaving
 * transport, request cancellation and the timeout reactions to subclasses. startHello arms three
 * TimeoutManager timers through updateTimers. The first is a hello timer whose callback calls
 * sendHello. The other two are deadlines: the SDK timeout at interval times sdkInterval, and the
 * BE timeout at interval times NetConfig.maxQueueSize. Each hello reply with code 0 runs
 * updateTimers again with the interval the reply carries, so both deadlines are added again while
 * the link answers. All these timers are keyed by class name plus tag, so each subclass and link
 * type keeps its own set.
 */
package net.rentarex.pending;

import app.debug.log.AppLogger;
import e.c.b.d.timeout.TimeoutCallback;
import e.c.b.d.timeout.TimeoutConstants;
import e.c.b.d.timeout.TimeoutManager;
import app.event.EventBus;
import app.event.NetworkQualityEvent;
import app.network.NetworkService;
import app.proto.Checksum;
import app.proto.StatusResponse;
import app.stream.stats.StreamMonitor;
import app.stream.stats.StreamStatsCollector;
import com.google.protobuf.nano.MessageNano;
import net.renvatec.NetConfig;
import net.renvatec.PayloadBuilder;
import stream.control.RequestBuilder;

public abstract class HeartbeatManager {

    /**
     * Link this manager serves; it is folded into tag, and for ACC it also turns on round-trip
     * delay measurement and the global heartbeat timeout.
     */
    NetConfig.LogicType linkType;
    /**
     * Built on the first sendHello and reused by every later hello until stopHelloTimer cancels
     * its requests and drops it.
     */
    NetworkService.ResponseListener listener;
    String tag = "NetworkHello";
    /**
     * Set false by clear; once false, replies are ignored and startHello, stopHello, clear and
     * updateSdkTimeout return at once.
     */
    boolean enabled = true;
    /**
     * Current hello period in ms, replaced by the interval each successful reply carries.
     */
    int interval = NetConfig.pingIntervalMs;
    /**
     * Multiplier for the SDK deadline (interval * sdkInterval ms), switched between two NetConfig
     * counts by updateSdkTimeout.
     */
    int sdkInterval = NetConfig.maxReconnectCount;
    /**
     * Send time of the oldest unanswered hello, 0 when none is outstanding; it is only set when 0,
     * so a reply after several unanswered hellos is measured from the first of them.
     */
    long sendStartTime = 0;

    public HeartbeatManager(NetConfig.LogicType linkType){
        this.linkType = linkType;
        tag = linkType + "_Hello";
    }

    private void startHelloTimer(int interval) {
        // The timer is added only when the period changes or no hello timer exists, so a reply
        // with an unchanged interval does not restart the hello cadence.
        if (this.interval != interval || !isHelloTimerRunning()){
            this.interval = interval;
            if (!isHelloTimerRunning()) {
                AppLogger.writeLog(3, tag, "start hello timer,intervel="+interval);
            }
            else{
                AppLogger.writeLog(3, tag, "reset hello timer,intervel="+interval);
            }

            // The callback only sends, so the first hello goes out one interval after the timer is
            // added, not at once.
            TimeoutManager.getInstance().addTimer(helloKey(), interval, -1, new TimeoutCallback() {
                @Override
                public void onTimeout(String key, long triggerTime) {
                    sendHello();
                }
            });
        }
    }

    /**
     * The cached listener's pending requests are cancelled through the subclass before it is
     * dropped; the next sendHello then builds a fresh one.
     */
    private void stopHelloTimer() {
        if (listener != null) {
            cancelRequest(listener);
            listener = null;
        }
        TimeoutManager.getInstance().removeTimer(helloKey());
    }

    /**
     * isHelloTimerRunning and stopHelloTimer must build this same key to see the timer
     * startHelloTimer added.
     */
    String helloKey() {
        return TimeoutConstants.buildClassId(getClass().getName() + tag + "hello");
    }

    boolean isHelloTimerRunning() {
        return TimeoutManager.getInstance().hasTimer(helloKey());
    }

    /**
     * Sends one hello, starts the round-trip clock if idle and, on the ACC link, arms the global
     * heartbeat timeout that reports a fixed 499 delay when no reply clears it.
     */
    private void sendHello() {
        String reqId = PayloadBuilder.buildId();
        Checksum check = RequestBuilder.createHello(reqId);

        // The listener reads enabled, linkType and sendStartTime when a reply arrives, not when
        // the hello was sent.
        if (listener == null) {
            listener = new NetworkService.ResponseListener() {
                @Override
                public void onResponse(int cmdId, Object message, net.renvatec.Request req) {
                    StatusResponse rsp = (StatusResponse)message;
                    // A disabled manager drops late replies, so a reply arriving after clear
                    // cannot re-arm the timers.
                    if (!enabled || rsp == null) {
                        return;
                    }

                    int code = rsp.tag.index;
                    int intv = rsp.status;
                    AppLogger.writeLog(3, tag, "receive hello,reqID=" + req.reqId + ", intervel=" + intv + ",errcode=" + code);

                    // Only code 0 re-arms the timers; any other code leaves the SDK and BE
                    // deadlines running toward their timeouts.
                    if( code == 0){
                        updateTimers(intv);

                        if (sendStartTime > 0) {

                            if(linkType == NetConfig.LogicType.ACC) {
                                // Removes the heartbeat timeout so it cannot report 499 for a
                                // hello that was answered.
                                TimeoutManager.getInstance().removeTimer(TimeoutConstants.timerIdHeartBeat);
                                // Half the round trip is reported as delay; for example, a reply
                                // 180 ms after the first unanswered send reports 90.
                                int beCostTime = (int) (System.currentTimeMillis() - sendStartTime);
                                StreamStatsCollector statsCollector = StreamMonitor.getInstance().getStatsCollector();
                                statsCollector.setBePlayDelay(beCostTime / 2);
                                EventBus.getInstance().postSticky(new NetworkQualityEvent(-1,beCostTime/2,-1));
                            }
                            sendStartTime = 0;
                        }
                    }
                }

                @Override
                public void onData(net.renvatec.Request req) {
                    // Only logs; no timer or field changes here, so missing replies surface
                    // through the SDK and BE deadlines.
                    AppLogger.writeLog(6, tag, "CB-> receive hello timeout, reqId:"+req.reqId);
                }
            };
        }
        // The same cached listener serves every hello, with NetConfig.requestTimeoutMs as the
        // per-request timeout.
        sendMessage(reqId, 5, MessageNano.toByteArray(check), listener, NetConfig.requestTimeoutMs);
        if(sendStartTime == 0){
            sendStartTime = System.currentTimeMillis();
        }

        //START MESSAGE TIMEOUT TIMER
        if (linkType == NetConfig.LogicType.ACC) {
            // Added on every ACC hello under one global id that is not scoped by class or tag; in
            // this class only a successful reply removes it.
            TimeoutManager.getInstance().addTimer(TimeoutConstants.timerIdHeartBeat, TimeoutConstants.timerHeartBeatIntervalMillis, new TimeoutCallback() {
                @Override
                public void onTimeout(String key, long triggerTime) {
                    AppLogger.writeLog(9, tag, "send heartBeat time out");
                    StreamMonitor.getInstance().getStatsCollector().setBePlayDelay(499);
                    EventBus.getInstance().postSticky(new NetworkQualityEvent(-1,499,-1));
                }
            });
        }
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        AppLogger.writeLog(3, tag, "API-> enable hello " + enabled);
        // clear must run before the flag is set false, because clear and the stopHello it calls
        // return at once when enabled is already false.
        if (!enabled) {
            clear();
        }
        // Re-enabling only sets the flag; startHello must be called again to arm the timers.
        this.enabled = enabled;
    }


    public void startHello() {
        if (!enabled) {
            return;
        }

        // A second call while the hello timer exists does nothing, so the period is not reset.
        if (isHelloTimerRunning()) {
            return;
        }

        AppLogger.writeLog(3, tag, "API-> start hello, intervel=" + interval);
        // Uses the last known interval: the NetConfig default or the one from the latest
        // successful reply.
        updateTimers(interval);
    }

    public void stopHello() {
        if (!enabled) {
            return;
        }

        if (!isHelloTimerRunning()) {
            return;
        }
        AppLogger.writeLog(3, tag, "API-> stop hello");

        // The BE timeout is left running here; only clear removes it.
        stopSdkTimeout();
        stopHelloTimer();
    }

    public void clear(){
        if (!enabled) {
            return;
        }

        if (isHelloTimerRunning()) {
            AppLogger.writeLog(3, tag, "API-> clear hello,hello timer:" +isHelloTimerRunning());
        }

        // stopHello needs enabled still true, which is why enabled is cleared last.
        stopHello();
        stopBeTimeout();
        enabled = false;
    }

    private void updateTimers(int interval) {
        AppLogger.writeLog(3, tag, "update hello timers, intervel="+interval);
        startHelloTimer(interval);
        // Both deadlines are added again on every successful reply, which keeps them from firing
        // while the link answers.
        startSdkTimeout(interval);
        startBeTimeout(interval);
    }


    //start SDK hello message timeout timer
    String sdkTimeoutKey() {
        return TimeoutConstants.buildClassId(getClass().getName() + tag +"SDKTimeout");
    }

    private void startSdkTimeout(int interval) {
        if (!isSdkTimeoutRunning()) {
            AppLogger.writeLog(3, tag, "start SDK hello timeout,intervel="+(sdkInterval*interval));
        }
        else{
            AppLogger.writeLog(3, tag, "reset SDK hello timeout,intervel="+(sdkInterval*interval));
        }

        // The deadline scales with the period; for example, a 5000 ms interval and a multiplier of
        // 3 give 15000 ms.
        TimeoutManager.getInstance().addTimer(sdkTimeoutKey(), interval*sdkInterval, new TimeoutCallback() {
            @Override
            public void onTimeout(String key, long triggerTime) {
                AppLogger.writeLog(6, tag, "onSDKHelloTimeout()");
                // Removes the hello timer and this SDK timer but not the BE timer before the
                // subclass reacts.
                stopHello();
                onSdkTimeout();
            }
        });
    }

    abstract public void onSdkTimeout();

    public void updateSdkTimeout(boolean isHelloing) {
        if (!enabled) {
            return;
        }

        // true selects NetConfig.maxReconnectCount, the value the field starts with; false selects
        // NetConfig.maxConnectRetries.
        int newSdkInterval = (isHelloing) ? NetConfig.maxReconnectCount : NetConfig.maxConnectRetries;

        if (newSdkInterval != sdkInterval) {
            this.sdkInterval = newSdkInterval;
            AppLogger.writeLog(8, tag, "API-> startSDKHelloTimeout success,interval="+(interval*sdkInterval));
            // A running timeout is added again with the new multiplier; a stopped one picks the
            // multiplier up the next time updateTimers runs.
            if (enabled && isSdkTimeoutRunning()) {
                startSdkTimeout(interval);
            }
        }
        else{
            AppLogger.writeLog(3, tag, "API-> startSDKHelloTimeout fail,interval="+(interval*sdkInterval));
        }
    }

    private void stopSdkTimeout() {
        if (isSdkTimeoutRunning()) {
            AppLogger.writeLog(3, tag, "stop SDK hello timeout");

            TimeoutManager.getInstance().removeTimer(sdkTimeoutKey());
        }
    }

    boolean isSdkTimeoutRunning() {
        return TimeoutManager.getInstance().hasTimer(sdkTimeoutKey());
    }


    //start BE hello message timeout timer
    String beTimeoutKey() {
        return TimeoutConstants.buildClassId(getClass().getName() + tag +"BETimeout");
    }

    private void startBeTimeout(int interval){
        if (!isBeTimeoutRunning()) {
            AppLogger.writeLog(3, tag, "start BE hello timeout,intervel="+(NetConfig.maxQueueSize*interval));
        }
        else{
            AppLogger.writeLog(3, tag, "reset BE hello timeout,intervel="+(NetConfig.maxQueueSize*interval));
        }

        // Unlike the SDK deadline, this one uses the fixed NetConfig.maxQueueSize multiplier.
        TimeoutManager.getInstance().addTimer(beTimeoutKey(), interval*NetConfig.maxQueueSize, new TimeoutCallback() {
            @Override
            public void onTimeout(String key, long triggerTime) {
                AppLogger.writeLog(6, tag, "onBeHelloTimeout()");
                stopHello();
                onBeTimeout();
            }
        });
    }

    /**
     * Called by stopHelloTimer with the cached listener just before the listener is dropped.
     */
    public abstract void cancelRequest(NetworkService.ResponseListener listener);

    public abstract void onBeTimeout();

    /**
     * Transport hook used by sendHello; the command id, payload bytes, listener and timeout are
     * passed as given.
     */
    public abstract void sendMessage(String reqId, int cmdId, byte[] payload, NetworkService.ResponseListener listener, int timeoutTime);

    private void stopBeTimeout(){
        if(isBeTimeoutRunning()){
            AppLogger.writeLog(3, tag, "stop BE hello timeout");
            TimeoutManager.getInstance().removeTimer(beTimeoutKey());
        }
    }

    boolean isBeTimeoutRunning() {
        return TimeoutManager.getInstance().hasTimer(beTimeoutKey());
    }
}
