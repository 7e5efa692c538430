/*
 * Keeps one process-wide controller that owns a stream player, a network session and an optional
 * heartbeat connection, and passes app calls on to them. initView creates the session and then the
 * player, starting the player with that session and with this object twice, once for each of the
 * two listener interfaces it implements. Most methods check the player or session for null and do
 * nothing before initView has run. The inner sender re-reads the remote-control flag from the
 * shared data center before each input and writes to whatever connection StreamFactory holds at
 * that moment. destroy releases the player, drops the session and releases the factory.
 */
package player.control;

import android.view.SurfaceView;

import app.stream.network.LsNetwork;
import app.stream.network.ScanCodeControlNetwork;
import app.datacenter.DataCenter;
import app.debug.log.AppLogger;
import stream.control.AppListenerHelper;
import app.stream.api.StreamConnection;
import app.stream.api.StreamFactory;
import app.stream.api.StreamPlayer;
import app.gl.prefs.DeviceUtil;
import app.video.stats.FpsListener;
import app.video.stats.FrameMarker;
import com.draletro.play.api.RenderOption;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance lives in the static field from the first getInstance call until destroy clears it.
 */
public class PlayerController implements FpsListener, FrameMarker {
    private static String TAG = "PlayerControl";
    private static PlayerController instance;
    /**
     * The same object is reused for every gamepad snapshot, and each call overwrites the same
     * eight keys, so its text reflects only the latest call.
     */
    private JSONObject gamepadState = new JSONObject();
    StreamPlayer driver;
    LsNetwork session;
    ScanCodeControlNetwork heartbeat;
    private boolean remoteControlled;
    InputSender sender = new PlayerController.InputSender();

