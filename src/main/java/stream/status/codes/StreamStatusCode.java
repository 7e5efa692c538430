/*
 * Defines the status and error events of a game-streaming session as enum constants. Each constant
 * carries a numeric report code, an app-facing code, a flag saying whether the app should exit,
 * and a message. The static lookups scan values() to map a report code back to its constant.
 * Constants are mutable singletons: set, setErrCodeMsg, the fallback in getEnum and getEnumEx, and
 * the public extra fields all write into the one shared instance, so a change made through one
 * caller is seen by every other holder of that constant. reportCodeMsg then folds the current
 * field values into a single log string.
 */
package stream.status.codes;

import android.text.TextUtils;

/**
 * The constructor passes each constant's four arguments in order (report code, app code, exit
 * flag, message) through set. That is the same method callers later use to overwrite them.
 */
public enum StreamStatusCode {
    /**
     * NONE and NORMAL both start with report code 0 and app code 0. getEnum returns NONE untouched
     * when both input codes are non-positive. NORMAL is the constant it overwrites to carry codes
     * that are not in the table.
     */
    NONE(0, 0, false, ""),
    NORMAL(0, 0, false, ""),

    /**
     * Report code 5200000 is also given to CODE_RTC_WSS_CONNECT_SUCCESS further down. The lookups
     * return the first match in declaration order, so getEnum(5200000, ...) and isExist(5200000)
     * both resolve to this constant.
     */
    NORMAL_EXIT(5200000, 1001, true, "游戏异常退出"),
    /**
     * A zero app code puts a constant outside both the isInError range (1000–1999) and the
     * isInStatus range (2000–2999), so such entries report as neither.
     */
    CODE_INIT_CONNECT_SUCC(100000, 0, false, "websocket首次连接成功"),
    /**
     * App code 1006 lies in the 1000–1999 band, so isInError() is true, and bExitApp() is true
     * here as well.
     */
    CODE_INIT_TOKEN_INVAID(100001, 1006, true, "token过期"),
    CODE_INIT_CONNECT_FAILED(100002, 0, false, "websocket连接失败"),
    CODE_INIT_AUTH_FAILED(100003, 1019, true, "未执行初始化"),
    CODE_INIT_BE_IDLE_TIMEOUT(100004, 0, false, "用户长时间未操作"),
    CODE_INIT_BE_HEART_TIMEOUT(100005, 0, false, "BE心跳超时"),
    CODE_INIT_CONNECT_CLOSED(100006, 0, false, "BE连接断开"),
    CODE_INIT_RECONNECT_TIMEOUT_TIMEOUT(100007, 1001, true, "websocket重连超时，串流连接未断开"),
    CODE_INIT_RECONNECT_TIMEOUT_NOCONNECT(100008, 2060, true, "websocket重连超时,串流连接也断开"),
    CODE_INIT_SDK_HEART_TIMEOUT(100009, 0, false, "SDK心跳超时"),
    CODE_INIT_RECONNECT_SUCCESS(100010, 0, false, "SDK重新连接BE成功"),
    CODE_INIT_CONNECT_NORMAL_SUCC(100021, 0, false, "非首次连接BE成功"),

    CODE_INIT_WAITING_LASTGAME_RELEASED(100022, 0, false, "警告，上一局实例未调用release释放"),
    CODE_INIT_START(100023, 0, false, "SDK开始初始化"),


    CODE_HTTP_DNS_SUCCESS(100100, 0, false, "DNS解析成功"),

    CODE_REQ_LAUNCH_GAME_SUCC(200000, 0, false, "登录游戏成功"),
    CODE_REQ_LAUNCH_GAME_SEND_FAILED(200002, 0, false, "登录游戏发送失败，无网络"),
    CODE_RSP_LAUNCH_GAME_SEND_TIMEOUT(200003, 0, false, "登录游戏发送超时"),
    CODE_RSP_LAUNCH_GAME_TOKEN_INVAID(200004, 1006, true, "登录游戏token失效"),
    CODE_RSP_LAUNCH_GAME_BALANCE_LOW(200005, 1010, true, "登录游戏剩余时长不足"),
    CODE_RSP_LAUNCH_GAME_CDKEY_INVAID(200006, 1014, true, "登录游戏CDKey错误"),
    CODE_RSP_LAUNCH_GAME_GAME_ID_NOT_EXIST(200007, 1007, true, "登录游戏ID错误"),
    CODE_RSP_LAUNCH_GAME_OTHER_GAME_RUNNING(200009, 0, false, "登录游戏失败另一个游戏正在运行"),
    CODE_RSP_LAUNCH_GAME_FAILED(200010, 1001, true, "游戏启动失败"),
    CODE_REQ_GAME_ID_INVAID(200011, 1007, true, "登录游戏ID必须大于0"),
    CODE_REQ_GAME_APP_TOKEN_INVAID(200019, 1016, true, "游戏token失效"),
    CODE_REQ_GAME_UPDATING(200020, 2016, true, "登录游戏正在更新中"),
    CODE_REQ_NOT_SUPPORT_H265(200025, 2041, true, "不支持265"),
    CODE_REQ_CODEC_H264(200030, 0, false, "sdk codec支持h264"),
    CODE_REQ_CODEC_H265(200031, 0, false, "sdk codec支持h265"),
    CODE_REQ_LAUNCH_GAME_PARSE_MSG_FAIL(200040, 1003, true, "解析网络包体失败"),

    /**
     * App code 2008 with a false exit flag: isInStatus() is true while bExitApp() stays false. A
     * status-band code therefore does not by itself imply exiting.
     */
    CODE_QUEUE_INFO_SUCC(300000, 2008, false, "服务器已满，正在排队中"),
    CODE_QUEUE_INFO_REQ_FAILED(300001, 0, false, "请求排队信息失败"),
    CODE_QUEUE_INFO_REQ_TIMEOUT(300002, 0, false, "请求排队信息超时"),
    CODE_QUEUE_INFO_RSP_300004(300004, 0, false, "用户未启动游戏"),
    CODE_QUEUE_INFO_RSP_300005(300005, 0, false, "游戏ID不匹配"),
    CODE_QUEUE_INFO_RSP_300006(300006, 0, false, "指定游戏未在排队状态"),
    CODE_QUEUE_INFO_RSP_300007(300007, 0, false, "携带的token非法"),
    CODE_QUEUE_INFO_RSP_300008(300008, 0, false, "请求vm_queue查询排队信息失败"),
    CODE_QUEUE_INFO_RSP_300009(300009, 0, false, "服务内部错误：查询游戏缓存失败（redis）"),

