/*
 * Tracks requests that are waiting for a response and ends each one either through a matching
 * response in dispatchResponse or through the final timeout in checkTimeouts. Subclasses supply
 * sendRequest. scheduleTimeoutCheck installs a timer with a 1000 ms interval that runs
 * checkTimeouts, which also resends requests that have waited long enough. Pending requests live
 * in a concurrent map keyed by themselves, so entries can be removed while the map is being
 * iterated.
 */
package net.rentarex.pending;

import app.debug.log.AppLogger;
import e.c.b.d.timeout.TimeoutCallback;
import e.c.b.d.timeout.TimeoutConstants;
import e.c.b.d.timeout.TimeoutManager;
import app.network.NetworkService;
import net.renvatec.NetConfig;
import net.renvatec.Request;

import java.util.concurrent.ConcurrentHashMap;

public abstract class RequestManager {
    private ConcurrentHashMap<Request, Request> pendingRequests;
    private String logTag;
    NetConfig.LogicType connectionType;

    abstract public void sendRequest(Request req);


    /**
     * A non-empty name matches on reqId, and an empty name falls back to comparing responseCmd
     * with cmd. The first match in map iteration order wins, so if several requests wait on the
     * same cmd, which one is answered is not fixed.
     */
    public Request findRequest(String name, int cmd) {
        for (Request r : pendingRequests.values()) {
            if (name.length() > 0 && r.reqId.equals(name)) {
                return r;
            } else if (name.length() == 0 && r.responseCmd == cmd) {
                return r;
            }
        }
        return null;
    }

    String getTag() {
        // The timer id combines the class name with the log tag, so each subclass and logic type
        // gets its own timer.
        return TimeoutConstants.buildClassId(getClass().getName() + logTag);
    }

    /**
     * The listener is compared by identity, and every request using it is removed without being
     * called back.
     */
    public void removeByCallback(NetworkService.ResponseListener react) {
        for (Request r : pendingRequests.values()) {
            if (r != null) {
                if (r.reqInfo == react) {
                    AppLogger.writeLog(3, logTag, "remove cmdID:" + r.cmdId + ",reqID:" + r.reqId);
                    pendingRequests.remove(r);
                }
            }
        }
    }

    public RequestManager(NetConfig.LogicType node1) {
        logTag = "pkgManager";
        pendingRequests = new ConcurrentHashMap<>();
        connectionType = node1;
        // For example, the logic type ACC gives the tag "ACC_pkgManager".
        logTag = connectionType + "_" + logTag;
    }

    /**
     * Receive a response to the corresponding request
     */
    public boolean dispatchResponse(MessageParser.ParsedMessage rsp) {
        final Request r = findRequest(rsp.name, rsp.cmd);
        if (r != null) {
            r.responseCmd = rsp.cmd;
            r.endTime = System.currentTimeMillis();

            AppLogger.writeLog(3, logTag, "onMessage dispatch message,rsp CmdID:" + rsp.cmd + ",reqID:" + rsp.name + ",detalMS=" + r.costFromLast());

            final NetworkService.ResponseListener exception = r.reqInfo;
            if (exception != null) {
                // The listener runs before the removal below, so a lookup made from inside it
                // still finds this request.
                exception.onResponse(r.responseCmd, rsp.payload, r);
            }

            // remove
            pendingRequests.remove(r);
            return true;
        } else {
            AppLogger.writeLog(6, logTag, "onMessage but not find rsp cmdID:" + rsp.cmd + ",reqID:" + rsp.name);
        }

        return false;
    }


    /**
     * Brush timeouts and resend requests
     */
    public void scheduleTimeoutCheck() {

        //Brush timeouts regularly
        TimeoutManager.getInstance().addTimer(this.getTag(), 1000, -1, new TimeoutCallback() {
            @Override
            public void onTimeout(String id, long elapsedMs) {
                checkTimeouts();
            }
        });
    }

    public void addRequest(Request req) {
        // Each request maps to itself, so adding the same request again replaces its entry instead
        // of duplicating it.
        pendingRequests.put(req, req);
    }

    /**
     * Resend requests that have not received responses
     */
    public void resendAll() {
        for (Request req : pendingRequests.values()) {
            AppLogger.writeLog(8, logTag, "onConnect() ,try send again,cmdID:" + req.cmdId + ",reqID:" + req.reqId);
            // Resetting lastTime makes checkTimeouts wait a full interval before the next resend.
            // startTime is left alone, so the overall deadline still counts from the first send.
            req.lastTime = System.currentTimeMillis();
            sendRequest(req);
        }
    }

    /**
     * Brush timeouts and resend requests
     */
    void checkTimeouts() {
        long now = System.currentTimeMillis();
        for (Request req : pendingRequests.values()) {

            long detalfromStart = now - req.startTime;
            // Once timeoutMs has passed since startTime, the request is ended and its listener's
            // onData is called as the timeout signal, with no response payload.
            if (detalfromStart >= req.timeoutMs) {//Time out

                req.endTime = System.currentTimeMillis();
                AppLogger.writeLog(8, logTag, "final timeout, dispatch timeout,reqID=" + req.reqId + ",reqCmdID=" + req.cmdId + ",detalMS=" + req.costFromStart());

                final NetworkService.ResponseListener exception = req.reqInfo;
                // Removing the request before onData means a response that arrives later finds
                // nothing and is logged as unmatched.
                pendingRequests.remove(req);

                if (exception != null) {
                    exception.onData(req);
                }
            } else {
                // unit timeout, re-send
                long detalfromLast = now - req.lastTime;
                // A resend needs both a share of the budget and at least 3000 ms since the last
                // send; with timeoutMs 12000 and maxRetries 3 the gap is 4000 ms, but with
                // timeoutMs 6000 the 3000 ms floor wins. Only requests whose noRetry flag is false
                // are resent.
                if (detalfromLast >= req.timeoutMs / NetConfig.maxRetries && detalfromLast >= 3000 && req.noRetry == false) {
                    AppLogger.writeLog(8, logTag, "timeout, try send again,cmdID:" + req.cmdId + "detalMS=" + detalfromLast);
                    req.lastTime = System.currentTimeMillis();

                    sendRequest(req);
                }
            }
        }
    }

    /**
     * By not calling onData
     */
    public void removeAll() {
        AppLogger.writeLog(8, logTag, "removeAll()");
        // All pending requests are dropped without notifying their listeners, and the periodic
        // check keeps running.
        pendingRequests.clear();
    }

    /**
     * This object is destroyed, clear all requests and stop timeouts
     */
    public void destroy() {
        pendingRequests.clear();
        // The periodic check stops after the map is cleared. A tick that runs in between finds no
        // requests to act on.
        TimeoutManager.getInstance().removeTimer(this.getTag());
    }

}
