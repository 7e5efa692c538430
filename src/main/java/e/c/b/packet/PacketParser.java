/*
 * Decodes incoming control packets and turns them into app actions. parse first offers every
 * packet to tryHandleRawData, which claims pass-through data packets; otherwise it reads an 8-byte
 * header and branches on its first short, handling render, rotation, stream-end and cursor
 * notices, gamepad rumble, input-method toasts and round-trip time replies. Stream events go to
 * the ControlStreamListener set by PacketDispatcher, while other results go to app singletons such
 * as DataCenter, AppListenerHelper and ErrorReporter. parse is synchronized, so one packet is
 * handled at a time and the shared gamepadState object is not written concurrently.
 */
package e.c.b.packet;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.net.AppExecutors;
import app.input.controller.AppInfo;
import app.input.controller.LogLevelController;
import app.video.stats.TimeUtil;
import stream.control.AppListenerHelper;
import stream.control.RttEstimator;
import app.debug.log.AppLogger;
import app.debug.log.TimelineLog;
import app.datacenter.DataCenter;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;
import telemetry.timing.RttSender;
import app.utils.ByteUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONObject;

public class PacketParser implements PacketListener {
    private ControlStreamListener listener;
    /**
     * Reused across packets; each gamepad packet overwrites the same three fields before it is
     * serialized.
     */
    private JSONObject gamepadState;