    /**
     * Several constants in this group share app code 1005 while keeping distinct report codes.
     * Only the report code identifies a constant in the lookups.
     */
    CODE_NOTIFY_GAME_STATUS_ALLOC_TIMEOUT(700004, 1005, true, "加载游戏超时"),
    CODE_NOTIFY_GAME_STATUS_ALLOC_GFE(700005, 2005, true, "服务器类型返回错误"),
    CODE_NOTIFY_GAME_STATUS_ALLOC_LS(700006, 2004, false, "资源分配成功"),
    CODE_NOTIFY_GAME_STATUS_QUEUING(700007, 2002, false, "服务器已满，正在排队"),//正在排队
    CODE_NOTIFY_GAME_STATUS_START_FAILED(700008, 1001, true, "服务器繁忙，请稍候再试!"),
    CODE_NOTIFY_GAME_STATUS_ALLOC_PREPARE(700009, 2003, false, "预分配阶段"),
    CODE_NOTIFY_GAME_STATUS_REALLOC_TIMEOUT(700010, 1005, true, "重新置换资源加载游戏超时"),
    /**
     * The extra spaces before the parenthesis do not affect the constant. The arguments are the
     * same four values every other entry passes.
     */
    CODE_NOTIFY_GAME_STATUS_QUEUE_OUT       (700011,2056,false, "排队完成，分配到了实例"),
    CODE_NOTIFY_GAME_STATUS_ARCHIVES_FAIL   (700012,2401,true, "云存档下载失败"),

    CODE_NOTIFY_GAME_STATUS_ALLOC_TIMEOUT_NOT_CONNECT(700020, 1005, true, "加载游戏超时,原因：websocket没有连接上"),
    CODE_NOTIFY_GAME_STATUS_ALLOC_TIMEOUT_LAUNCH_FAILED(700021, 1005, true, "加载游戏超时,原因：launch协议失败"),
    CODE_NOTIFY_CODEC_H264(700030, 0, false, "BE返回h264"),
    CODE_NOTIFY_CODEC_H265(700031, 0, false, "BE返回h265"),

    /**
     * Entries from here use seven-digit report codes. Lookup compares whole int values, so the
     * number of digits has no effect on matching.
     */
    CODE_SETUP_PLAYER_SUCC(1000000, 0, false, "创建硬解码播放器成功"),
    CODE_SETUP_PLAYER_FAILED(1000001, 1004, true, "解码器创建失败"),
    CODE_PLAYER_NOT_SUPPORT_ERROR(1000003, 1004, true, "BE判定为H265，客户端不支持H265，不能解码"),
    CODE_PLAYER_SUPPORT_ERROR(1000004, 0, false, "BE判定为H264，客户端支持H265和H264，能解码"),
    CODE_PLAYER_DEVICE_RENDER_L0W(1000005, 2050, false, "设备渲染性能低"),
    CODE_PLAYER_DEVICE_RECREATE(1000006, 0, false, "重新创建解码器"),
    CODE_PLAYER_CODEC_BLOCK(1000007, 2050, false, "解码器阻塞"),
    CODE_PLAYER_CODEC_EXCEPTION(1000008, 0, false, "解码器异常"),
    CODE_SETUP_SOFT_PLAYER_SUCC(1000010, 0, false, "创建软解码播放器成功"),
    CODE_LAUNCH_RESPONSE_LEVEL_INVALID(1000020, 0, false, "launch返回的profile不合法"),

    CODE_START_STREAM_SUCC(1100000, 0, false, "串流AVC连接成功"),
    CODE_START_STREAM_PLATFORM_INIT_FAILED(1100001, 0, false, "串流失败"),
    CODE_START_STREAM_NAME_RESOLUTION_FAILED(1100002, 0, false, "串流失败"),
    CODE_START_STREAM_RTSP_HANDSHEKE_FAILED(1100003, 0, false, "串流失败"),
    CODE_START_STREAM_CONTORL_INIT_FAILED(1100004, 0, false, "串流失败"),
    CODE_START_STREAM_VIDEO_INIT_FAILED(1100005, 0, false, "串流失败"),
    CODE_START_STREAM_AUDIO_INIT_FAILED(1100006, 0, false, "串流失败"),
    CODE_START_STREAM_INPUT_INIT_FAILED(1100007, 0, false, "串流失败"),
    CODE_START_STREAM_CONTROL_ESTBLISH_FAILED(1100008, 0, false, "串流失败"),
    CODE_START_STREAM_VIDEO_ESTBLISH_FAILED(1100009, 0, false, "串流失败"),
    CODE_START_STREAM_AUDIO_ESTBLISH_FAILED(1100010, 0, false, "串流失败"),
    CODE_START_STREAM_INPUT_ESTBLISH_FAILED(1100011, 0, false, "串流失败"),
    CODE_START_STREAM_NVSTREAMER_INIT_FAILED(1100012, 0, false, "串流失败"),
    CODE_START_STREAM_CANNOT_CONFIGUE_STREAMER_FAILED(1100013, 0, false, "串流失败"),
    CODE_START_STREAM_START_APP_FAILED(1100014, 0, false, "串流失败"),
    CODE_START_STREAM_START_LOCALLY_FAILED(1100015, 0, false, "串流失败"),
    /**
     * This entry is the only one in the 1100001–1100022 run that carries a non-zero app code and a
     * true exit flag. The others share one message and app code 0.
     */
    CODE_START_STREAM_FAILED_AFTER_REALLOC(1100016, 1002, true, "游戏已断开"),
    CODE_START_STREAM_STREAMER_FAILED(1100017, 0, false, "串流失败"),
    CODE_START_STREAM_CONNECT_FAILED(1100018, 0, false, "串流失败"),
    CODE_START_STREAM_SERVER_BUSY_FAILED(1100019, 0, false, "串流失败"),
    CODE_START_STREAM_CANNOT_FIND_GAME_FAILED(1100020, 0, false, "串流失败"),
    CODE_START_STREAM_SSL_HANDSHAKE_TIMEOUT(1100021, 0, false, "串流失败"),
    CODE_START_STREAM_HTTPS_FAILED(1100022, 0, false, "串流失败"),
    CODE_START_STREAM_LAUNCH_IO_FAILED(1100025, 0, false, "launch请求抛出IO异常"),
    CODE_START_STREAM_LAUNCH_RETRY_SUCC(1100026, 0, false, "launch重试成功"),
    CODE_START_STREAM_RELAUNCH_SUCC(1100027, 0, false, "重新分配资源后，串流AVC连接成功"),
    CODE_START_STREAM_URI_EXCEPTION(1100028, 0, false, "串流失败"),
    CODE_START_STREAM_CONNECTION_CLOSE_BY_PEER(1100029, 0, false, "串流失败"),
    CODE_START_STREAM_LAUNCH_SUCC(1100030, 0, false, "launch返回成功"),
    CODE_START_STREAM_LAUNCH_GAME_OVER(1100050, 2007, true, "游戏已结束"),

    /**
     * Report code 1110001 is declared among the 1100xxx entries. Declaration order only decides
     * which constant wins when two share a report code.
     */
    CODE_STREAM_CHANGE_ROTATE(1110001, 2054, false, "Rotation发生改变"),

    /**
     * 1100105 is declared after 1100110's neighbours in the listing; the scan is linear, so
     * out-of-order codes are still found.
     */
    CODE_START_STREAM_LAUNCH_RESPONSE_NULL_FAILED(1100105, 0, false, "launch服务器返回成功但包体无法解析"),
    CODE_START_STREAM_LAUNCH_EXECUTE_FAILED(1100106, 0, false, "launch连接返回失败"),

