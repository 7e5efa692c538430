/*
 * Holds shared timer keys and durations in milliseconds, each key or timer id paired with the
 * timeout, retry or repeat interval that goes with it, plus a helper that prefixes class ids.
 * Every field is a public non-final static, so any code can reassign a value at runtime and every
 * later reader sees the change.
 */
package e.c.b.d.timeout;

public final class TimeoutConstants {
    /**
     * 开始stream的长链接超时事件
     * */
    public static String timeoutStartKey = "TIMEOUT_START_LSANDGSM_N";
    /**
     * Durations are written as seconds times 1000, so this one is 60,000 ms, one minute, and the
     * retry below is 20,000 ms.
     */
    public static long timeoutStartMillis = 60 * 1000;
    public static long timeoutStartRetryMillis = 20 * 1000;
    /**
     * 第一帧视频超时事件
     */
    public static String timeoutFirstFrameRetryKey = "TIMEOUT_REMDER_FIRST_FRAME_RETRY_N";
    public static long timeoutFirstFrameRetryMillis = 20 * 1000;
    /**
     * 分配超时时间
     */
    public static long timeoutAllocateRetryMillis = 10 * 1000;
    public static String timeoutAllocateKey = "TIMEOUT_ALLOCATE_RESOURCE";
    public static long timeoutAllocateMillis = 30 * 1000;
    /**
     * LS建立长链接超时
     */
    public static String timeoutLsConnectKey = "TIMEOUT_LS_CONNECT_TIMEOUT_N";
    /**
     * 120 * 1000 gives 120,000 ms, two minutes, the longest timeout in this class.
     */
    public static long timeoutLsConnectMillis = 120 * 1000;
    /**
     * 自动获取定时器
     */
    public static String timerIdRetrieve = "TIMER_ID_RETRIVE";
    public static long timerRetrieveIntervalMillis = 1000;
    /**
     * gameflow update
     */
    public static String timerIdGameFlow = "TIMER_ID_GAMEFLOW";
    public static long timerGameFlowIntervalMillis = 100;
    /**
     * view update
     */
    public static String timerIdUpdateDebugView = "TIMER_ID_UPDATE_DEBUG_VIEW";
    public static long timerUpdateDebugViewIntervalMillis = 100;
    /**
     * 重连定时器
     */
    public static String timerIdReconnect = "TIMER_ID_RECONNECT_time";
    public static long timerReconnectMillis = 60 * 1000;
    /**
     * 心跳 update
     */
    public static String timerIdHeartBeat = "TIMER_ID_HEART_BEAT";
    public static long timerHeartBeatIntervalMillis = 1000;


    // default values in timer
    public static int timerRetryCount = 3000;
    public static long timerDefaultMillis = 20 * 1000;
    public static int timerMaxRetries= 10;
    /**
     * Repeat period of the virtual stick's auto-repeat timers.
     */
    public static long TIMER_INTERVAL = 100;

    /**
     * Prepends the fixed prefix, so "42" becomes "_CLASS_ID_42"; a null argument yields
     * "_CLASS_ID_null" through string concatenation.
     */
    public static String buildClassId(String classId) {
        return "_CLASS_ID_" + classId;
    }
}
