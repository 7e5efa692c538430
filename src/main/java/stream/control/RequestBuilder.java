/*
 * Builds outgoing protocol requests and JSON stream-setting strings from the shared state in
 * DataCenter. Each create method fills a Record header with a caller-supplied label, the current
 * millisecond time and the app's header title. It attaches that header to a typed body message and
 * serializes the body with protobuf nano into the payload of an app.proto.Checksum envelope, which
 * carries a per-builder sequence number and NetConfig's default timeout as version. The body is
 * logged through sanitizeString. createReLaunchPrepare is the exception: it returns the
 * unserialized body without an envelope. buildStreamInfo also writes the final codec choice back
 * into the shared host data.
 */
package stream.control;

import static app.utils.DeviceUtils.sanitizeString;

import android.text.TextUtils;
import android.util.Log;

import app.proto.Config;
import app.proto.Envelope2;
import app.proto.Event2;
import app.proto.FrameHeader;
import app.proto.Marker;
import app.proto.Measurement;
import app.proto.Range2;
import app.proto.Record;
import app.proto.SyncRecord;
import app.proto.Tally;
import app.proto.Version;
import app.proto.Wrapper;
import app.video.stats.TimeUtil;

import com.draletro.play.api.ConnectionType;

import app.stream.api.StreamConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.datacenter.DataCenter;
import app.debug.log.AppLogger;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;
import app.utils.DeviceUtils;

public class RequestBuilder {



    private static String TAG = "ProxyCreater";



    /** 创建 hello 消息 */
    public static app.proto.Checksum createHello(String deviceId) {
        // Header
        Record header = new Record();
        header.label = deviceId;
        // The id is wall-clock milliseconds, so two requests built in the same millisecond carry
        // the same id.
        header.id = System.currentTimeMillis();
        header.title = DataCenter.getInstance().getAppData().headerTitle;

        // Body
        Wrapper hello = new Wrapper();
        hello.header = header;

        app.proto.Checksum request = new app.proto.Checksum();
        // sequence tells the body types apart: the builders here use 5, 35, 33, 9, 7, 37, 21 and
        // 31, one number per body type.
        request.sequence = 5;
        // Every envelope built in this class copies NetConfig.defaultTimeoutMs into version.
        request.version = net.renvatec.NetConfig.defaultTimeoutMs;
        // toByteArray snapshots the body at this point, so any field changed on hello afterwards
        // is not in the payload.
        request.payload = com.google.protobuf.nano.MessageNano.toByteArray(hello);

        // This builder logs at level 3, while the other builders log at level 9.
        AppLogger.writeLog(3, "ACC_Hello", "send hello,body=" + sanitizeString(hello.toString()));
        return request;
    }

    /** 创建 ReqFreeGamePad 请求 */
    public static app.proto.Checksum createFreeGamePad(String deviceId, int minMinutes, int maxMinutes) {
        // Header
        Record header = new Record();
        header.label = deviceId;
        header.id = System.currentTimeMillis();
        header.title = DataCenter.getInstance().getAppData().headerTitle;

        // Body
        Range2 freeGamePad = new Range2();
        freeGamePad.header = header;
        // minMinutes and maxMinutes are copied unchanged into start and end, in that order; their
        // relative values are not checked.
        freeGamePad.start = minMinutes;
        freeGamePad.end = maxMinutes;

        app.proto.Checksum request = new app.proto.Checksum();
        request.sequence = 35;
        request.version = net.renvatec.NetConfig.defaultTimeoutMs;
        request.payload = com.google.protobuf.nano.MessageNano.toByteArray(freeGamePad);

        AppLogger.writeLog(9, "ACC_free_gamePad", "send msg,body=" + sanitizeString(freeGamePad.toString()));

        return request;
    }

    /** 创建分配游戏手柄请求 (ReqAllocGamePad) */
    public static app.proto.Checksum createAllocGamePad(String deviceId, int expectedSeconds,
                                                        int credits, ConnectionType mode) {
        // Delegates with an empty description, so the body's label is "".
        return createAllocGamePadWithDesc(deviceId, expectedSeconds, credits, mode, "");
    }