    CODE_START_STREAM_RESTARTGAME_EXECUTE_FAILED(1100107, 0, false, "restartGame连接返回失败"),
    CODE_START_STREAM_PRINTSCREEN_EXECUTE_FAILED(1100108, 0, false, "printScreen连接返回失败"),

    CODE_START_STREAM_RELAUNCH_RENDERED(1100110, 0, false, "重新launch后收到第一帧视频成功"),

    CODE_START_STREAM_CANCEL_SUCCESS(1100112, 0, false, "LS停止成功(cancel)"),

    CODE_RELAUNCH_GAME_SUCC(1200000, 0, false, "重新分配资源请求返回成功"),
    CODE_RELAUNCH_GAME_FAIL(1200001, 0, false, "重新分配资源请求返回失败"),
    CODE_RELAUNCH_GAME_SEND_FAIL(1200002, 0, false, "重新分配资源发送失败"),
    CODE_RELAUNCH_GAME_SEND_TIMEOUT(1200003, 0, false, "重新分配资源发送超时"),
    CODE_RELAUNCH_GAME_TOKEN_INVAID(1200004, 1006, true, "重新登录游戏token失效"),
    CODE_RELAUNCH_GAME_ID_INVAID(1200005, 1007, true, "游戏ID无效"),
    CODE_RELAUNCH_GAME_RESOURCE_INVALID(1200006, 0, false, "重新登录游戏携带的资源非法"),
    CODE_RELAUNCH_GAME_STATUS_INVAID(1200007, 1007, true, "重新登录游戏状态非法"),
    CODE_RELAUNCH_GAME_ERROR_1200010(1200010, 0, false, "请求vmmanager换资源失败"),
    CODE_RELAUNCH_GAME_ERROR_1200011(1200011, 0, false, "显式申请禁止置换资源"),

    CODE_REALLOC_NOTIFY_GAME_STATUS_ALLOC_LS(1200020, 0, false, "重新分配资源后，资源分配成功"),

    CODE_GSCLIENT_SEND_SUCC(1300000, 0, false, "gsclient发送开始游戏"),
    CODE_GSCLIENT_START_REQ_FAILED(1300001, 0, false, "gsclient发送开始游戏失败"),
    CODE_GSCLIENT_START_TIMEOUT(1300002, 0, false, "gsclient发送开始游戏发送超时"),

    CODE_GSM_NOTIFY_RENDER(1400000, 0, false, "收到GSM渲染通知"),
    CODE_GSM_NOTIFY_RSP_TIMEOUT(1400003, 1001, true, "服务器繁忙，请稍候再试!"),
    CODE_GSM_NOTIFY_END_STREAM_NO_RENDER(1400004, 1001, true, "没有收到渲染通知，结束串流"),
    CODE_BE_NOTIFY_START_GAME_TIMEOUT(1400006, 2013, true, "开始游戏超时断开"),
    CODE_CONTROL_WINDOW_READY_RENDER       (1400008,0,false, "control 通道收到 window readyRender"),
    CODE_BE_NOTIFY_RENDER(1400010, 0, false, "收到BE渲染通知"),

    CODE_GSM_NOTIFY_CONTROL_RENDER         (1400014,0,false, "control通道收到readyRender1"),
    CODE_GSM_NOTIFY_CONTROL_RENDER_2       (1400015,0,false, "control通道收到readyRender2"),
    CODE_GSM_NOTIFY_CONTROL_END_STREAM     (1400016,0,false, "control通道收到endStream"),
    CODE_GSM_NOTIFY_TIMER_RENDER_2         (1400017,0,false, "通过launch返回时间触发readyRender2"),

    CODE_READY_RENDER_GSM_BE(1400020, 0, false, "同时收到GSM和BE的readyRender"),
    CODE_READY_RENDER_BE(1400021, 0, false, "只收到BE的readyRender"),
    CODE_READY_RENDER_GSM(1400022, 0, false, "只收到GSM的readyRender"),
    CODE_READY_RENDER_NONE(1400023, 0, false, "没有收到GSM和BE的readyRender"),

    CODE_IPUT_FIRST_FRAME(1500000, 0, false, "解码器成功收到第一帧视频"),
    /**
     * Several "timeout" entries in this block carry app code 1001 with exit true. isInError() and
     * bExitApp() are both true for them.
     */
    CODE_IPUT_FIRST_FRAME_TIMEOUT(1500001, 1001, true, "游戏已断开"),
    CODE_IPUT_FIRST_FRAME_AFTER_RENDER_NOTIFY_TIMEOUT(1500002, 1001, true, "游戏已断开"),

    CODE_IPUT_CONNECT_VIDEO(1500003, 0, false, "video连接成功"),//视频连接成功
    CODE_IPUT_CONNECT_AUDIO(1500004, 0, false, "audio连接成功"),//音频连接成功
    CODE_IPUT_CONNECT_CONTROL(1500005, 0, false, "control连接成功"),
    CODE_IPUT_REC_VIDEO(1500023, 0, false, "video收包成功"),
    CODE_IPUT_REC_AUDIO(1500024, 0, false, "audio收包成功"),
    /**
     * The _3 to _7 constants hold report codes 1500025–1500029. Being declared first, they are
     * what a lookup by any of those numbers returns.
     */
    CODE_IPUT_REC_VIDEO_3(1500025, 0, false, "video收到第50个包"),
    CODE_IPUT_REC_VIDEO_4(1500026, 0, false, "video收到第200个包"),
    CODE_IPUT_REC_VIDEO_5(1500027, 0, false, "video成功收齐第一帧的rtp包"),
    CODE_IPUT_REC_VIDEO_6(1500028, 0, false, "video组合出第一帧 IDR"),
    CODE_IPUT_REC_VIDEO_7(1500029, 0, false, "video组合出第一帧 Frame"),

    /**
     * These five reuse 1500025–1500029 from the _3 to _7 constants above. Because the scan stops
     * at the first match, they can only be reached by naming them directly, never through getEnum,
     * getEnumEx or isExist.
     */
    CODE_IPUT_REC_VIDEO_FIFTY(1500025, 0, false, "video收到第50个包"),
    CODE_IPUT_REC_VIDEO_TWO_HUNDRAD(1500026, 0, false, "video收到第200个包"),
    CODE_IPUT_REC_VIDEO_RTP(1500027, 0, false, "video成功收齐第一帧的rtp包"),
    CODE_IPUT_REC_FIRST_IDR(1500028, 0, false, "video组合出第一帧 IDR"),
    CODE_IPUT_REC_FRAME_FIRST(1500029, 0, false, "video组合出第一帧 Frame"),

    CODE_IPUT_FIRST_FRAME_SHORT_TIMEOUT(1500030, 0, false, "超过20秒未收到第一帧"),

