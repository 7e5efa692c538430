/*
 * Record for one outgoing request: its ids, callback, body, timestamps and retry flag, plus
 * helpers that measure elapsed time once an end time is set. BaseLogic.sendMessage builds one per
 * message and hands it to the request queue.
 */
package net.renvatec;

import app.network.NetworkService.ResponseListener;

public class Request {

                    /**
                     * Stays 0 until assigned, and both cost methods return 0 while it is 0.
                     */
                    public long endTime;                        // 请求结束时间
    public int timeoutMs;
    // 通用数据
    public String reqId;                                        // 请求ID
    public int cmdId;                                           // 请求cmdId
    public int responseCmd;                                     // 响应cmdId
    public long startTime;                                      // 请求开始时间
    public long lastTime;                                       // 最后更新时间
    public ResponseListener reqInfo;                            // 响应注册信息
    public Object body;                                         // 请求包体
    public boolean noRetry;                                     // 不允许重试

    public Request(String id, int cmd, Object data, ResponseListener cb, int timeoutMs) {
        this.reqId = id;
        this.cmdId = cmd;
        // The expected reply command is the request command plus one, e.g. REQ_STARTPLAY 10000
        // expects 10001, which is RSP_STARTPLAY.
        this.responseCmd = cmd + 1;
        this.reqInfo = cb;
        // A zero or negative timeout falls back to NetConfig.reconnectDelayMs, so passing 0 gives
        // 10000 ms.
        this.timeoutMs = timeoutMs <= 0 ? NetConfig.reconnectDelayMs: timeoutMs;
        // The flag is true when the command is listed in noRetryCmds, so unlisted commands get
        // false here.
        this.noRetry = NetConfig.noRetryCmds.contains(this.cmdId);
        this.startTime = System.currentTimeMillis();
        this.lastTime = System.currentTimeMillis();
        this.body = data;
    }

    /**
     * 取请求结束时间与请求开始时间的间隔
     */
    public long costFromStart() {
        long ms = 0L;
        if ((startTime > 0) && (endTime > 0)) {
            ms = endTime - startTime;
        }
        return ms;
    }

    /**
     * 取请求结束时间与请求上次更新时间的间隔
     */
    public long costFromLast() {
        long ms = 0L;
        if ((lastTime > 0) && (endTime > 0)) {
            ms = endTime - lastTime;
        }
        return ms;
    }
}
