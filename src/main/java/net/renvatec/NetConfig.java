/*
 * Shared network settings held as mutable public statics, plus enums for network type, module type
 * and connection state. Request reads noRetryCmds and reconnectDelayMs, AccLogic filters its
 * reports through silentErrorCodes, and BaseLogic compares connection state against ConnState.
 */
package net.renvatec;

import app.config.AppConfig;
import stream.status.codes.StreamStatusCode;

import java.util.Arrays;
import java.util.List;

public class NetConfig {

    /**
     * 网络类型
     */
    public enum NetworkType {

        NETWORK_NONE,       // 无网络接入
        NETWORK_MOBILE,     // 2g/3g/4g
        NETWORK_WIFI        // wifi
    }

    /**
     * 服务模块类型
     */
    public enum LogicType {

        ACC,
    }

    /**
     * 连接状态
     */
    public enum ConnState {

        /**
         * IDLE is also what BaseLogic.getConnState returns while no connection object exists.
         */
        IDLE,
        CLOSED,
        CONNECTING,
        /**
         * Both CONNECTED and CONNECTING make BaseLogic skip opening another connection.
         */
        CONNECTED
    }

    /**
     * The int is copied once when this class loads, so later changes to AppConfig.defaultTimeout
     * are not seen here.
     */
    public static int defaultTimeoutMs = AppConfig.defaultTimeout;
    public static String connectTimeoutId = "CONNECT_TIMEOUT_ID";
    // 发送心跳间隔（毫秒）
    public static int heartbeatIntervalMs = 5000;
    // 请求未指定超时时使用的默认超时（毫秒）
    public static int reconnectDelayMs = 10000;
    // 超时重试次数
    public static int maxRetries = 3;
    // 通用请求超时（毫秒）
    public static int requestTimeoutMs = 20000;
    // 检测超时时间间隔（毫秒）
    public static int minIntervalMs = 200;
    // 心跳命令Id
    public static long[] heartbeatCmdIds = {1,3,4,5,6,7,8,10};
    // 断线重连错误码
    public static long[] reconnectCodes = {1,5,7,10};
    public static int pingIntervalMs = 5000;
    // 连接最大重试数
    public static int maxConnectRetries = 6;
    // 最大重连数
    public static int maxReconnectCount = 2;
    // 请求队列最大数量
    public static int maxQueueSize = 12;

    // 不允许重试的cmdId
    public static List<Integer> noRetryCmds = Arrays.asList(
            5,
            9, 21, CmdId.REQ_STARTPLAY.getCmdID(), CmdId.REQ_STOPPLAY.getCmdID()
    );

    // 静默错误码（不上报）
    public static List<StreamStatusCode> silentErrorCodes = Arrays.asList(
            StreamStatusCode.CODE_REQ_LAUNCH_GAME_SUCC,
            StreamStatusCode.CODE_QUEUE_INFO_SUCC
    );
}