    /**
     * App code 2095 with exit false: isInStatus() is true, marking a status rather than a
     * terminating event.
     */
    CODE_RENDER_SUCC(1600000, 2095, false, "解码器成功渲染第一帧视频"),
    CODE_RENDER_TIMEOUT(1600001, 1001, true, "游戏已断开"),
    CODE_RENDER_AFTER_RENDER_NOTIFY_TIMEOUT(1600002, 1001, true, "游戏已断开"),

    CODE_RELOCATE_RENDER_SUCC(1600003, 0, false, "重新分配资源，渲染第一帧数据，串流成功"),  //重新置换资源后，视频第一帧成功渲染

    CODE_FRAME_DISPLAY(1700000, 2001, false, "游戏开始渲染"),  //开始渲染正常游戏帧

    CODE_RESUME_FRAME_DISPLAY(1700001, 2017, false, "恢复串流成功"),//串流恢复成功

    CODE_GAME_FRAME_DISPLAY(1700002, 2040, false, "游戏画面出现成功"),

    CODE_STREAM_TERMINATE_NO_NETWORK(1800000, 0, false, "网络断开"),
    CODE_STREAM_TERMINATE_RESUME_STREAM(1800001, 0, false, "重新尝试串流"),
    CODE_STREAM_TERMINATE_OTHER_CASES(1800002, 1002, true, "串流失败"),//串流失败，无法恢复
    CODE_STREAM_TERMINATE_RESUME_FAILED(1800003, 2018, false, "恢复串流失败"),//串流恢复失败
    CODE_STREAM_TERMINATE_CONNECT_FAILED(1800004, 1001, true, "连接串流失败"),//串流连接失败
    CODE_STREAM_TERMINATE_ALL(1800005, 2052, false, "串流中断"),

    /**
     * The entries in this block that end the stream carry exit true with app codes in the 2000
     * band. isInStatus(), not isInError(), is true for them.
     */
    CODE_STREAM_END_STREAM_AFTER_RENDER(1900000, 2007, true, "收到渲染通知，结束串流"),
    CODE_STREAM_END_BALLANCE_LOW(1900002, 2011, true, "余额不足断开游戏"),//余额不足断开游戏
    CODE_STREAM_END_INPUT_TIMEOUT(1900003, 2012, true, "游戏空闲断开"),//游戏空闲断开
    CODE_STREAM_END_NO_NETWORK(1900004, 2020, true, "网络异常，无法连接服务器"),//无网，直接关闭游戏
    CODE_INPUT_TIMEOUT_NOTIFY(1900006, 2006, false, "检测到您长时间未操作，游戏即将关闭"),
    CODE_STREAM_BALLANCE_LOW(1900010, 2010, false, "余额不足提醒"),//余额不足提醒
    CODE_STREAM_TIMEOUT_NOTIFY(1900011, 2501, false, "指定时长耗尽提醒"),

    CODE_END_STREAM_GSM_BE(1900020, 0, false, "同时收到GSM和BE的endStream"),
    CODE_END_STREAM_BE(1900021, 0, false, "只收到BE的endStream"),
    CODE_END_STREAM_GSM(1900022, 0, false, "只收到GSM的endStream"),
    CODE_END_STREAM_NONE(1900023, 0, false, "没有收到GSM和BE的endStream"),

    CODE_RELEASE_GSCLIENT_STOP_SUCC(2000000, 0, false, "GSM停止成功"),
    CODE_RELEASE_BE_EXIT_SUCC(2000001, 0, false, "BE退出游戏成功"),
    CODE_RELEASE_BE_EXIT_REQ_FAIL(2000002, 0, false, "BE退出游戏请求失败"),
    CODE_RELEASE_BE_EXIT_REQ_TIMEOUT(2000003, 0, false, "BE退出游戏请求超时"),
    /**
     * The four parameter-validation entries share app code 1017 and exit true, so callers cannot
     * tell them apart by errCode() alone. They differ by report code and message.
     */
    CODE_PARAMS_AREATYPE_INVALID(2000014, 1017, true, "areaType不可小于0"),
    CODE_PARAMS_STEAM_ERROR(2000015, 1017, true, "steam游戏参数设置错误"),
    CODE_PARAMS_LEGEND_ERROR(2000016, 1017, true, "传奇游戏参数设置错误"),
    CODE_PARAMS_JSON_INVALID(2000017, 1017, true, "json参数格式非法"),

    CODE_BE_TERMINATE_GAME(2100003, 2044, true, "游戏被终止"),

    CODE_GSCLIENT_NOTIFY_DISCONNECT(2500001, 0, false, "gsclient连接断开"),
    CODE_GSCLIENT_NOTIFY_TIMEOUT(2500002, 0, false, "gsclient连接超时"),

    CODE_BE_NOTIFY_TOKEN_INVAID(2600000, 1006, true, "token过期"),
    CODE_BE_NOTIFY_KICKOFF(2600001, 2009, true, "游戏被踢下线"),
    CODE_BE_NOTIFY_JUMPKICK(2600002, 2057, true, "您已被踢下线"),

    CODE_BE_TRANS_INFO(2600003, 2015, false, "透传参数"),

    CODE_CONFIG_SUCC(2700000, 0, false, "手柄json配置文件读取成功"),
    CODE_CONFIG_FAILED(2700001, 0, false, "手柄json配置文件gid不匹配"),
    CODE_CONFIG_FILE_NOT_EXIST(2700002, 0, false, "手柄json配置文件不存在"),

    CODE_APP_RELEASE(3100000, 0, false, "App调用release"),

    CODE_APP_STATUS_ON_STOP(3200000, 0, false, "app切换到后台"),
    CODE_APP_STATUS_ON_RESUME(3200001, 0, false, "app切换到前台"),
    CODE_APP_STATUS_NEYWORK_WIFI(3200002, 0, false, "网络状态发生变化wifi连接"),
    CODE_APP_STATUS_NETWORK_MOBILE(3200003, 0, false, "网络状态发生变化移动连接"),
    CODE_APP_STATUS_NETWORK_NONE(3200004, 0, false, "网络状态发生变化无网络"),
    CODE_APP_TRY_RESUME_STREAM(3200005, 2053, false, "重新恢复串流"),
    CODE_DELAY_LOSS_REPORT(3200006, 0, false, "延迟丢包"),
    CODE_APP_STATUS_ON_STOP_ERROR(3200010, 2022, true, "您在后台时间太久，游戏退出"),
    CODE_GAMEPAD_INFO_REPORT(3200020, 0, false, "手柄信息数据上报"),

    CODE_APP_LAUNCH_SUCCRSS(3300000, 0, false, "启动游戏后，第一次看到游戏画面成功"),
    CODE_APP_LAUNCH_FAILED(3300001, 0, false, "启动游戏，第一次看到游戏画面失败"),
    CODE_APP_LAUNCH_ABANDON(3300002, 0, false, "启动游戏后，App放弃开始游戏"),
    CODE_APP_LAUNCH_SUCCESS_SHOW_VIEW(3300010, 0, false, "启动游戏后，第一次看到真实游戏画面成功"),