    /**
     * Builds a JSON snapshot and dispatches it to app listeners whatever the session state,
     * because sendFullState calls this before its connection gate. On a JSONException the stack is
     * printed and the object is still dispatched with the keys already set. Byte and short values
     * are stored as ints, so a leftTrigger of (byte)-1 appears as -1.
     */
    private void sendGamepadState(short activeGamepadMask, short buttonFlags, byte leftTrigger, byte rightTrigger, short leftStickX, short leftStickY, short rightStickX, short rightStickY) {
        if(this.gamepadState == null) {
            this.gamepadState = new JSONObject();
        }

        try {
            this.gamepadState.put("activeGamepadMask", activeGamepadMask);
            this.gamepadState.put("buttonFlags", buttonFlags);
            this.gamepadState.put("leftTrigger", leftTrigger);
            this.gamepadState.put("rightTrigger", rightTrigger);
            this.gamepadState.put("leftStickX", leftStickX);
            this.gamepadState.put("leftStickY", leftStickY);
            this.gamepadState.put("rightStickX", rightStickX);
            this.gamepadState.put("rightStickY", rightStickY);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppListenerHelper.getInstance().dispatchText(this.gamepadState.toString());
    }

    /**
     * Creates and logs on the first call and returns the same object afterwards. After destroy,
     * the next call builds a fresh controller.
     */
    public static PlayerController getInstance() {
        if(instance == null) {
            AppLogger.writeLog(3, TAG, "API-> createInstance");
            instance = new PlayerController();
        }

        return instance;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    /**
     * Uninitializes before clearing the field, so the player and factory are released even though
     * a later getInstance starts over. Does nothing when no instance exists.
     */
    public static void destroy() {
        if(instance != null) {
            instance.uninitialize();
            instance = null;
        }

    }

    public void pauseSession() {
        if(session != null) {
            session.stopResumeController();
        }

    }

    @Override
    public void onFps(float fps) {
        // The cast truncates, so 59.9 fps is stored as 59.
        DataCenter.getInstance().getStreamData().setFps((int)fps);
    }

    public void bindView(SurfaceView view) {
        if(driver != null) {
            driver.bindSurface(view);
        }

    }

    /**
     * Each part is created only when its field is null, so repeat calls keep the existing player
     * and session. After uninitialize has nulled them, a later call recreates both.
     */
    public void initView(DeviceUtil deviceUtil) {
        AppLogger.writeLog(9, TAG, "API-> initView");
        if(session == null) {
            session = new LsNetwork();
        }

        if(driver == null) {
            // The player hands its renderers to the session's connection, so the connection is
            // made first.
            StreamFactory.createConnection();
            driver = StreamFactory.createPlayerView();
            driver.start(deviceUtil, this, session, this);
        }

    }

    public void setStreamCallback(LsNetwork.StreamCallback callback) {
        if(session != null) {
            session.setListener(callback);
        }

    }

    public void bindKeyMap(HashSet<JSONObject> keyMaps, RenderOption option) {
        if(session != null) {
            session.sendControlMessage(keyMaps, option);
        }

    }

    /**
     * Activating first runs disableRumble and marks input not ready, then reconnects. Deactivating
     * skips those steps. The return value is false when no session exists; otherwise it is the
     * session's reconnect result.
     */
    public boolean setActive(boolean active) {
        if(active) {
            this.disableRumble();
            DataCenter.getInstance().getInputState().setReady(false);
        }

        return session != null?session.reconnect(active):false;
    }

    /**
     * Called by every sender method, so a change to the app data takes effect on the next input
     * without any other notification.
     */
    public void refreshRemoteFlag() {
        remoteControlled = DataCenter.getInstance().getAppData().remoteControlled;
    }

    public void resetDevice() {
        if(driver != null) {
            driver.resume();
        }

    }

    public PlayerController.InputSender getSender() {
        return sender;
    }

    public void resume() {
        if(session != null) {
            session.quitGame();
        }

    }

    /**
     * The player is stopped only when input is marked started, and that flag is cleared first.
     * Input is marked not ready in both cases.
     */
    public void disableRumble() {
        if(DataCenter.getInstance().getInputState().isStarted()) {
            DataCenter.getInstance().getInputState().setStarted(false);
            if(driver != null) {
                driver.stop();
            }
        }

        DataCenter.getInstance().getInputState().setReady(false);
    }

    /**
     * Calls destroy on the player but keeps the reference. It needs initView to have run, since
     * there is no null check here.
     */
    public void poll() {
        driver.destroy();
    }

    /**
     * The heartbeat object is created once and reused. Each call asks it to connect again.
     */
    public void startHeartbeat() {
        if(heartbeat == null) {
            heartbeat = new ScanCodeControlNetwork();
        }

        heartbeat.requestConnect();
    }

    public void start() {
        if(session != null) {
            session.start5();
        }

    }

    public void stop() {
        if(session != null) {
            session.stop();
        }

    }

    /**
     * Nulling the player lets a later initView build a new one. The session is only dropped, not
     * stopped. StreamFactory.release runs even when no player existed.
     */
    public void uninitialize() {
        AppLogger.writeLog(9, TAG, "API-> unInit");
        if(driver != null) {
            driver.release();
            driver = null;
        }

        if(session != null) {
            session = null;
        }

        StreamFactory.release();
    }

    // Input is forwarded only while the session is connected and not under remote control.
    public class InputSender {
        /**
         * Looks up the factory's connection on each call instead of caching it, so sends after a
         * factory release see the current value.
         */
        private StreamConnection getDevice() {
            return StreamFactory.getConnection();
        }

        public void sendTriggerLeft(byte value) {
            PlayerController.this.refreshRemoteFlag();
            // The connection is fetched twice, once for the null check and once for the send.
            if(session != null && session.isConnected() && !PlayerController.this.remoteControlled && getDevice() != null) {
                // sendTriggerLeft and sendTriggerRight differ only in the button code, 7 here and
                // 8 there.
                getDevice().sendMouseButton((byte)7, value);
            }
        }

        public void sendTriggersAndSticks(byte action, byte pointer, short x, short y) {
            PlayerController.this.refreshRemoteFlag();
            if(session != null && session.isConnected() && !PlayerController.this.remoteControlled && getDevice() != null) {
                getDevice().sendTouchEvent(action, pointer, (byte)9, x, y);
            }

        }

        public void sendButtonFlags(short keyCode, byte action, byte modifiers) {
            PlayerController.this.refreshRemoteFlag();
            if(session != null && session.isConnected() && !PlayerController.this.remoteControlled && getDevice() != null) {
                getDevice().sendKeyboardInput(keyCode, action, modifiers);
            }

        }

        public void sendSticks(short x, short y) {
            PlayerController.this.refreshRemoteFlag();
            if(session != null && session.isConnected() && !PlayerController.this.remoteControlled && getDevice() != null) {
                // sendSticks and sendRightStick differ only in the last byte passed, 6 here and 8
                // in sendRightStick.
                getDevice().sendMouseMove(x, y, (byte)6);
            }

        }

        /**
         * The JSON snapshot leaves out controllerIndex and is dispatched before the gate, so
         * listeners receive it even while disconnected or under remote control.
         */
        public void sendFullState(short controllerIndex, short activeGamepadMask, short buttonFlags, byte leftTrigger, byte rightTrigger, short leftStickX, short leftStickY, short rightStickX, short rightStickY) {
            PlayerController.this.refreshRemoteFlag();
            PlayerController.this.sendGamepadState(activeGamepadMask, buttonFlags, leftTrigger, rightTrigger, leftStickX, leftStickY, rightStickX, rightStickY);
            if(session != null && session.isConnected() && !PlayerController.this.remoteControlled && getDevice() != null) {
                getDevice().sendMultiControllerInput(controllerIndex, activeGamepadMask, buttonFlags, leftTrigger, rightTrigger, leftStickX, leftStickY, rightStickX, rightStickY);
            }

        }

        public void sendRaw(byte[] data) {
            PlayerController.this.refreshRemoteFlag();
            if(session != null && session.isConnected() && !PlayerController.this.remoteControlled && getDevice() != null) {
                // Sends the whole array, with its own length as the count.
                getDevice().sendCommonData(data, data.length);
            }

        }

        public void sendTriggerRight(byte value) {
            PlayerController.this.refreshRemoteFlag();
            if(session != null && session.isConnected() && !PlayerController.this.remoteControlled && getDevice() != null) {
                getDevice().sendMouseButton((byte)8, value);
            }
        }

        public void sendRightStick(short x, short y) {
            PlayerController.this.refreshRemoteFlag();
            if(session != null && session.isConnected() && !PlayerController.this.remoteControlled && getDevice() != null) {
                getDevice().sendMouseMove(x, y, (byte)8);
            }

        }

        public void sendFlag(byte value) {
            PlayerController.this.refreshRemoteFlag();
            if(session != null && session.isConnected() && !PlayerController.this.remoteControlled && getDevice() != null) {
                getDevice().sendMouseScroll(value);
            }

        }
    }
}