    /** 创建分配游戏手柄请求 (ReqAllocGamePad) - 带描述 */
    public static app.proto.Checksum createAllocGamePadWithDesc(String deviceId, int expectedSeconds,
                                                                int credits, ConnectionType mode, String desc) {
        // Header
        Record header = new Record();
        header.label = deviceId;
        header.id = System.currentTimeMillis();
        header.title = DataCenter.getInstance().getAppData().headerTitle;

        // Body
        Event2 allocGamePad = new Event2();
        allocGamePad.header = header;
        // expectedSeconds goes into timestamp and credits into duration.
        allocGamePad.timestamp = expectedSeconds;
        allocGamePad.duration = credits;
        allocGamePad.label = desc;

        // 设置模式
        applyMode(allocGamePad, mode);

        app.proto.Checksum request = new app.proto.Checksum();
        request.sequence = 33;
        request.version = net.renvatec.NetConfig.defaultTimeoutMs;
        request.payload = com.google.protobuf.nano.MessageNano.toByteArray(allocGamePad);

        AppLogger.writeLog(9, "ACC_alloc_gamePad", "send msg,body=" + sanitizeString(allocGamePad.toString()));

        return request;
    }

    /** 创建退出游戏请求 (ReqExitGame) */
    public static app.proto.Checksum createExitGame(String deviceId, long exitTime) {
        // Header
        Record header = new Record();
        header.label = deviceId;
        header.id = System.currentTimeMillis();
        header.title = DataCenter.getInstance().getAppData().headerTitle;

        // Body
        Marker reqExitGame = new Marker();
        // Zero stands for "use the current launch id": createExitGame(id, 0) sends getLaunchId(),
        // while createExitGame(id, 1234) sends 1234.
        reqExitGame.offset = exitTime == 0 ? DataCenter.getInstance().getCoreData().getLaunchId() : exitTime;
        reqExitGame.header = header;

        app.proto.Checksum request = new app.proto.Checksum();
        request.sequence = 9;
        request.version = net.renvatec.NetConfig.defaultTimeoutMs;
        request.payload = com.google.protobuf.nano.MessageNano.toByteArray(reqExitGame);

        AppLogger.writeLog(9, "ACC_Logic", "send ReqExitGame,body=" + sanitizeString(reqExitGame.toString()));

        return request;
    }

    /** 创建启动游戏请求 (CGReqLaunchGame) */
    public static app.proto.Checksum createLaunchGame(String actionId, String sessionId) {
        // 设备信息
        String deviceInfo = DeviceUtils.buildDeviceInfoJson(DataCenter.getInstance().getAppData().context);
        // Header
        Record header = new Record();
        // The header label carries the action id here, not a device id.
        header.label = actionId;
        header.id = System.currentTimeMillis();
        header.title = DataCenter.getInstance().getAppData().headerTitle;

        // Body
        SyncRecord req = new SyncRecord();
        // The body's timestamp field carries the launch id; createReLaunchPrepare fills the same
        // field with the gid instead.
        req.timestamp = DataCenter.getInstance().getCoreData().getLaunchId();
        req.meta = header;
        req.title = DataCenter.getInstance().getAppData().title;
        req.name = DataCenter.getInstance().getAppData().name;
        req.mode = DataCenter.getInstance().getAppData().mode;
        // Copies the shared game list into an array in its original order. A null list throws
        // NullPointerException inside toArray.
        req.entries = toArray(DataCenter.getInstance().getAppData().gameList);
        req.owner = sessionId;
        req.label = deviceInfo;
        // end and start are fixed values, identical to those in createReLaunchPrepare; keep the
        // two builders in step.
        req.end = 0;

        req.start = 65535;
        req.duration = DataCenter.getInstance().getCoreData().duration;

        app.proto.Checksum request = new app.proto.Checksum();
        request.sequence = 7;
        request.version = net.renvatec.NetConfig.defaultTimeoutMs;
        request.payload = com.google.protobuf.nano.MessageNano.toByteArray(req);

        // Logged under TAG, unlike the other builders, which use their own log tags.
        AppLogger.writeLog(9, TAG, "create CGReqLaunchGame,body=" + sanitizeString(req.toString()));

        return request;

    }

    /** 创建发送流状态请求 */
    public static app.proto.Checksum createStreamStatus(String deviceId, boolean status) {
        // Header
        Record header = new Record();
        header.label = deviceId;
        header.id = System.currentTimeMillis();
        header.title = DataCenter.getInstance().getAppData().headerTitle;

        // Body
        FrameHeader changeStreamStatus = new FrameHeader();
        changeStreamStatus.header = header;
        // The boolean is sent as an integer flag: true becomes 1 and false becomes 0.
        changeStreamStatus.flag = status ? 1 : 0;

        app.proto.Checksum request = new app.proto.Checksum();
        request.sequence = 37;
        request.version = net.renvatec.NetConfig.defaultTimeoutMs;
        request.payload = com.google.protobuf.nano.MessageNano.toByteArray(changeStreamStatus);

        AppLogger.writeLog(9, "ACC_send_stream_status", "send msg,body=" + sanitizeString(changeStreamStatus.toString()));

        return request;
    }