    CODE_APLY_AREA_SUCCESS(3400000, 0, false, "区域申请成功"),
    CODE_APLY_AREA_INVALID_INPUT_PARAM(3400001, 1001, true, "请求参数非法"),
    CODE_APLY_AREA_INVALID_TOKEN(3400002, 1006, true, "请求token非法"),
    CODE_APLY_AREA_GAME_INVALID(3400003, 1007, true, "游戏不可用"),
    CODE_APLY_AREA_OTHERGAME_RUNNING(3400004, 0, false, "另一个游戏运行中"),
    CODE_APLY_AREA_TARGET_NOT_SUCCESS_EXISTS(3400013, 2042, true, "房主信息不可用"),
    CODE_APLY_AREA_TARGET_NOT_SUCCESS(3400014, 2043, true, "目标用户未启动成功"),
    CODE_APLY_AREA_TARGET_CUTTING(3400015, 2043, true, "用户正在切屏中"),
    CODE_APLY_AREA_NOT_SUPPORT_PLAYMODE(3400016, 2042, true, "不支持的启动模式"),
    CODE_APLY_AREA_NOT_SUPPORT_JOINMODE(3400017, 2042, true, "不支持的加入模式"),
    CODE_APLY_AREA_CUTSCREEN_STOP(3400018, 2043, true, "主设备禁止切屏"),
    CODE_APLY_AREA_ASSIST_STOP(3400019, 2043, true, "主用户禁止协助"),

    CODE_APLY_AREA_NULL_BODY(3400021, 0, false, "区域申请获取内容失败"),

    CODE_APLY_AREA_FINAL_FAIL(3400022, 1001, true, "区域申请失败，请检查网络"),

    /**
     * Report code 3400020 is declared after 3400021 and 3400022. Lookup is unaffected because no
     * other constant uses this number.
     */
    CODE_APLY_AREA_CONNECT_FAIL(3400020, 0, false, "区域申请连接失败"),

    CODE_APLY_AREA_NOT_SUPPORT_AGAINST(3400027, 2043, true, "主用户禁止对战"),
    CODE_APLY_AREA_DEVICE_RESTRICT(3400028, 2042, true, "用户设备类型限制"),
    CODE_APLY_AREA_TARGET_NOT_SUPPORT(3400029, 2042, true, "目标用户不是主用户"),

    CODE_APLY_AREA_PARSE_INFO_FAILED(3400030, 2042, true, "解析区域接入信息失败"),
    CODE_APLY_AREA_PARSE_DISABLE_SCREEN(3400031, 2043, true, "同实例模式下禁止老版本互踢"),

    CODE_APLY_AREA_BALANCE_LIMIT(3400033, 1010, true, "余额不足"),
    CODE_APLY_AREA_UNION_QUEUE(3400034, 0, false, "服务器已满，正在排队中"),

    CODE_ARCHIVE_NAME(3400037, 2061, true, "无法以指定存档启动"),
    CODE_ARCHIVE_NAME_NOT_MATCH(3400038, 2061, true, "存档所属游戏与启动游戏不符"),


    /**
     * Each HTTP event entry carries app code 1001 and exit true, so isInError() and bExitApp()
     * hold for all of them. Their messages are event names rather than user-facing text.
     */
    CODE_APLY_AREA_HTTP_EVENT_CALLSTART      (3400300,1001,true,"callStart"),//请求开始
    CODE_APLY_AREA_HTTP_EVENT_DNSSTART       (3400301,1001,true,"dnsStart"),//DNS解析开始
    CODE_APLY_AREA_HTTP_EVENT_DNSEND        (3400302,1001,true,"dnsEnd"),//DNS解析结束
    CODE_APLY_AREA_HTTP_EVENT_CONNECT_START (3400303,1001,true,"connectStart"),//TCP连接开始
    CODE_APLY_AREA_HTTP_EVENT_SECURE_CONNECT_START  (3400304,1001,true,"secureConnectStart"),//开始TLS握手
    CODE_APLY_AREA_HTTP_EVENT_SECURE_CONNECT_END    (3400305,1001,true,"secureConnectEnd"),//TLS握手结束
    CODE_APLY_AREA_HTTP_EVENT_CONNECT_END           (3400306,1001,true,"connectEnd"),//连接结束
    CODE_APLY_AREA_HTTP_EVENT_CONNECT_FAIL          (3400307,1001,true,"connectFailed"),//连接失败
    CODE_APLY_AREA_HTTP_EVENT_CONNECT_ACQUIRED      (3400308,1001,true,"connectionAcquired"),//获得连接
    CODE_APLY_AREA_HTTP_EVENT_REQ_HEADER_START      (3400309,1001,true,"requestHeadersStart"),//开始发送请求头
    CODE_APLY_AREA_HTTP_EVENT_REQ_HEADER_END        (3400310,1001,true,"requestHeadersEnd"),//发送请求头结束
    CODE_APLY_AREA_HTTP_EVENT_REQ_BODY_START        (3400311,1001,true,"requestBodyStart"),//开始发送请求体
    CODE_APLY_AREA_HTTP_EVENT_REQ_BODY_END          (3400312,1001,true,"requestBodyEnd"),//发送请求体结束
    CODE_APLY_AREA_HTTP_EVENT_RSP_HEADER_START      (3400313,1001,true,"responseHeadersStart"),//开始接收到响应头
    CODE_APLY_AREA_HTTP_EVENT_RSP_HEADER_END        (3400314,1001,true,"responseHeadersEnd"),//接收到响应头结束
    CODE_APLY_AREA_HTTP_EVENT_RSP_BODY_START        (3400315,1001,true,"responseBodyStart"),//开始接收到响应体
    CODE_APLY_AREA_HTTP_EVENT_RSP_BODY_END          (3400316,1001,true,"responseBodyEnd"),//接收到响应体结束
    CODE_APLY_AREA_HTTP_EVENT_CONNECT_RELEASE       (3400317,1001,true,"connectionReleased"),//释放连接
    /**
     * The last HTTP event entry jumps from 3400317 to 3400320; lookup by 3400318 or 3400319 finds
     * nothing in this block.
     */
    CODE_APLY_AREA_HTTP_EVENT_404                   (3400320,1001,true,"404错误，页面不存在"),

    CODE_RELEASE_AREA_SUCCESS(3500000, 0, false, "区域释放成功"),
    CODE_RELEASE_AREA_FAIL(3500007, 0, false, "区域释放失败"),

