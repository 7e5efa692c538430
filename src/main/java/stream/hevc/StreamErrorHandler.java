/*
 * Turns a stream start-up error message into a status code and sends it to ErrorReporter.
 * reportStreamError first appends the error code, plus the ip and portSeg that it reads from
 * DataCenter's core data. It then tests the combined text against a fixed list of substrings in
 * order. The first match picks the code, and text that matches none is reported under the HTTPS
 * failure code. The single handler instance is created on first request and then reused.
 */
package stream.hevc;

import app.datacenter.DataCenter;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;

public class StreamErrorHandler {

    /**
     * Stays null until getInstance is first called and is never reset afterwards.
     */
    private static StreamErrorHandler instance;

    public static StreamErrorHandler getInstance() {
        if (instance == null) {
            instance = new StreamErrorHandler();
        }
        return instance;
    }

    /**
     * 根据错误信息上报错误码
     */
    public void reportStreamError(String errorMsg, long errCode) {
        // The appended details become part of the reported text and are searched along with the
        // original message. A null message is joined as the text "null" and, matching no pattern,
        // falls to the default code. Example: "Connection closed by peer" with code 5 becomes
        // "Connection closed by peer, errcode:5, ip:… portSeg:…".
        errorMsg = errorMsg + ", errcode:" + errCode;
        errorMsg = errorMsg + ", ip:" + DataCenter.getInstance().getCoreData().getIp() + " portSeg:" + DataCenter.getInstance().getCoreData().getPortSeg();
        if (null == errorMsg) {
            return;
        }
        // The tests use case-sensitive String.contains and run top to bottom, so when a message
        // holds two patterns, the earlier branch decides its code.
        if (errorMsg.contains("control stream establishment")) {
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_START_STREAM_CONTROL_ESTBLISH_FAILED, errorMsg);
        } else if (errorMsg.contains("audio stream establishment")) {
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_START_STREAM_AUDIO_ESTBLISH_FAILED, errorMsg);
        } else if (errorMsg.contains("video stream establishment")) {
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_START_STREAM_VIDEO_ESTBLISH_FAILED, errorMsg);
        } else if (errorMsg.contains("input stream establishment")) {
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_START_STREAM_INPUT_ESTBLISH_FAILED, errorMsg);
        } else if (errorMsg.contains("Cannot configure streamer")) {
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_START_STREAM_CANNOT_CONFIGUE_STREAMER_FAILED, errorMsg);
        } else if (errorMsg.contains("Nvstreamer initialization failed")) {
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_START_STREAM_NVSTREAMER_INIT_FAILED, errorMsg);
        } else if (errorMsg.contains("control stream initialization")) {
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_START_STREAM_CONTORL_INIT_FAILED, errorMsg);
        } else if (errorMsg.contains("video stream initialization")) {
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_START_STREAM_VIDEO_INIT_FAILED, errorMsg);
        } else if (errorMsg.contains("audio stream initialization")) {
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_START_STREAM_AUDIO_INIT_FAILED, errorMsg);
        } else if (errorMsg.contains("input stream initialization")) {
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_START_STREAM_INPUT_INIT_FAILED, errorMsg);
        } else  if(errorMsg.contains("platform initialization")){
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_START_STREAM_PLATFORM_INIT_FAILED, errorMsg);
        } else if (errorMsg.contains("name resolution")) {
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_START_STREAM_NAME_RESOLUTION_FAILED, errorMsg);
        } else if (errorMsg.contains("RTSP handshake")) {
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_START_STREAM_RTSP_HANDSHEKE_FAILED, errorMsg);
        } else if (errorMsg.contains("start app failed")) {
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_START_STREAM_START_APP_FAILED, errorMsg);
        } else if (errorMsg.contains("Cannot launch the game as it's been started locally")) {
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_START_STREAM_START_LOCALLY_FAILED, errorMsg);
        } else if (errorMsg.contains("Streamer could not be initialized.")) {
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_START_STREAM_STREAMER_FAILED, errorMsg);
        } else if (errorMsg.contains("SSL handshake timed out")) {
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_START_STREAM_SSL_HANDSHAKE_TIMEOUT, errorMsg);
        } else if (errorMsg.contains("failed to connect to") || errorMsg.contains("connect timed out")) {
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_START_STREAM_CONNECT_FAILED, errorMsg);
        }else if (errorMsg.contains("Server is currently busy")) {
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_START_STREAM_SERVER_BUSY_FAILED, errorMsg);
        } else if (errorMsg.contains("Cannot find the requested game")) {
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_START_STREAM_CANNOT_FIND_GAME_FAILED, errorMsg);
        } else if (errorMsg.contains("URISyntaxException")) {
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_START_STREAM_URI_EXCEPTION, errorMsg);
        } else if (errorMsg.contains("Connection closed by peer")) {
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_START_STREAM_CONNECTION_CLOSE_BY_PEER, errorMsg);
        } else if (errorMsg.contains("launch http execute exception,")) {
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_START_STREAM_LAUNCH_IO_FAILED, errorMsg);
        }else{
            // This catch-all means every call reports exactly one code, even for text that matches
            // none of the patterns above.
            ErrorReporter.getInstance().report(StreamStatusCode.CODE_START_STREAM_HTTPS_FAILED, errorMsg);

        }
    }
}