    public PacketParser(){
        this.gamepadState = new JSONObject();
    }
    /**
     * 数据透传的特殊解析处理
     */
    private boolean tryHandleRawData(byte[] data) {
        // Layout read here: type short, a short, a length int, then a 4-byte subtype at offset 8.
        // The length counts the subtype, so the payload is length - 4 bytes: a length of 20 copies
        // the 16 bytes after the subtype. The subtype is read without a swap helper, unlike the
        // header fields.
        try {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            buffer.order(ByteOrder.BIG_ENDIAN);
            short packetType = ByteUtils.swapShortBytes(buffer.getShort());
            final short PKT_TYPE_STREAM_CONTROL_REQ = 0x0206;
            if (packetType == PKT_TYPE_STREAM_CONTROL_REQ) {
                short additionalData = ByteUtils.swapShortBytes(buffer.getShort());
                int length = ByteUtils.swapIntBytes(buffer.getInt());
                int subtype = buffer.getInt();
                if (subtype == 0x31) {
                    final byte[] payload = new byte[length - 4];
                    buffer.get(payload);
                    // Returns true as soon as the dispatch is queued; the main thread delivers the
                    // payload later.
                    AppExecutors.getMainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            AppListenerHelper.getInstance().dispatchData(payload);
                        }
                    });
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            // Any failure, such as a truncated buffer or a negative payload size, returns false so
            // parse treats the bytes as an ordinary packet.
            return false;
        }
    }

    void setListener(ControlStreamListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void parse(byte[] data, int seqNum) {
        // Any exception inside, such as a buffer underflow on a truncated packet, is caught and
        // the packet dropped without a log.
        try {
            // Raw data packets stop here; everything else is parsed from the start of the array
            // again.
            if (tryHandleRawData(data)) return;
            ByteBuffer buffer = ByteBuffer.wrap(data);
            buffer.order(ByteOrder.BIG_ENDIAN);
            final short PKT_TYPE_START_FLAG = 0x0801;
            final short PKT_TYPE_STREAM_CONTROL_REQ = 0x0206;
            final short PKT_TYPE_INPUT_METHOD_NOTIFY = 0x0602;
            final short PKT_TYPE_TIME_SYNC_REQ = 0x0601;
            // payloadSize1 holds the first header short, the value the branches below compare with
            // packet type constants; payloadSize2 is the second short and packetType the int at
            // offset 4, the sub-command chosen within each branch.
            short payloadSize1 = ByteUtils.swapShortBytes(buffer.getShort());
            short payloadSize2 = ByteUtils.swapShortBytes(buffer.getShort());
            int packetType = ByteUtils.swapIntBytes(buffer.getInt());
            AppLogger.writeLog(3, "PacketParserImpl", ByteUtils.toHexString(data));
            AppLogger.writeLog(3, "PacketParserImpl", "Head.Type=" + payloadSize1 + ", payloadSize1=" + payloadSize2);
            AppLogger.writeLog(3, "PacketParserImpl", "packetType=" + packetType);
            if (payloadSize1 == PKT_TYPE_START_FLAG) {
                final byte SETTING_CAPTURE_DATA_STREAM_INPUT = 0x20;
                final byte SETTING_CAPTURE_ROTATION_ANGLE_CHANGE = 0x26;
                final byte SETTING_CAPTURE_READY_RENDER = 0x21;
                final byte SETTING_CAPTURE_READY_RENDER2 = 0x23;
                final byte SETTING_CAPTURE_END_STREAM = 0x22;
                switch (packetType) {
                    case SETTING_CAPTURE_DATA_STREAM_INPUT:
                        // Reports a play status first; the input method opens only when a play
                        // view is attached.
                        AppListenerHelper.getInstance().dispatchPlayStatus(2025, 0, 0, 0, "input callback");
                        // The host asks for text, which goes back as a data-stream packet.
                        if (DataCenter.getInstance().getInputState().playView != null) {
                            DataCenter.getInstance().getInputState().playView.showInputMethod();
                        }
                        break;
                    case SETTING_CAPTURE_ROTATION_ANGLE_CHANGE:
                        if (listener != null) {
                            // The angle is the byte right after the header, and it is read only
                            // when a listener exists.
                            byte rotate = buffer.get();
                            AppLogger.writeLog(3, "PacketParserImpl", "ScreenRotate, rotate: " + rotate);
                            listener.onRotate(rotate);
                        }
                        break;
                    case SETTING_CAPTURE_READY_RENDER:
                        ErrorReporter.getInstance().report(StreamStatusCode.CODE_GSM_NOTIFY_CONTROL_RENDER, "", 0, 0, "", DataCenter.getInstance().getTestConfig().reportExtra);
                        AppLogger.writeLog(3, "PacketParserImpl", "GsmReadyRender");
                        TimelineLog.logStep("LS: receive ready render");
                        if (listener != null) {
                            listener.onReadyRender();
                        }
                        break;
                    case SETTING_CAPTURE_END_STREAM:
                        AppLogger.writeLog(3, "PacketParserImpl", "GsmEndStream.");
                        ErrorReporter.getInstance().record(StreamStatusCode.CODE_GSM_NOTIFY_CONTROL_END_STREAM);
                        if (listener != null) {
                            listener.onStreamEnd();
                        }
                        break;
                    case SETTING_CAPTURE_READY_RENDER2:
                        AppLogger.writeLog(3, "PacketParserImpl", "GsmReadyRender2.");
                        if (listener != null) {
                            listener.onReadyRender2();
                        }
                        break;
                    // Reads a flag byte after the header; 1 hides the local cursor, any other
                    // value shows it.
                    case 0x25:  // mouse cursor changed
                        byte isHideLocalMouseCursorFlag = buffer.get();
                        AppLogger.writeLog(4, "PacketParserImpl", "receive cursor changed，isHideLocal :" + isHideLocalMouseCursorFlag);
                        // A non-zero default TV mouse mode ignores the host's cursor request;
                        // return has the same effect as break here, since nothing follows the
                        // branch chain.
                        if (DataCenter.getInstance().getCoreData().getDefaultTvMouseMode() != 0){
                            AppLogger.writeLog(4, "PacketParserImpl", "getDefault_tv_mouse_mode is " + DataCenter.getInstance().getCoreData().getDefaultTvMouseMode() +" ,so return ");
                            return;
                        }
                        DataCenter.getInstance().getAppData().setHideLocalCursor(isHideLocalMouseCursorFlag == 1);
                        break;
                    case 0x27:
                        AppLogger.writeLog(9, "PacketParserImpl", "receive window readyRender");
                        ErrorReporter.getInstance().record(StreamStatusCode.CODE_CONTROL_WINDOW_READY_RENDER);
                        AppListenerHelper.getInstance().dispatchPlayStatus(0, 0, 0, 1400008, "windowReadyRender");
                        // The show-view code is recorded once, and only after launch success was
                        // already recorded.
                        if (ErrorReporter.getInstance().isRecorded(StreamStatusCode.CODE_APP_LAUNCH_SUCCRSS) && !ErrorReporter.getInstance().isRecorded(StreamStatusCode.CODE_APP_LAUNCH_SUCCESS_SHOW_VIEW)) {
                            ErrorReporter.getInstance().record(StreamStatusCode.CODE_APP_LAUNCH_SUCCESS_SHOW_VIEW);
                        }
                        break;
                    default:
                        break;
                }
            } else if (payloadSize1 == PKT_TYPE_STREAM_CONTROL_REQ) {
                // Here the int at offset 4 selects the sub-command; 0x1F carries three shorts from
                // offset 8: controller number and two motor levels.
                if (packetType == 0x1F) {
                    // gamepad state
                    short controllerNumber = ByteUtils.swapShortBytes(buffer.getShort());
                    short lowFrequencyMotorTrigger = ByteUtils.swapShortBytes(buffer.getShort());
                    short highFrequencyMotorTrigger = ByteUtils.swapShortBytes(buffer.getShort());

                    // Compared unsigned, so a level of 0xFFFF counts as 65535 and vibrates, while
                    // 128 or below does not.
                    if((lowFrequencyMotorTrigger & 0xFFFF) > 128){
                        LogLevelController.getInstance().vibratePrimary(500);
                    }

                    gamepadState.put("controllerNumber", controllerNumber);
                    gamepadState.put("lowFreqMotor", lowFrequencyMotorTrigger);
                    gamepadState.put("highFreqMotor", highFrequencyMotorTrigger);

                    // The state goes out as JSON text through the error-message channel, then the
                    // controller is rumbled with the same short values.
                    AppListenerHelper.getInstance().dispatchErrorMessage(gamepadState.toString());
                    AppInfo.getInstance().rumbleController(controllerNumber, lowFrequencyMotorTrigger, highFrequencyMotorTrigger);
                }
    		} else if (payloadSize1 == PKT_TYPE_INPUT_METHOD_NOTIFY) {
                // Sub-command 10 carries one byte at offset 8; values 0 and 1 show a toast, any
                // other value shows nothing.
                if (packetType == 10) {
                    final byte value = buffer.get();
                    // Toasts need a thread with a Looper, so the toast is posted to the main
                    // thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            switch (value) {
                                case (byte) 0:
                                    Toast.makeText(DataCenter.getInstance().getAppData().context, "当前是英文输入法", Toast.LENGTH_SHORT).show();
                                    break;
                                case (byte) 1:
                                    Toast.makeText(DataCenter.getInstance().getAppData().context, "当前是中文输入法", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    });
                }
    		} else if (payloadSize1 == PKT_TYPE_TIME_SYNC_REQ) {
                final int RTT_RESPONSE_LENGTH = 12;
                // Reads from offset 0 again with a fresh buffer; only the second short, the
                // payload length plus 4, is checked.
                ByteBuffer buf = ByteBuffer.wrap(data);
                buf.order(ByteOrder.BIG_ENDIAN);
                int length1 = buf.getShort();
                int length2 = ByteUtils.swapShortBytes(buf.getShort());
                // 12 is the value wrapPacket writes for an 8-byte payload, the size
                // createTimestampPacket builds.
                if (length2 == RTT_RESPONSE_LENGTH) {
                    // Skips the int at offset 4 so the long read next is the 8 bytes at offset 8.
                    buf.getInt();
                    long sendTime = ByteUtils.swapLongBytes(buf.getLong());
                    long currentTime = TimeUtil.getCurrentTime();
                    // Round trip is now minus the time carried in the packet, narrowed to int:
                    // sent at 1000 and read at 1045 gives 45.
                    int rttValue = (int) (currentTime - sendTime);
                    RttEstimator.getInstance().reportDelay(sendTime, rttValue);
                    RttSender.getInstance().onRttReceived(sendTime, currentTime, seqNum);
                }
            }
        } catch (Exception e) {
        }
    }
}