    CODE_WEBSOCKET_CLOSE_GAMEOVER(3600000, 2007, true, "游戏已结束"),
    CODE_WEBSOCKET_CLOSE_TOKENVALID(3600001, 0, false, "首次连接游戏token过期"),
    CODE_WEBSOCKET_CLOSE_RESUME_TOKENVALID(3600002, 1006, true, "游戏token中途发生过期"),
    CODE_WEBSOCKET_CLOSE_BE_EXCEPTION(3600003, 0, false, "websocket 4002,BE 异常"),
    CODE_WEBSOCKET_CLOSE_KICKOFF(3600004, 2009, true, "websocket 4003,被踢下线"),
    CODE_WEBSOCKET_CLOSE_CONNECTION_IDLE(3600005, 0, false, "websocket 4004，连接空闲超时"),
    CODE_WEBSOCKET_CLOSE_LOGOUT(3600006, 0, false, "websocket 4005，用户注销登录"),
    CODE_INTERFACE_PAUSESTREAM(3600007, 0, false, "用户暂停串流"),
    CODE_INTERFACE_RECOVERSTREAM(3600008, 0, false, "用户恢复串流"),


    CODE_IPV6_STREAM(3700001, 0, false, "使用了ipv6串流"),
    CODE_IPV4_NOT_OPEN_PRIORITY(3700002, 0, false, "使用了ipv4串流，原因：未开启ipv6优先"),
    CODE_IPV4_IPV6_NOT_EXIST(3700003, 0, false, "使用了ipv4串流，原因：后台未下发ipv6地址"),
    CODE_IPV4_IPV6_NOT_CONNECT(3700004, 0, false, "使用了ipv4串流，原因：无法连接到后台下发的ipv6地址"),
    CODE_IPV4_DOMAIN_PARSE_FAILED(3700010, 0, false, "使用了ipv4串流，原因：域名解析失败"),
    CODE_IPV4_DOMAIN_NOT_EXIST_IPV6(3700011, 0, false, "使用了ipv4串流，原因：域名无法解析出IPv6地址"),
    CODE_ADDRESS_PARSE_FAILED(3700005, 0, false, "ws域名解析失败"),
    CODE_AREA_IPV6_ADDRESS(3700006, 0, false, "area使用了ipv6地址"),
    CODE_AREA_IPV6_NOT_OPEN_PRIORITY(3700007, 0, false, "area使用了ipv4地址，原因：未开启ipv6优先"),
    CODE_AREA_IPV6_NOT_CONNECT(3700008, 0, false, "area使用了ipv4地址，原因：无法连接到ipv6地址"),
    CODE_AREA_IPV6_NOT_EXISTS(3700009, 0, false, "area使用了ipv4地址，原因：没有IPV6地址"),
    CODE_ADDRESS_PARSE_START(3700012, 0, false, "ws开始域名解析"),
    CODE_ADDRESS_PARSE_SUCCESS(3700013, 0, false, "ws域名解析成功"),
    CODE_AREA_IPV4_NOT_EXISTS(3700014, 0, false, "area域名解析不出ipv4地址"),
    CODE_STREAM_IPV4_NOT_EXISTS(3700015, 0, false, "ls串流域名解析不出ipv4地址"),
    CODE_ALI_HTTP_DNS_SUCCESS(3700020, 0, false, "HttpDns域名解析成功"),
    CODE_ALI_HTTP_DNS_FAIL(3700021, 0, false, "HttpDns域名解析失败"),

    /*AllocGamepad的码值从3800000~3899999*/
    CODE_ALLOC_GAMEPAD_SUCCESS(3800000, 0, false, "申请手柄成功"),//申请手柄成功
    CODE_ALLOC_CACHE_FAILED(3800001, 0, false, "查询游戏缓存失败"),
    CODE_ALLOC_GAMEPAD_FAILED(3800002, 0, false, "申请手柄失败"),//申请手柄失败
    CODE_ALLOC_RESOURCE_NOT_PREPARED(3800003, 0, false, "资源分配未成功"),
    CODE_ALLOC_RESOURCE_LOCKED(3800004, 0, false, "申请手柄获取zk锁失败"),
    CODE_ALLOC_INVALID_RESOURCE(3800005, 0, false, "非法的手柄凭证"),
    CODE_ALLOC_HAS_ALLOCATE(3800006, 0, false, "指定手柄已被申请过"),
    CODE_ALLOC_HAS_USERD(3800007, 0, false, "指定插槽已被使用"),
    CODE_ALLOC_AUTH_FAILED(3800008, 0, false, "授权远程手柄失败"),
    CODE_ALLOC_AUTH_SUCCESS(3800009, 0, false, "授权远程手柄成功"),
    CODE_ALLOC_ALL0CATE_LOCAL_SUCCESS(3800010, 0, false, "申请本地手柄成功"),
    CODE_ALLOC_ALLOCATE_REMOTE_SUCCESS(3800011, 0, false, "申请远程手柄成功"),
    /**
     * This is the one entry in the gamepad-allocation block with a non-zero app code and exit
     * true.
     */
    CODE_ALLOC_ALLOCATE_REMOTE_SUCCESS_MAX_LIMIT(3800012, 2201, true, "扫码设备数量达到上限"),
    /*FreeGamepad的码值从3900000~3999999*/
    CODE_FREE_GAMEPAD_SUCCESS(3900000, 0, false, "释放手柄成功"),//释放手柄成功
    CODE_FREE_CACHE_FAILED(3900001, 0, false, "查询游戏缓存失败"),
    CODE_FREE_GAMEPAD_FAILED(3900002, 0, false, "释放手柄失败"),//释放手柄失败
    CODE_ALLOC_RELEASE_LOCKED(3900003, 0, false, "释放手柄获取zk锁失败"),
    CODE_ALLOC_RELEASE_WATCH_SVPAD_NOT_MATCH(3900004, 0, false, "本地dpad与vpad映射与请求不匹配"),
    CODE_ALLOC_RELEASE_WATCH_SUCCESS(3900005, 0, false, "用户回收手柄控制权成功"),
    CODE_ALLOC_RELEASE_NO_PERMISSION(3900006, 0, false, "用户无权限回收手柄控制权"),
    CODE_ALLOC_RELEASE_NO_ALLOCATE(3900007, 0, false, "请求回收未申请的手柄控制权"),
    CODE_ALLOC_RELEASE_NO_ALLOCATE_VPAD(3900008, 0, false, "请求释放未使用的手柄插槽"),
    /*协助码值从4000000~4099999*/
    CODE_ASSIST_START(4000000, 2026, false, "通知被协助者开始协助"),
    CODE_ASSIST_STOP(4000001, 2027, false, "通知被协助者停止协助"),
    CODE_ASSIST_INTERRUPT(4000002, 2028, true, "通知协助者中断协助(被踢)"),
    CODE_ASSIST_STOP_GAME(4000003, 2029, true, "协助游戏终止"),
    CODE_BATTLE_JOIN(4000004, 2030, false, "加入对战"),
    CODE_BATTLE_LEAVE(4000005, 2031, false, "离开对战"),
    CODE_BATTLE_INTERRUPT(4000006, 2032, true, "中断对战(被踢)"),
    CODE_BATTLE_STOP_GAME(4000007, 2033, true, "对战游戏终止"),
    /**云切屏的码值，从4000008开始**/
    CODE_SCREEN_CUT_SUCCESS(4000008, 2034, true, "通知被切屏设备切屏成功"),
    CODE_SCREEN_CUT_FAILED(4000009, 2035, true, "通知切屏设备切屏失败"),
    CODE_BATTLE_JOIN_FAILED(4000010, 2036, true, "加入对战失败"),
    CODE_ASSIST_JOIN_FAILED(4000011, 2037, true, "协助失败"),
    /** 主用户协助被协助的码值4100000 **/
    CODE_ASSIST_ASSIST_HOST_FAILED(4100004, 2038, true, "协助目标不是房主"),
    CODE_ASSIST_ASSIST_HOST_FAILED_OTHER(4100005, 2039, true, "协助目标已经被其他人协助"),
    /*** 对战最大数量限制,4200000起 **/
    CODE_AGAINST_MAX_NUMBER(4200004, 2042, true, "对战人数已经到达最大数量"),
    /*自由模式的状态码从4500000开始*/
    CODE_FREE_FREE_MODE_JOIN(4500000, 2080, false, "加入观看成功"),
    CODE_FREE_JOIN_FAILED(4500001, 2082, true, "加入房间失败"),
    CODE_FREE_CONTROL_JOIN(4500002, 2081, false, "离开观看成功"),
    CODE_FREE_CONTROL_JOIN_EXIT(4500003, 2086, true, "房主退出游戏"),
    /*自由模式手柄控制权*/
    CODE_FREE_JOIN_CONTROL_REMOTE(4600000, 2100, false, "远程手柄加入"),
    CODE_FREE_LEAVE_CONTROL_REMOTE(4600001, 2101, false, "远程手柄退出"),
    CODE_FREE_DISABLE_CONTROL_REMOTE(4600002, 2102, false, "远程手柄被禁用"),
    CODE_FREE_DISABLE_CONTROL_REMOTE_SUCCESS(4600003, 2200, false, "远程手柄加入成功"),
    CODE_FREE_DISABLE_CONTROL_REMOTE_FAILED(4600004, 2201, true, "远程手柄加入失败"),
    CODE_FREE_JOIN_CONTROL(4600005, 2083, false, "同实例手柄加入"),
    CODE_FREE_LEAVE_CONTROL(4600006, 2084, false, "同实例手柄退出"),
    CODE_FREE_DISABLE_CONTROL(4600007, 2085, false, "同实例手柄被禁用"),
    /*JSON配置文件请求*/
    CODE_CONFIG_HTTP_FILE_SUCCESS(5100000, 0, false, "json配置文件http请求成功"),
    CODE_CONFIG_HTTP_FILE_FAILED(5100001, 0, false, "json配置文件http请求失败"),
    CODE_CONFIG_NEW_FILE_SUCCESS(5100002, 0, false, "读取线上最新配置json"),
    CODE_CONFIG_CACHE_FILE_SUCCESS(5100003, 0, false, "读取缓存文件配置json"),
    CODE_CONFIG_LOCAL_FILE_SUCCESS(5100004, 0, false, "读取本地文件配置json"),
    CODE_CONFIG_LOCAL_FILE_FAILED(5100005, 0, false, "所有文件读取失败"),
    //使用第二次请求的内容返回成功
    CODE_CONFIG_LOCAL_FILE_FAILED_SUCCESS(5100006, 0, false, "第一次请求失败后，重新后请求成功"),