    /** 生成 FPS JSON 字符串 */
    public static String buildFpsJson() {
        JSONObject obj = new JSONObject();
        // If put throws, the object stays empty and the method returns "{}".
        try {
            obj.put("finalFps:", DataCenter.getInstance().getStreamData().maxFps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Returns the stream settings as a JSON string. It also updates the shared host and app codec
     * state, and when needNotify is true it reports the chosen codec. Each call can change the
     * state that the next call reads.
     */
    public static String buildStreamInfo(boolean needNotify) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("clientType", DataCenter.getInstance().getAppData().getClientType());
            obj.put("connectionType", StreamConfig.getConnectionType());
            // Index 0 is read as the width and index 1 as the height.
            int[] adjustResolution = DeviceUtils.getAdjustedScreenSize();
            obj.put("desiredWidth", adjustResolution[0]);
            obj.put("desiredHeight", adjustResolution[1]);
            // idrPeriod, packetSize, avgBitrateratio and vibration are fixed constants; they do
            // not come from DataCenter.
            obj.put("idrPeriod", 60);
            obj.put("maxFps", DataCenter.getInstance().getStreamData().maxFps);
            obj.put("packetSize", 768);
            obj.put("clientSupportHevc", DataCenter.getInstance().getHostData().supportHevc);
            obj.put("supportVideoCodecProfiles", TimeUtil.formatProfiles(TimeUtil.getCodecProfiles()));
            obj.put("hdrMode", DataCenter.getInstance().getStreamData().hdrMode);
            obj.put("videoLevel", DataCenter.getInstance().getStreamData().getVideoLevel());
            obj.put("avgBitrateratio", 100);
            obj.put("withHWCursor", DataCenter.getInstance().getHostData().withHWCursor);
            obj.put("sdkVersion", DataCenter.getInstance().getHostData().sdkVersion);
            obj.put("vibration", true);
            obj.put("enableVfr", DataCenter.getInstance().getAppData().isEnableVfr() ? 1 : 0);
            obj.put("gid", DataCenter.getInstance().getCoreData().getGid());
            // dev_identity is added only when non-empty, so receivers must allow the key to be
            // absent.
            if (!TextUtils.isEmpty(DataCenter.getInstance().getHostData().getDevIdentity())) {
                obj.put("dev_identity", DataCenter.getInstance().getHostData().getDevIdentity());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.writeLog(6, TAG, "streamInfo to json failed " + e.toString());
        }
        // Any supportHevc value other than 1, including 0, marks the app data as not HEVC-capable.
        if (DataCenter.getInstance().getHostData().supportHevc != 1) {
            DataCenter.getInstance().getAppData().setHevcSupported(false);
        }
        // This check only logs; it does not change any state.
        if (DataCenter.getInstance().getHostData().supportHevc == 0 && !DataCenter.getInstance().getAppData().isTryH264()) {
            AppLogger.writeLog(9, TAG, "try h265，but failed ,device only support h264");
        }
        // 设备支持 HEVC 时，由 isTryH264 决定最终编码
        if (DataCenter.getInstance().getHostData().supportHevc == 1) {
            AppLogger.writeLog(9, TAG, "set choice by interface call isTryH264: " + DataCenter.getInstance().getAppData().isTryH264());
            try {
                // Overwrites the shared host flag. Trace: with supportHevc 1 and isTryH264 true,
                // the host flag and the JSON both become 0 and H264 is reported. A later call then
                // sees 0, takes the branch at the top and clears hevcSupported.
                DataCenter.getInstance().getHostData().supportHevc = DataCenter.getInstance().getAppData().isTryH264() ? 0 : 1;
                // Replaces the clientSupportHevc value put earlier so the JSON matches the updated
                // host flag.
                obj.put("clientSupportHevc", DataCenter.getInstance().getAppData().isTryH264() ? 0 : 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Serialized only after the codec adjustment, so the string carries the final choice.
        String info = obj.toString();
        if (needNotify) {
            // The report code follows the host flag after the adjustment above, not the value read
            // at the start of the method.
            if (DataCenter.getInstance().getHostData().supportHevc == 1) {
                ErrorReporter.getInstance().report(StreamStatusCode.CODE_REQ_CODEC_H265, info);
            } else {
                ErrorReporter.getInstance().report(StreamStatusCode.CODE_REQ_CODEC_H264, info);
            }
        }
        return info;
    }

    public static List<Tally> toList(Tally[] tallies) {
        // Copies the elements into a new ArrayList in order. An empty array yields an empty list;
        // a null array throws NullPointerException.
        List<Tally> list = new ArrayList<>();
        if (tallies.length == 0) return list;
        for (int i = 0; i < tallies.length; i++) {
            list.add(tallies[i]);
        }
        return list;
    }

    private static void applyMode(Event2 allocGamePad, ConnectionType mode) {
        // Auth maps to 2, Local to 0 and Remote to 1. Any other constant leaves the body's mode as
        // it was.
        switch (mode) {
            case Auth:
                allocGamePad.mode = 2;
                break;
            case Local:
                allocGamePad.mode = 0;
                break;
            case Remote:
                allocGamePad.mode = 1;
                break;
            default:
                break;
        }
    }

    /** 创建 ReqLaunchRank 请求 */
    public static app.proto.Checksum createLaunchRank(String deviceId) {
        Record header = new Record();
        header.label = deviceId;
        header.id = System.currentTimeMillis();
        header.title = DataCenter.getInstance().getAppData().headerTitle;

        Measurement reqLaunchRank = new Measurement();
        // The count field carries the launch id.
        reqLaunchRank.count = DataCenter.getInstance().getCoreData().getLaunchId();
        reqLaunchRank.detail = header;

        app.proto.Checksum request = new app.proto.Checksum();
        request.sequence = 21;
        request.version = net.renvatec.NetConfig.defaultTimeoutMs;
        request.payload = com.google.protobuf.nano.MessageNano.toByteArray(reqLaunchRank);

        AppLogger.writeLog(9, "ACC_Logic", "send ReqLaunchRank,body=" + sanitizeString(reqLaunchRank.toString()));

        return request;
    }
    /** 创建重新开始游戏准备请求 (ReqReLaunchGamePrepare) */
    public static SyncRecord createReLaunchPrepare(String preActionId, String sessionId) {
        String deviceInfo = DeviceUtils.buildDeviceInfoJson(DataCenter.getInstance().getAppData().context);

       // Logs the raw device-info JSON at INFO level, without passing it through sanitizeString.
       AppLogger.writeLog(Log.INFO, TAG, "create_ReqReLaunchGamePrepare: " + deviceInfo);
        Record header = new Record();
        header.label = preActionId;
        header.id = System.currentTimeMillis();
        header.title = DataCenter.getInstance().getAppData().headerTitle;

        SyncRecord reqReLaunchPrepare = new SyncRecord();
        // Unlike createLaunchGame, timestamp is filled from the gid rather than the launch id.
        reqReLaunchPrepare.timestamp = DataCenter.getInstance().getCoreData().getGid();
        reqReLaunchPrepare.meta = header;
        reqReLaunchPrepare.title = DataCenter.getInstance().getAppData().title;
        reqReLaunchPrepare.name = DataCenter.getInstance().getAppData().name;
        reqReLaunchPrepare.mode = DataCenter.getInstance().getAppData().mode;
        reqReLaunchPrepare.entries = toArray(DataCenter.getInstance().getAppData().gameList);
        reqReLaunchPrepare.owner = sessionId;
        reqReLaunchPrepare.label = deviceInfo;
        reqReLaunchPrepare.end = 0;

        reqReLaunchPrepare.start = 65535;
        reqReLaunchPrepare.duration = DataCenter.getInstance().getCoreData().duration;

        // Returned without an envelope and without logging, so the caller must serialize and send
        // it.
        return reqReLaunchPrepare;
    }


    private static Version[] toArray(List<Version> entries) {
        // The array has the list's size, so an empty list gives a zero-length array.
        Version[] array = new Version[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            array[i] = entries.get(i);
        }
        return array;
    }


    /** 创建重新开始游戏请求 (ReqRelaunchGame) */
    public static app.proto.Checksum createRelaunchGame(String sessionId) {
        // Header
        Record header = new Record();
        // The header label carries the session id.
        header.label = sessionId;
        header.id = System.currentTimeMillis();
        header.title = DataCenter.getInstance().getAppData().headerTitle;

        // Body
        Config gameData = new Config();
        gameData.title = DataCenter.getInstance().getCoreData().getGameTitle();
        gameData.kind = DataCenter.getInstance().getAppData().mode;
        // Integer division truncates: a count value of 250 gives 2, and 99 gives 0.
        gameData.count = DataCenter.getInstance().getCoreData().getCountValue() / 100;

        Envelope2 reqRelaunchGame = new Envelope2();
        // The count field carries the launch id.
        reqRelaunchGame.count = DataCenter.getInstance().getCoreData().getLaunchId();
        reqRelaunchGame.head = header;
        reqRelaunchGame.body = gameData;

        app.proto.Checksum request = new app.proto.Checksum();
        request.sequence = 31;
        request.version = net.renvatec.NetConfig.defaultTimeoutMs;
        request.payload = com.google.protobuf.nano.MessageNano.toByteArray(reqRelaunchGame);

        AppLogger.writeLog(9, "ACC_Logic", "send ReqRelaunchGame,body=" + sanitizeString(reqRelaunchGame.toString()));

        return request;
    }

}