    /**
     * Report code 4300002 is declared after the 5100000 block. As with other out-of-order entries,
     * lookup is unaffected.
     */
    CODE_STREAM_CONFIRM_FAILED(4300002, 0, false, " 确认串流获取zk锁失败"),

    CODE_AUTH_SUCCESS(4700001, 0, false, "鉴权接口请求成功"),
    CODE_AUTH_FAILED(4700002, 0, false, "鉴权接口请求失败"),
    CODE_AUTH_FAILED_CONTENT(4700003, 1018, true, "鉴权接口内容错误"),


    CODE_ACCESSKEY_ERROR(4800000,1009,true,"accessKey错误，未授权"),

    /*rtc*/
    CODE_RTC_WSS_CONNECT_SUCCESS(5200000, 0, false, "WebRTC wss 连接成功"),
    CODE_RTC_WSS_CONNECT_FAIL(5200001, 0, false, "WebRTC wss 连接Fail"),
    CODE_RTC_WSS_CONNECT_START(5200002, 0, false, "WebRTC wss 开始连接.."),
    CODE_RTC_WSS_SDP_EXCHANGE(5200003, 0, false, "WebRTC sdp信令交换"),
    CODE_RTC_PEER_CONNECTION_CONNECTED(5200004, 0, false, "WebRTC PeerConnection 已连接成功"),
    /**
     * Report code 5200005 appears again on CODE_STREAM_CONNECTION_INIT below. Lookups return this
     * RTC constant because it comes first.
     */
    CODE_RTC_PEER_CONNECTION_DISCONNECTED(5200005, 0, false, "WebRTC PeerConnection 断开"),


    /**
     * Sharing 5200005 with the RTC disconnect entry means this constant is reachable only by name,
     * not through the numeric lookups.
     */
    CODE_STREAM_CONNECTION_INIT                 (5200005,0,false, "StreamFactory初始化"),
    CODE_STREAM_CONNECTION_CREATE_INSTANCE      (5200006,0,false, "创建StreamConnection实例"),
    CODE_STREAM_CONNECTION_CREATE_RENDER_VIEW   (5200007,0,false, "创建RenderView"),
    CODE_STREAM_CONNECTION_CREATE_PLAYER_VIEW   (5200008,0,false, "创建Player"),
    CODE_STREAM_CONNECTION_UNINIT               (5200009,0,false, "StreamFactory释放"),

    /**
     * END holds report code 0, like NONE. The lookups only scan when reportCode > 0, so END is
     * never returned by them.
     */
    END(0, 0, false, "");

    /**
     * This is the key every lookup compares against. It is not final: when set rewrites it on
     * NORMAL, later scans can match NORMAL by the new number.
     */
    private int mReportCode;
    /**
     * The value range drives classification: 1000–1999 makes isInError() true, 2000–2999 makes
     * isInStatus() true, and anything else, including 0, makes both false.
     */
    private int mAppErrCode;
    private boolean mbExitApp;
    private String mAppErrCodeMsg;

    public int mAppValue1;
    public int mAppValue2;

    /**
     * When this is greater than 0, reportCodeMsg appends the milliseconds elapsed since this
     * wall-clock time. set resets it to 0, so it must be assigned after any set call to take
     * effect.
     */
    public long mStartTimeMS;
    /**
     * Together with mReportCodeParams and mReportCodeDebugMsg, this is appended to reportCodeMsg
     * only when non-empty. set does not clear any of the three, so values stay on the shared
     * constant until overwritten.
     */
    public String mAppExParams;
    public String mReportCodeParams;
    public String mReportCodeDebugMsg;

    /**
     * Routing through set makes a fresh constant's fields identical to what a later set with the
     * same arguments would produce, with mStartTimeMS at 0.
     */
    StreamStatusCode(int reportCode, int appErrCode, boolean exitApp, String appErrCodeMsg) {
        set(reportCode, appErrCode, exitApp, appErrCodeMsg);

    }

    /**
     * Resolves a report code to a constant. A known positive code returns the matching constant
     * as-is and ignores the other three arguments. For example, getEnum(100001, 5, false, "x")
     * still yields app code 1006 and exit true. Otherwise it returns NONE when both codes are
     * non-positive, or NORMAL rewritten with all four arguments.
     */
    public static StreamStatusCode getEnum(int reportCode, int appErrCode,
                                           boolean exitApp, String appErrCodeMsg) {
        // Scanning is skipped for report codes of 0 or below. Constants whose report code is 0
        // (NONE, END, and NORMAL before any set) are never matched by number.
        if (reportCode > 0) {
            // values() returns a new array on every call, and the scan is linear over all
            // constants, so each lookup costs one pass through the list.
            StreamStatusCode[] values = StreamStatusCode.values();

            for (StreamStatusCode s : values
            ) {
                // Returning on the first hit means that, of two constants sharing a code, the one
                // declared earlier always wins.
                if (s.reportCode() == reportCode) {
                    return s;
                }
            }
        }

        // Both codes must be non-positive to get NONE. getEnum(0, 1017, true, m) falls through to
        // NORMAL carrying app code 1017.
        if (reportCode <= 0 && appErrCode <= 0)
            return StreamStatusCode.NONE;

        // Unknown codes are carried by the shared NORMAL constant
        StreamStatusCode statusCodeEx = StreamStatusCode.NORMAL;
        // This overwrites NORMAL's four fields and zeroes its start time. The next getEnum with
        // the same unknown positive report code finds NORMAL in the scan and returns it without
        // calling set, so that call's app code, exit flag and message are not applied.
        statusCodeEx.set(reportCode, appErrCode, exitApp, appErrCodeMsg);

        return statusCodeEx;
    }

    /**
     * Works like getEnum, except that a matched constant is first forced to exit true and app code
     * 1001. For example, after getEnumEx(100000, ...), CODE_INIT_CONNECT_SUCC reports isInError()
     * true and bExitApp() true to every caller, including later getEnum(100000, ...) calls, until
     * set restores it.
     */
    public static StreamStatusCode getEnumEx(int reportCode, int appErrCode,
                                             boolean exitApp, String appErrCodeMsg) {
        if (reportCode > 0) {
            StreamStatusCode[] values = StreamStatusCode.values();

            for (StreamStatusCode s : values
            ) {
                if (s.reportCode() == reportCode) {
                    // These two writes modify the shared constant itself, not a copy, and leave
                    // its message and start time unchanged.
                    s.mbExitApp = true;
                    s.mAppErrCode = 1001;
                    return s;
                }
            }
        }

        // The same fallback as getEnum: NONE for two non-positive codes, otherwise NORMAL
        // rewritten through set.
        if (reportCode <= 0 && appErrCode <= 0)
            return StreamStatusCode.NONE;

        StreamStatusCode statusCodeEx = StreamStatusCode.NORMAL;
        statusCodeEx.set(reportCode, appErrCode, exitApp, appErrCodeMsg);

        return statusCodeEx;
    }

    /**
     * A read-only variant of the lookup. It returns the first constant whose current report code
     * equals value, or null for non-positive or unknown values, and it never writes to any
     * constant.
     */
    public static StreamStatusCode isExist(int value) {
        if (value > 0) {
            StreamStatusCode[] values = StreamStatusCode.values();

            for (StreamStatusCode s : values
            ) {
                // Matching uses the current mReportCode. A code written into NORMAL by getEnum or
                // getEnumEx is therefore found here too.
                if (s.reportCode() == value) {
                    return s;
                }
            }
        }

        return null;
    }

    public boolean bExitApp() {
        return mbExitApp;
    }


    /**
     * Reflects any change made by getEnumEx or set, not necessarily the value in the constant's
     * declaration.
     */
    public int errCode() {
        return mAppErrCode;
    }

    /**
     * Returns whatever setErrCodeMsg or set last stored, which may differ from the declared text.
     */
    public String errCodeMsg() {
        return mAppErrCodeMsg;
    }


    /**
     * The bounds are inclusive. 1001 and 1999 are errors, while 2050 and 0 are not.
     */
    public boolean isInError() {
        return mAppErrCode >= 1000 && mAppErrCode <= 1999;
    }

    /**
     * Also inclusive. 2008 and 2999 count as status, 1001 does not, and the two ranges never
     * overlap, so at most one of isInError and isInStatus is true.
     */
    public boolean isInStatus() {
        return mAppErrCode >= 2000 && mAppErrCode <= 2999;
    }

    public int reportCode() {
        return mReportCode;
    }

    /**
     * Builds "report-app-exit", optionally followed by "-Nms", then the message and any non-empty
     * extras in parentheses, separated by commas. For example, CODE_INIT_TOKEN_INVAID with
     * mStartTimeMS set 1500 ms earlier and no extras gives "100001-1006-true-1500ms(" + its
     * message + ")".
     */
    public String reportCodeMsg() {
        String msg;
        msg = mReportCode+"-"+mAppErrCode+"-"+mbExitApp;
        // Elapsed time is measured with System.currentTimeMillis at the moment of the call, so the
        // suffix grows each time the same constant is formatted again.
        if(mStartTimeMS>0)
            msg+="-"+(System.currentTimeMillis()-mStartTimeMS)+"ms";
        // String concatenation writes "null" into the text if the message field is null. Unlike
        // the extras, the message is not checked for emptiness.
        msg += "("+mAppErrCodeMsg;
        // TextUtils.isEmpty is true for both null and "", so unset extras add nothing. The fixed
        // order is debug message, then report parameters, then app parameters.
        if(!TextUtils.isEmpty(mReportCodeDebugMsg))
            msg +=","+mReportCodeDebugMsg;
        if(!TextUtils.isEmpty(mReportCodeParams))
            msg +=","+mReportCodeParams;
        if(!TextUtils.isEmpty(mAppExParams))
            msg +=","+mAppExParams;
        msg+=")";

        return msg;
    }

    /**
     * Overwrites the four core fields of this shared constant and returns it for chaining.
     * mAppValue1, mAppValue2 and the three string extras are left as they were, so values from an
     * earlier use still appear in reportCodeMsg.
     */
    public StreamStatusCode set(int reportCode, int appErrCode, boolean exitApp, String appErrCodeMsg) {
        mReportCode = reportCode;
        mAppErrCode = appErrCode;
        mbExitApp = exitApp;
        mAppErrCodeMsg = appErrCodeMsg;

        // Zeroing here drops any elapsed-time suffix, which is why a start time must be assigned
        // after set and not before.
        mStartTimeMS = 0;
        return this;
    }

    /**
     * Replaces only the message, on the one instance all holders share, so every later
     * errCodeMsg() and reportCodeMsg() for this constant uses the new text until set or another
     * setErrCodeMsg call.
     */
    public StreamStatusCode setErrCodeMsg(String msg) {
        mAppErrCodeMsg = msg;
        return this;
    }
}
