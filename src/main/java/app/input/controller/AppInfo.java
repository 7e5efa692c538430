/*
 * Turns Android key and motion events, and state callbacks from USB input drivers, into gamepad
 * state sent to a remote session, and tracks which virtual pad each physical controller is bound
 * to. Each device gets a context holding its axis mapping, deadzones and current buttons, triggers
 * and sticks; contexts live in an eight-slot controllers array whose index is used as the dPadId.
 * Key and motion events pass through contextForEvent and resolveContext, which create contexts
 * and, in single-allocation mode, ask the server for a vPadId via sendAllocRequest before that
 * device's input is forwarded. handleKeyDown, handleKeyUp, handleMotion and onState update a
 * context and then call sendState, which merges every context sharing that vPadId, plus the
 * keyboard context, and hands the result to the player's sender. init must run before events
 * arrive, because the gamepad config, the Android Context and the default deadzone are set there.
 */
package app.input.controller;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.datacenter.DataCenter;
import app.debug.log.AppLogger;
import app.debug.log.LimeLog;
import e.c.b.d.timeout.TimeoutCallback;
import e.c.b.d.timeout.TimeoutConstants;
import e.c.b.d.timeout.TimeoutManager;
import app.gameflow.PlaybackManager;
import app.gl.prefs.DeviceUtil;
import app.net.Vector2D;
import app.network.NetworkManager;
import app.network.NetworkService;
import app.proto.Checksum;
import app.proto.ProgressEvent;
import app.proto.Snapshot;
import app.proto.Tag;
import app.proto.Tally;
import app.proto.VideoInfo;
import app.sdk.SdkManager;
import app.utils.DeviceUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.protobuf.nano.MessageNano;
import com.draletro.play.api.ConnectionType;
import com.draletro.play.api.InfoListener;
import com.draletro.play.binding.input.driver.InputDevice2;
import com.draletro.play.binding.input.driver.InputDeviceListener;
import com.draletro.play.binding.input.driver.UsbInputDevice;
import com.draletro.play.deviceInfo.GamePadEntity;

import net.renvatec.PayloadBuilder;
import net.renvatec.Request;

import player.control.PlayerController;

import stream.control.AppListenerHelper;
import stream.control.RequestBuilder;
import stream.status.codes.ErrorReporter;
import stream.status.codes.StreamStatusCode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Process-wide singleton that listens both to platform input-device changes and to USB driver
 * callbacks, so both kinds of controller end up in the same controllers array.
 */
public class AppInfo implements InputManager.InputDeviceListener, InputDeviceListener {
    /**
     * Created lazily by getInstance and set back to null by reset, so the next getInstance builds
     * a fresh object with empty state.
     */
    private static AppInfo instance = null;

    /**
     * Per-controller state shared by platform and USB devices; sendState reads the button, trigger
     * and stick fields, and the allocation fields tie the controller to a server-side virtual pad.
     */
    class GenericControllerContext {
        public int deviceId;
        /**
         * -1 means no virtual pad is bound yet; in single-allocation mode resolveContext returns
         * null for the device until this changes.
         */
        public short vPadId = -1;

        /**
         * Button bitmask using the bits set in handleKeyDown, for example 0x1000 for A, 0x2000 for
         * B, 0x1 to 0x8 for the D-pad and 0x10 for start.
         */
        public short buttons = 0;
        public byte leftTrigger = 0;
        public byte rightTrigger = 0;
        public short rightStickX = 0;
        public short rightStickY = 0;
        public short leftStickX = 0;
        public short leftStickY = 0;
        /**
         * Radial deadzone for the left stick in the same normalized units as the axis values,
         * compared against the stick vector length in applyDeadzone.
         */
        public float leftStickDeadzone;
        public float rightStickDeadzone;
        /**
         * Trigger values at or below this normalized level are reported as 0 by updateController
         * and onState.
         */
        public float triggerDeadzone;

        public boolean enabled;

        public String name;
        public boolean hasJoystickAxes;

        // Button state last sent when button changes are reported as discrete events
        public short lastButtons;
        /**
         * When true, sendState reports A, B and D-pad up/down changes as separate sender calls and
         * sends the full state with all buttons and axes zeroed.
         */
        public boolean usesButtonDiff;

        /**
         * Set while an alloc request is in flight and cleared by either response path, so
         * resolveContext does not send a second request for the same device.
         */
        public boolean allocating;
    }

    private AppInfo() {
    }

    /**
     * Drops every context and the controller array and clears the singleton reference; the cleared
     * instance keeps controllers as null, so callers should go back through getInstance.
     */
    public void reset() {

        deviceContexts.clear();
        usbDeviceContexts.clear();
        inputDevices.clear();

        controllers = null;
        instance = null;
    }

    /**
     * Context for devices seen through Android input events; records which MotionEvent axis
     * supplies each stick and trigger, plus remapping flags chosen in createContext.
     */
    class InputDeviceContext extends GenericControllerContext {
        /**
         * Axis index fields hold a MotionEvent axis constant, or -1 when the device has no such
         * axis; stick and trigger pairs are only read when both members are set.
         */
        public int leftStickXAxis = -1;
        public int leftStickYAxis = -1;
        public int rightStickXAxis = -1;
        public int rightStickYAxis = -1;
        public int leftTriggerAxis = -1;
        public int rightTriggerAxis = -1;
        /**
         * True when the triggers report [-1, 1], so updateController rescales them to [0, 1].
         */
        public boolean triggersIdleNegative;
        /**
         * Becomes true once a nonzero reading is seen, so an idle axis still reporting exactly 0
         * is not shifted to 0.5 by the [-1, 1] rescale.
         */
        public boolean leftTriggerUsed;
        public boolean rightTriggerUsed;
        public int hatXAxis = -1;
        public int hatYAxis = -1;

        public Vibrator vibrator;

        public boolean isDualShock4;
        public boolean isXboxController;
        public boolean isXboxBtController;
        public boolean isServal;
        /**
         * Set for devices whose back key should act as start; translateKey clears it as soon as a
         * real start or menu key appears.
         */
        public boolean backIsStart;
        public boolean modeIsSelect;
        public boolean ignoreBack;

        /**
         * Bit 0x2 marks a select produced from start plus LB, bit 0x1 a mode button produced from
         * start plus RB or select; handleKeyUp uses them to release the emulated button.
         */
        public int emulatingButtonFlags = 0;
        /**
         * Uptime in milliseconds of the last LB release, used for the 100 ms window in which start
         * still combines with LB.
         */
        public long lastLbUpTime = 0;
        public long lastRbUpTime = 0;
        /**
         * Uptime when start or menu first went down (repeat count 0), used by handleKeyUp to
         * measure how long start was held.
         */
        public long startDownTime = 0;

        @Override
        public String toString() {
            return "InputDeviceContext{" +
                    "name='" + name + '\'' +
                    ", vibrator=" + vibrator +
                    ", leftStickXAxis=" + leftStickXAxis +
                    ", controllerNumber=" + vPadId +
                    ", leftStickYAxis=" + leftStickYAxis +
                    ", rightStickXAxis=" + rightStickXAxis +
                    ", rightStickYAxis=" + rightStickYAxis +
                    ", leftTriggerAxis=" + leftTriggerAxis +
                    ", rightTriggerAxis=" + rightTriggerAxis +
                    ", triggersIdleNegative=" + triggersIdleNegative +
                    ", leftTriggerAxisUsed=" + leftTriggerUsed +
                    ", rightTriggerAxisUsed=" + rightTriggerUsed +
                    ", hatXAxis=" + hatXAxis +
                    ", hatYAxis=" + hatYAxis +
                    ", isDualShock4=" + isDualShock4 +
                    ", isXboxController=" + isXboxController +
                    ", isXboxBtController=" + isXboxBtController +
                    ", isServal=" + isServal +
                    ", backIsStart=" + backIsStart +
                    ", modeIsSelect=" + modeIsSelect +
                    ", ignoreBack=" + ignoreBack +
                    ", hasJoystickAxes=" + hasJoystickAxes +
                    ", emulatingButtonFlags=" + emulatingButtonFlags +
                    ", lastLbUpTime=" + lastLbUpTime +
                    ", lastRbUpTime=" + lastRbUpTime +
                    ", startDownTime=" + startDownTime +
                    '}';
        }
    }

    /**
     * Context for controllers driven by a USB input driver; the driver reference lets
     * rumbleController reach the hardware motors.
     */
    class UsbDeviceContext extends GenericControllerContext {
        public InputDevice2 driver;
    }

    /**
     * Context used for events with device id 0; init gives it fixed axes and vPadId 0, and
     * sendState merges it into whichever pad has that id.
     */
    private final InputDeviceContext keyboardContext = new InputDeviceContext();

    /**
     * Holds only the most recent alloc or free listener, since sendAllocRequest and
     * sendFreeRequest each replace it.
     */
    private NetworkService.ResponseListener vPadListener;
    /**
     * 对一个 控制手柄的配置
     * config the control of the gamepad
     */
    private DeviceUtil config;
    /**
     * The default deadzone of an analog stick, set in init.
     */
    private double defaultStickDeadzone;
    private Context context;

    private final SparseArray<InputDeviceContext> deviceContexts = new SparseArray<>();
    private final SparseArray<UsbDeviceContext> usbDeviceContexts = new SparseArray<>();
    /**
     * Device cache filled by handleDeviceAdded and hasConnectedGamepad; isGamepadDeviceId reads it
     * so a removal can still be classified after the platform has dropped the device.
     */
    private SparseArray<InputDevice> inputDevices = new SparseArray<>();
    // Reused to avoid allocating each time it's needed.
    private final Vector2D stickVector = new Vector2D();

    /**
     * Compares as unsigned bytes because full trigger values such as 0xFF are stored in a signed
     * byte; for a = (byte) 0xC0 and b = 0x40, 192 > 64 so a wins even though it is negative as a
     * signed byte.
     */
    private byte pickStrongerByte(byte a, byte b) {
        return (a & 0xFF) > (b & 0xFF) ? a : b;
    }


    /**
     * Returns -1 for a back key the context ignores, 0 for keys that must be dropped because
     * another path handles them, and otherwise an Android key code, possibly remapped from the
     * scan code for specific controllers.
     */
    private int translateKey(InputDeviceContext context, KeyEvent event) {
        if (context.ignoreBack && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            return -1;
        }
        // For contexts flagged as DualShock 4, buttons come only from the scan code; any scan code
        // not listed returns 0, so that key is treated as handled and never changes state.
        if (context.isDualShock4) {
            switch (event.getScanCode()) {
                case 304:
                    return KeyEvent.KEYCODE_BUTTON_X;
                case 305:
                    return KeyEvent.KEYCODE_BUTTON_A;
                case 306:
                    return KeyEvent.KEYCODE_BUTTON_B;
                case 307:
                    return KeyEvent.KEYCODE_BUTTON_Y;
                case 308:
                    return KeyEvent.KEYCODE_BUTTON_L1;
                case 309:
                    return KeyEvent.KEYCODE_BUTTON_R1;
                case 312:
                    return KeyEvent.KEYCODE_BUTTON_SELECT;
                case 313:
                    return KeyEvent.KEYCODE_BUTTON_START;
                case 314:
                    return KeyEvent.KEYCODE_BUTTON_THUMBL;
                case 315:
                    return KeyEvent.KEYCODE_BUTTON_THUMBR;
                case 316:
                    return KeyEvent.KEYCODE_BUTTON_MODE;
                default:
                    return 0;
            }
        }
        // The Serval remap applies only when Android gave no key code, so keys it already reports
        // normally fall through unchanged.
        if (context.isServal && event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {
            switch (event.getScanCode()) {
                case 314:
                    return KeyEvent.KEYCODE_BUTTON_SELECT;
                case 315:
                    return KeyEvent.KEYCODE_BUTTON_START;
            }
        } else if (context.isXboxBtController) {
            // The Bluetooth Xbox remap uses scan codes first; an unlisted scan code with the menu
            // key code becomes the mode button, and anything else continues to the checks below.
            switch (event.getScanCode()) {
                case 139:
                    return KeyEvent.KEYCODE_BUTTON_MODE;
                case 306:
                    return KeyEvent.KEYCODE_BUTTON_X;
                case 307:
                    return KeyEvent.KEYCODE_BUTTON_Y;
                case 308:
                    return KeyEvent.KEYCODE_BUTTON_L1;
                case 309:
                    return KeyEvent.KEYCODE_BUTTON_R1;
                case 310:
                    return KeyEvent.KEYCODE_BUTTON_SELECT;
                case 311:
                    return KeyEvent.KEYCODE_BUTTON_START;
                case 312:
                    return KeyEvent.KEYCODE_BUTTON_THUMBL;
                case 313:
                    return KeyEvent.KEYCODE_BUTTON_THUMBR;
                default:
                    if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                        return KeyEvent.KEYCODE_BUTTON_MODE;
                    }
                    break;
            }
        }
        // When hat axes exist, updateController sets the D-pad bits from them, so D-pad key events
        // return 0 here to keep the two sources from fighting over the same bits.
        if (context.hatXAxis != -1 && context.hatYAxis != -1) {
            // The D-pad is reported through the hat axes
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    return 0;
            }
        } else if (context.hatXAxis == -1 && context.hatYAxis == -1
                && event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {
            // Without hat axes, unknown key codes with these scan codes are turned into D-pad keys
            // so the D-pad still works.
            switch (event.getScanCode()) {
                case 704:
                    return KeyEvent.KEYCODE_DPAD_LEFT;
                case 705:
                    return KeyEvent.KEYCODE_DPAD_RIGHT;
                case 706:
                    return KeyEvent.KEYCODE_DPAD_UP;
                case 707:
                    return KeyEvent.KEYCODE_DPAD_DOWN;
            }
        }

        int keyCode = event.getKeyCode();
        // A back key that carries modifiers and the soft-keyboard flag is reported as the B button
        // instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!event.hasNoModifiers() && (event.getFlags() & KeyEvent.FLAG_SOFT_KEYBOARD) != 0) {
                keyCode = KeyEvent.KEYCODE_BUTTON_B;
            }
        }

        // Seeing a real start or menu key turns off the back-as-start remap for good, and a real
        // select turns off mode-as-select; for example after one start press, back is again
        // reported as back.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_START || keyCode == KeyEvent.KEYCODE_MENU) {
            context.backIsStart = false;
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_SELECT) {
            context.modeIsSelect = false;
        } else if (context.backIsStart && keyCode == KeyEvent.KEYCODE_BACK) {
            return KeyEvent.KEYCODE_BUTTON_START;
        } else if (context.modeIsSelect && keyCode == KeyEvent.KEYCODE_BUTTON_MODE) {
            return KeyEvent.KEYCODE_BUTTON_SELECT;
        }

        return keyCode;
    }

    /**
     * Picks the value with the larger magnitude and keeps its sign; for a = -20000 and b = 15000
     * it returns -20000, and on a tie it returns b.
     */
    private short pickStrongerShort(short a, short b) {
        return Math.abs(a) > Math.abs(b) ? a : b;
    }

    /**
     * Returns null while playback is being released, for a nonzero device id whose InputDevice is
     * gone, or when resolveContext refuses the device; synchronized so concurrent events cannot
     * create two contexts for one device.
     */
    private synchronized GenericControllerContext contextForEvent(InputEvent event) {
        if (PlaybackManager.getInstance().isReleasing()) {
            return null;
        }

        GenericControllerContext context;
        if (event.getDeviceId() == 0) {
            context = keyboardContext;
        } else if (event.getDevice() == null) {
            return null;
        } else {
            context = resolveContext(event, null);
            if (context == null) {
                return null;
            }
        }

        return context;
    }

    /**
     * Returns the first occupied slot bound to the given vPadId, or null; several slots can share
     * a vPadId, and sendState merges them all.
     */
    private GenericControllerContext findContextByVPadId(short controllerNumber) {
        for (int i = 0; i < controllers.length; i++) {
            if (controllers[i] != null && controllers[i].vPadId == controllerNumber) {
                return controllers[i];
            }
        }

        return null;
    }

    /**
     * Returns the shared stickVector, so each result must be read before the next call overwrites
     * it, as onState does by storing the left stick before scaling the right one.
     */
    private Vector2D scaleStick(float x, float y) {

        stickVector.setXY(x, y);
        return stickVector;
    }

    /**
     * Builds a JSON description from the device name, source bits, keyboard type and vibrator
     * presence; returns an empty string when Gson returns null or throws.
     */
    private String buildDeviceInfoJson(InputDevice inputDevice) {
        String deviceInfo = "";
        GamePadEntity entity = new GamePadEntity();
        entity.setName(inputDevice.getName());
        entity.setSource(inputDevice.getSources());
        entity.setKeyboardType(describeKeyboardType(inputDevice.getKeyboardType()));
        entity.setVibrator(inputDevice.getVibrator().hasVibrator());
        try {
            String json = new Gson().toJson(entity, new TypeToken<GamePadEntity>() {
            }.getType());
            if (json == null) {
                AppLogger.writeLog(Log.ERROR, "InputControllerManager", "DeviceInfo null");
            } else {
                deviceInfo = json;
            }
        } catch (Exception e) {
            AppLogger.writeLog(Log.ERROR, "InputControllerManager", "deviceInfo to json failed " + e.toString());
        }
        return deviceInfo;
    }

    /**
     * Maps the three InputDevice keyboard type constants to text and returns an empty string for
     * any other value.
     */
    public String describeKeyboardType(int keyboardType) {
        String des = "";
        switch (keyboardType) {
            case InputDevice.KEYBOARD_TYPE_NONE:
                des = "none";
                break;
            case InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC:
                des = "non-alphabetic";
                break;
            case InputDevice.KEYBOARD_TYPE_ALPHABETIC:
                des = "alphabetic";
                break;
            default:
                break;
        }
        return des;
    }

    /**
     * Builds the state for the context's vPadId by merging every controller slot bound to that id
     * with the keyboard context, then sends it either as discrete edge events or as one full-state
     * message.
     */
    private void sendState(GenericControllerContext context) {

        short buttonFlags = 0;
        byte leftTrigger = 0, rightTrigger = 0;
        short leftStickX = 0, leftStickY = 0;
        short rightStickX = 0, rightStickY = 0;

        short controllerNumber = context.vPadId;

        // Buttons are ORed together while each analog value keeps the strongest input; for example
        // if one pad has leftStickX 10000 and another -20000, -20000 is sent.
        for (int i = 0; i < controllers.length; i++) {
            if (controllers[i] != null && controllers[i].vPadId == controllerNumber) {
                buttonFlags |= controllers[i].buttons;
                leftTrigger = pickStrongerByte(leftTrigger, controllers[i].leftTrigger);
                rightTrigger = pickStrongerByte(rightTrigger, controllers[i].rightTrigger);
                leftStickX = pickStrongerShort(leftStickX, controllers[i].leftStickX);
                leftStickY = pickStrongerShort(leftStickY, controllers[i].leftStickY);
                rightStickX = pickStrongerShort(rightStickX, controllers[i].rightStickX);
                rightStickY = pickStrongerShort(rightStickY, controllers[i].rightStickY);
            }
        }
        // The keyboard context joins only when its vPadId matches, which after init means pad 0.
        if (keyboardContext.vPadId == controllerNumber) {

            buttonFlags |= keyboardContext.buttons;
            leftTrigger = pickStrongerByte(leftTrigger, keyboardContext.leftTrigger);
            rightTrigger = pickStrongerByte(rightTrigger, keyboardContext.rightTrigger);
            leftStickX = pickStrongerShort(leftStickX, keyboardContext.leftStickX);
            leftStickY = pickStrongerShort(leftStickY, keyboardContext.leftStickY);
            rightStickX = pickStrongerShort(rightStickX, keyboardContext.rightStickX);
            rightStickY = pickStrongerShort(rightStickY, keyboardContext.rightStickY);
        }

        // In this mode only the bits that changed since the last send are acted on, which the XOR
        // below computes.
        if (context.usesButtonDiff) {
            // Changed buttons are sent as discrete events and the full state is sent cleared
            int changedButtons = context.lastButtons ^ buttonFlags;
            boolean aPressed = (buttonFlags & 0x1000) != 0;
            boolean bPressed = (buttonFlags & 0x2000) != 0;

            // Stored before sending so the next call diffs against this state even if a send
            // fails.
            context.lastButtons = buttonFlags;

            // An A change sends sendTriggerLeft(1) on press and sendTriggerRight(1) on release; B
            // does the same with 3.
            if ((changedButtons & 0x1000) != 0) {

                if (aPressed) {
                    PlayerController.getInstance().getSender().sendTriggerLeft((byte) 1);
                } else {
                    PlayerController.getInstance().getSender().sendTriggerRight((byte) 1);
                }
            }

            if ((changedButtons & 0x2000) != 0) {
                if (bPressed) {
                    PlayerController.getInstance().getSender().sendTriggerLeft((byte) 3);
                } else {
                    PlayerController.getInstance().getSender().sendTriggerRight((byte) 3);
                }
            }
            // D-pad up and down produce sendFlag(1) and sendFlag(-1) only on the press edge;
            // releases send nothing.
            if ((changedButtons & 0x1) != 0 && (buttonFlags & 0x1) != 0) {
                PlayerController.getInstance().getSender().sendFlag((byte) 1);
            }
            if ((changedButtons & 0x2) != 0 && (buttonFlags & 0x2) != 0) {
                PlayerController.getInstance().getSender().sendFlag((byte) -1);
            }

            // The full-state message still goes out, but zeroed, so the remote pad sees no buttons
            // or axes in this mode.
            PlayerController.getInstance().getSender().sendFullState(
                    selectControllerCount(),
                    controllerNumber, (short) 0, (byte) 0, (byte) 0,
                    (short) 0, (short) 0, (short) 0, (short) 0);

        } else {
            // Normal mode sends the merged buttons, triggers and sticks together with the
            // controller count.
            PlayerController.getInstance().getSender().sendFullState(
                    selectControllerCount(),
                    controllerNumber, buttonFlags, leftTrigger, rightTrigger,
                    leftStickX, leftStickY, rightStickX, rightStickY);
        }
    }

    /**
     * Reports how many slots are filled when multiple controllers are enabled in the config,
     * otherwise 1.
     */
    private short selectControllerCount() {
        if (config.multiControllerEnabled) {
            return (short) countControllers();
        }
        return 1;
    }

    /**
     * Radial deadzone on the whole vector: with deadzone 0.07, (0.05, 0.04) has length about 0.064
     * and becomes (0, 0), while (0.05, 0.06) has length about 0.078 and is kept unchanged.
     */
    private void applyDeadzone(Vector2D stickVector, float deadzone) {
        // If the magnitude of the stick position is less than the deadzone,
        // report 0 for this axis
        if (stickVector.getLength() <= deadzone) {
            stickVector.setXY(0, 0);
        }
    }

    /**
     * Converts raw axis readings of a platform device into the context's stored stick, trigger and
     * D-pad fields, starts or stops the repeating pointer timers when they are enabled, and
     * finally sends the merged state.
     */
    private void updateController(InputDeviceContext context,
                                  float leftStickX, float leftStickY,
                                  float rightStickX, float rightStickY,
                                  float leftTrigger, float rightTrigger,
                                  float hatX, float hatY) {
        Vector2D inputVector;

        if (context.leftStickXAxis != -1 && context.leftStickYAxis != -1) {

            inputVector = scaleStick(leftStickX, leftStickY);
            applyDeadzone(inputVector, context.leftStickDeadzone);

            // Now the values are sanitized
            context.leftStickX = (short) (inputVector.getX() * 0x7FFE);
            // Scaling by 0x7FFE maps 1.0 to 32766; Y is negated, so Android's up (-1.0) becomes
            // +32766 and x = 0.5 becomes 16383.
            context.leftStickY = (short) (-inputVector.getY() * 0x7FFE);
            // Each direction past 0.3 keeps a named repeating timer running and dropping back
            // under 0.3 removes it; left stick X and Y drive sendSticks with a speed that grows
            // with deflection.
            if (DataCenter.getInstance().getAppData().timersEnabled) {
                if (inputVector.getX() > 0.3f) {
                    startXAddTimer(inputVector.getX());
                } else {
                    TimeoutManager.getInstance().removeTimer(getXAddTimerName());
                }
                if (inputVector.getX() < -0.3f) {
                    startXSubTimer(inputVector.getX());
                } else {
                    TimeoutManager.getInstance().removeTimer(getXSubTimerName());
                }
                if (inputVector.getY() > 0.3f) {
                    startYSubTimer(inputVector.getY());
                } else {
                    TimeoutManager.getInstance().removeTimer(getYSubTimerName());
                }
                if (inputVector.getY() < -0.3f) {
                    startYAddTimer(inputVector.getY());
                } else {
                    TimeoutManager.getInstance().removeTimer(getYAddTimerName());
                }
            }
        }

        if (context.rightStickXAxis != -1 && context.rightStickYAxis != -1) {
            inputVector = scaleStick(rightStickX, rightStickY);
            applyDeadzone(inputVector, context.rightStickDeadzone);

            // Now the values are sanitized
            context.rightStickX = (short) (inputVector.getX() * 0x7FFE);
            context.rightStickY = (short) (-inputVector.getY() * 0x7FFE);
            if (DataCenter.getInstance().getAppData().timersEnabled) {
                // The right stick's Y axis only drives sendFlag timers: pushing past 0.3 down
                // starts the -1 timer, past 0.3 up starts the +1 timer.
                if (inputVector.getY() > 0.3) {
                    startRySubTimer();
                } else {
                    TimeoutManager.getInstance().removeTimer(getRySubTimerName());
                }
                if (inputVector.getY() < -0.3) {
                    startRyAddTimer();
                } else {
                    TimeoutManager.getInstance().removeTimer(getRyAddTimerName());
                }
            }
        }

        // Triggers are processed only when both axes were mapped; a device with just one trigger
        // axis keeps 0 for both.
        if (context.leftTriggerAxis != -1 && context.rightTriggerAxis != -1) {
            // Keep track of the trigger values to know if they're idle at 0 or -1
            if (leftTrigger != 0) {
                context.leftTriggerUsed = true;
            }
            if (rightTrigger != 0) {
                context.rightTriggerUsed = true;
            }

            // Some controllers may use [-1, 1] for the trigger range.
            // We need to correct that here to provide a [0, 1] range.
            if (context.triggersIdleNegative) {
                // (value + 1) / 2 maps -1 to 0, 0 to 0.5 and 1 to 1, giving the [0, 1] range.
                if (context.leftTriggerUsed) {
                    leftTrigger = (leftTrigger + 1) / 2;
                }
                if (context.rightTriggerUsed) {
                    rightTrigger = (rightTrigger + 1) / 2;
                }
            }

            // A reading at or below the deadzone, for example 0.1 with a 0.13 deadzone, is forced
            // to 0.
            if (leftTrigger <= context.triggerDeadzone) {
                leftTrigger = 0;
            }
            if (rightTrigger <= context.triggerDeadzone) {
                rightTrigger = 0;
            }

            // 0xFF scaling gives 0.5 to 127 and 1.0 to 255, which is stored as the byte (byte)
            // 0xFF and compared unsigned in pickStrongerByte.
            context.leftTrigger = (byte) (leftTrigger * 0xFF);
            context.rightTrigger = (byte) (rightTrigger * 0xFF);
        }

        // The hat axes overwrite the D-pad bits on every motion event, so these bits are cleared
        // first and set again from the current hat position.
        if (context.hatXAxis != -1 && context.hatYAxis != -1) {
            // Clear D-pad buttons to be set below
            context.buttons &= ~(0x4 | 0x8);

            // Left beyond -0.5 sets 0x4 and right beyond 0.5 sets 0x8; the fixed-step X timers
            // follow the same position and are removed when centered.
            if (hatX < -0.5) {
                context.buttons |= 0x4;
                if (DataCenter.getInstance().getAppData().timersEnabled) {
                    startXSub2Timer();
                }
            } else if (hatX > 0.5) {
                context.buttons |= 0x8;
                if (DataCenter.getInstance().getAppData().timersEnabled) {
                    startXAdd2Timer();
                }
            } else {
                if (DataCenter.getInstance().getAppData().timersEnabled) {
                    TimeoutManager.getInstance().removeTimer(getXSub2TimerName());
                    TimeoutManager.getInstance().removeTimer(getXAdd2TimerName());
                }
            }

            // Clear D-pad buttons to be set below
            context.buttons &= ~(0x1 | 0x2);

            // Negative hat Y is up and sets 0x1 while starting the timer that sends (0, -5);
            // positive is down and sets 0x2 with the (0, 5) timer.
            if (hatY < -0.5) {
                context.buttons |= 0x1;
                if (DataCenter.getInstance().getAppData().timersEnabled) {
                    startYAdd2Timer();
                }
            } else if (hatY > 0.5) {
                context.buttons |= 0x2;
                if (DataCenter.getInstance().getAppData().timersEnabled) {
                    startYSub2Timer();
                }
            } else {
                if (DataCenter.getInstance().getAppData().timersEnabled) {
                    TimeoutManager.getInstance().removeTimer(getYSub2TimerName());
                    TimeoutManager.getInstance().removeTimer(getYAdd2TimerName());
                }
            }
        }

        sendState(context);
    }

    /**
     * Inspects the device's motion ranges and name to pick the axes for sticks, triggers and hat,
     * sets deadzones, and sets the remapping flags used by translateKey.
     */
    private InputDeviceContext createContext(InputDevice dev, int deviceId) {

        InputDeviceContext context = new InputDeviceContext();
        String devName = dev.getName();
        context.deviceId = deviceId;

        LimeLog.info("Creating controller context for device: " + devName);
        LimeLog.info(dev.toString());
        context.name = devName;
        // The device's own id replaces the id passed in, so the context always carries
        // dev.getId().
        context.deviceId = dev.getId();

        // The vibrator is stored only when the device reports one; otherwise the field stays null.
        if (dev.getVibrator().hasVibrator()) {
            context.vibrator = dev.getVibrator();
        }

        // The left stick is always taken from AXIS_X and AXIS_Y; hasJoystickAxes records whether
        // the device really reports both.
        context.leftStickXAxis = MotionEvent.AXIS_X;
        context.leftStickYAxis = MotionEvent.AXIS_Y;

        if (getMotionRangeFor(dev, MotionEvent.AXIS_X) != null &&
                getMotionRangeFor(dev, context.leftStickYAxis) != null) {
            context.hasJoystickAxes = true;
        }

        // Trigger pairs are tried in order: LTRIGGER/RTRIGGER, then BRAKE/GAS, then
        // BRAKE/THROTTLE, and only if none fits are RX/RY considered.
        InputDevice.MotionRange leftTriggerRangeLt = getMotionRangeFor(dev, MotionEvent.AXIS_LTRIGGER);
        InputDevice.MotionRange rightTriggerRangeRt = getMotionRangeFor(dev, MotionEvent.AXIS_RTRIGGER);
        InputDevice.MotionRange leftTriggerRange = getMotionRangeFor(dev, MotionEvent.AXIS_BRAKE);
        InputDevice.MotionRange rightTriggerRange = getMotionRangeFor(dev, MotionEvent.AXIS_GAS);
        InputDevice.MotionRange throttleRange = getMotionRangeFor(dev, MotionEvent.AXIS_THROTTLE);

        if (leftTriggerRangeLt != null && rightTriggerRangeRt != null) {
            context.leftTriggerAxis = MotionEvent.AXIS_LTRIGGER;
            context.rightTriggerAxis = MotionEvent.AXIS_RTRIGGER;
        } else if (leftTriggerRange != null && rightTriggerRange != null) {
            context.leftTriggerAxis = MotionEvent.AXIS_BRAKE;
            context.rightTriggerAxis = MotionEvent.AXIS_GAS;
        } else if (leftTriggerRange != null && throttleRange != null) {
            context.leftTriggerAxis = MotionEvent.AXIS_BRAKE;
            context.rightTriggerAxis = MotionEvent.AXIS_THROTTLE;
        } else {
            InputDevice.MotionRange rxRange = getMotionRangeFor(dev, MotionEvent.AXIS_RX);
            InputDevice.MotionRange ryRange = getMotionRangeFor(dev, MotionEvent.AXIS_RY);

            // With RX and RY present, a name without an Xbox spelling treats them as [-1, 1]
            // triggers and marks the device DualShock 4; an Xbox name treats them as the right
            // stick and uses Z/RZ as triggers.
            if (rxRange != null && ryRange != null && devName != null) {
                if (!devName.contains("Xbox") && !devName.contains("XBox") && !devName.contains("X-Box")) {
                    // Triggers on RX and RY
                    context.leftTriggerAxis = MotionEvent.AXIS_RX;
                    context.rightTriggerAxis = MotionEvent.AXIS_RY;
                    context.triggersIdleNegative = true;
                    context.isDualShock4 = true;
                } else {
                    // Right stick on RX and RY, triggers on Z and RZ
                    context.rightStickXAxis = MotionEvent.AXIS_RX;
                    context.rightStickYAxis = MotionEvent.AXIS_RY;
                    context.leftTriggerAxis = MotionEvent.AXIS_Z;
                    context.rightTriggerAxis = MotionEvent.AXIS_RZ;
                    context.triggersIdleNegative = true;
                    context.isXboxController = true;
                }
            }
        }

        // If no right stick was chosen yet, Z/RZ is preferred, then RX/RY.
        if (context.rightStickXAxis == -1 && context.rightStickYAxis == -1) {
            InputDevice.MotionRange Z = getMotionRangeFor(dev, MotionEvent.AXIS_Z);
            InputDevice.MotionRange RZ = getMotionRangeFor(dev, MotionEvent.AXIS_RZ);

            if (Z != null && RZ != null) {

                context.rightStickXAxis = MotionEvent.AXIS_Z;
                context.rightStickYAxis = MotionEvent.AXIS_RZ;
            } else {
                InputDevice.MotionRange RX = getMotionRangeFor(dev, MotionEvent.AXIS_RX);
                InputDevice.MotionRange RY = getMotionRangeFor(dev, MotionEvent.AXIS_RY);

                if (RX != null && RY != null) {

                    context.rightStickXAxis = MotionEvent.AXIS_RX;
                    context.rightStickYAxis = MotionEvent.AXIS_RY;
                }
            }
        }

        // The hat axes are used only when both report a motion range.
        InputDevice.MotionRange hatXRange = getMotionRangeFor(dev, MotionEvent.AXIS_HAT_X);
        InputDevice.MotionRange hatYRange = getMotionRangeFor(dev, MotionEvent.AXIS_HAT_Y);
        if (hatXRange != null && hatYRange != null) {
            context.hatXAxis = MotionEvent.AXIS_HAT_X;
            context.hatYAxis = MotionEvent.AXIS_HAT_Y;
        }

        if (context.leftStickXAxis != -1 && context.leftStickYAxis != -1) {
            context.leftStickDeadzone = (float) defaultStickDeadzone;
        }
        if (context.rightStickXAxis != -1 && context.rightStickYAxis != -1) {
            context.rightStickDeadzone = (float) defaultStickDeadzone;
        }
        // The trigger deadzone starts from the larger flat region of the two trigger axes, then is
        // clamped: a flat of 0.05 or 0.4 becomes 0.13, while 0.2 is kept.
        if (context.leftTriggerAxis != -1 && context.rightTriggerAxis != -1) {
            InputDevice.MotionRange leftTriggerAxisRange = getMotionRangeFor(dev, context.leftTriggerAxis);
            InputDevice.MotionRange rightTriggerAxisRange = getMotionRangeFor(dev, context.rightTriggerAxis);

            context.triggerDeadzone = Math.max(Math.abs(leftTriggerAxisRange.getFlat()),
                    Math.abs(rightTriggerAxisRange.getFlat()));

            // If the trigger deadzone is above 30% or less than 13%, let's just make it 13% flat.
            if (context.triggerDeadzone < 0.13f || context.triggerDeadzone > 0.30f) {
                context.triggerDeadzone = 0.13f;
            }
        }

        // One vendor and product id pair gets back-as-start, mode-as-select and a 0.30 trigger
        // deadzone; the ids are only read on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Controller identified by vendor and product id: back acts as start, mode as select
            if (dev.getVendorId() == 6353 && dev.getProductId() == 11328) {
                context.backIsStart = true;
                context.modeIsSelect = true;
                context.triggerDeadzone = 0.30f;
            }
        }

        // Computed after the axes are known, since shouldIgnoreBackKey also looks at the device's
        // stick ranges.
        context.ignoreBack = shouldIgnoreBackKey(dev);

        // Name-based overrides run last and can replace earlier choices, such as the trigger
        // deadzone or the stick deadzones of 0.07.
        if (devName != null) {
            if (devName.contains("ASUS Gamepad")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // If the device reports neither a start nor a menu key, back and mode stand in
                    // for start and select.
                    boolean[] hasKeys = dev.hasKeys(KeyEvent.KEYCODE_BUTTON_START, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_UNKNOWN);
                    if ((!hasKeys[0] && !hasKeys[1])) {
                        context.backIsStart = true;
                        context.modeIsSelect = true;
                    }
                }
                context.triggerDeadzone = 0.30f;
            } else if (devName.contains("SHIELD")) {
                context.leftStickDeadzone = 0.07f;
                context.rightStickDeadzone = 0.07f;
            } else if (devName.contains("Razer Serval")) {
                context.isServal = true;
            } else if (devName.equals("Xbox Wireless Controller") && rightTriggerRange == null) {
                context.isXboxBtController = true;
            }
        }

        LimeLog.info("Analog stick deadzone: " + context.leftStickDeadzone + " " + context.rightStickDeadzone);
        LimeLog.info("Trigger deadzone: " + context.triggerDeadzone);
        return context;
    }

    /**
     * Classifies a device from the cached InputDevice rather than a live lookup; returns false for
     * an empty cache or an unknown id.
     */
    private boolean isGamepadDeviceId(int deviceId) {

        if (inputDevices.size() == 0) {

            return false;
        } else if (inputDevices.size() > 0) {
            InputDevice tempDevice = inputDevices.get(deviceId);
            if (tempDevice == null) {
                AppLogger.writeLog(Log.INFO, "InputControllerManager", "input device error,can't find device");
                return false;
            }
            return isGamepadSource(tempDevice.getSources());
        }
        return false;
    }

    /**
     * Live lookup through the platform; returns false if the device no longer exists.
     */
    public static boolean isGamepad(int deviceId) {
        InputDevice device = InputDevice.getDevice(deviceId);
        if (device == null) {
            return false;
        }
        return isGamepadSource(device.getSources());
    }

    /**
     * A source counts as a gamepad only when both the joystick class bits and the gamepad source
     * bits are set.
     */
    public static boolean isGamepadSource(int source) {
        return (source & InputDevice.SOURCE_CLASS_JOYSTICK) == InputDevice.SOURCE_CLASS_JOYSTICK &&
                (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD;
    }

    /**
     * Looser check than isGamepadSource: only the gamepad source bits are needed.
     */
    private boolean isGamepadDevice(InputDevice dev) {
        int sources = dev.getSources();

        return (sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD;
    }

    /**
     * Looks up the axis under the joystick source first and falls back to the gamepad source;
     * returns null if neither has it.
     */
    public InputDevice.MotionRange getMotionRangeFor(InputDevice dev, int axis) {

        InputDevice.MotionRange range = dev.getMotionRange(axis, InputDevice.SOURCE_JOYSTICK);

        if (range == null) {
            range = dev.getMotionRange(axis, InputDevice.SOURCE_GAMEPAD);
        }
        return range;
    }

    /**
     * USB contexts have no axis indices and a fixed 0.13 trigger deadzone. Their values arrive
     * already split into sticks and triggers in onState.
     */
    private UsbDeviceContext createUsbContext(UsbInputDevice usbDeviceContext) {
        UsbDeviceContext context = new UsbDeviceContext();
        context.deviceId = usbDeviceContext.getDeviceId();
        context.driver = usbDeviceContext;

        context.name = usbDeviceContext.usbDevice.getDeviceName();

        context.leftStickDeadzone = (float) defaultStickDeadzone;
        context.rightStickDeadzone = (float) defaultStickDeadzone;

        context.triggerDeadzone = 0.13f;

        return context;
    }

    /**
     * Calls InputDevice.isExternal by reflection and returns true when the call cannot be made or
     * the result is not a Boolean.
     */
    public static boolean isExternalDevice(InputDevice device) {
        boolean result = true;
        try {
            Method isExternal = device.getClass().getMethod("isExternal");
            result = (Boolean) isExternal.invoke(device);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A device has standard axes when it has the joystick source and both X and Y ranges.
     */
    private boolean hasStandardAxes(InputDevice dev) {
        // Must support SOURCE_JOYSTICK
        if ((dev.getSources() & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK) {
            return false;
        }

        // Must have AXIS_X and AXIS_Y
        if (getMotionRangeFor(dev, MotionEvent.AXIS_X) == null ||
                getMotionRangeFor(dev, MotionEvent.AXIS_Y) == null) {
            return false;
        }

        return true;
    }

    /**
     * Decides in order: Serval by name, then remotes without X and Y ranges, then built-in devices
     * on KitKat and later, and finally any device without standard axes or gamepad bits.
     */
    private boolean shouldIgnoreBackKey(InputDevice dev) {
        String devName = dev.getName();

        if (devName.contains("Razer Serval")) {
            return true;
        }

        // Remote controls without stick axes
        if (getMotionRangeFor(dev, MotionEvent.AXIS_X) == null &&
                getMotionRangeFor(dev, MotionEvent.AXIS_Y) == null &&
                devName.toLowerCase().contains("remote")) {
            return true;
        }

        // For a built-in device, all built-in devices are examined together: back is kept only if
        // some built-in device has an A button and none has a select button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isExternalDevice(dev)) {
            InputManager inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
            boolean hasA = false, hasSelect = false;

            // Check the keys of the built-in devices only
            for (int id : inputManager.getInputDeviceIds()) {
                InputDevice idev = inputManager.getInputDevice(id);

                if (idev != null && !isExternalDevice(idev)) {
                    boolean[] hasKeys = idev.hasKeys(KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.KEYCODE_BUTTON_A);
                    if (hasKeys[0]) {
                        hasSelect = true;
                    }
                    if (hasKeys[1]) {
                        hasA = true;
                    }
                }
            }

            if (hasA && !hasSelect) {
                return false;
            }
            return true;
        }

        if (hasStandardAxes(dev) || isGamepadDevice(dev)) {
            return false;
        }

        return true;
    }

    /**
     * Double-checked creation under the class lock so concurrent first calls share one instance.
     */
    public static AppInfo getInstance() {

        if (instance == null) {
            synchronized (AppInfo.class) {
                if (instance == null) {
                    instance = new AppInfo();
                }
            }
        }
        return instance;
    }

    /**
     * Allocates the eight-slot array on demand and returns the first slot whose deviceId matches,
     * or null.
     */
    GenericControllerContext findContextByDeviceId(int deviceId) {
        if (this.controllers == null) {
            this.controllers = new GenericControllerContext[8];
        }
        for (int i = 0; i < this.controllers.length; i++) {

            if (this.controllers[i] != null && this.controllers[i].deviceId == deviceId) {

                return this.controllers[i];
            }
        }
        return null;
    }

    /**
     * Returns the context events should be sent through, or null when the event must be dropped; a
     * USB device is identified by usbDevice, otherwise the event's device is used.
     */
    public GenericControllerContext resolveContext(InputEvent event, UsbInputDevice usbDevice) {

        //如果是单控模式
        if (DataCenter.getInstance().getAppData().isSingleAllocMode()) {
            // Single-allocation mode: only contexts that already have a vPadId are returned, so
            // input is held back until the server has bound one.
            GenericControllerContext context = findContextByDeviceId(usbDevice == null ? event.getDeviceId() : usbDevice.getDeviceId());

            if (context != null && context.vPadId != -1) {
                return context;
            }
            if (context == null) {
                // A max gamepad count of 0 means no limit; otherwise a new device beyond the limit
                // triggers status 2051 and is refused.
                if (DataCenter.getInstance().getCoreData().getMaxGamepadCount() != 0 && DataCenter.getInstance().getCoreData().getMaxGamepadCount() <= countControllers()) {
                    AppListenerHelper.getInstance().dispatchPlayStatus(2051, 0, 0, 0, "该游戏最多支持" + DataCenter.getInstance().getCoreData().getMaxGamepadCount() + "个手柄");
                    return null;
                }

                GenericControllerContext gamepad;
                if (null != usbDevice) {
                    gamepad = createUsbContext(usbDevice);
                } else {
                    gamepad = createContext(event.getDevice(), event.getDeviceId());
                }
                // Platform devices without X and Y motion ranges are not treated as controllers;
                // USB devices skip this check.
                if (!gamepad.hasJoystickAxes && usbDevice == null) {

                    return null;
                }
                String info = usbDevice == null ? buildDeviceInfoJson(event.getDevice()) : buildDeviceDescription(usbDevice);
                ErrorReporter.getInstance().report(StreamStatusCode.CODE_GAMEPAD_INFO_REPORT, info);
                AppLogger.writeLog(9, "InputControllerManager", "add device :" + info);
                // After allocateVPad the method still returns null, so the event that discovered
                // the device is not forwarded.
                allocateVPad(gamepad, null, ConnectionType.Local, true);
            } else {
                // A known device left without a vPadId and with no request in flight gets a fresh
                // alloc request with vPadId 0xFFFF for its slot.
                if (context.vPadId == -1 && !context.allocating) {
                    sendAllocRequest(context, 0xFFFF, findContextIndex(context.deviceId), null, ConnectionType.Local);
                    return null;
                }
                if (context.allocating) {
                    //正在分配
                    AppLogger.writeLog(Log.INFO, "InputControllerManager", "gamePad is allocating");
                }
            }
            //当前手柄分配过或者正在分配中 不再处理当前请求
            return null;
        }
        //如果是多控模式获取所持有权限的vPadId
        if (DataCenter.getInstance().getCoreData().getControlVPadId() < 0) {
            // Multi-control mode needs a nonnegative control vPadId before any device is accepted.
            AppLogger.writeLog(9, "InputControllerManager", "no control permission , not to allocate vPad");
            return null;
        }
        GenericControllerContext context = findContextByDeviceId(usbDevice == null ? event.getDeviceId() : usbDevice.getDeviceId());
        if (context != null) {
            return context;
        }
        GenericControllerContext gamepad;
        if (null != usbDevice) {
            gamepad = createUsbContext(usbDevice);
        } else {
            gamepad = createContext(event.getDevice(), event.getDeviceId());
        }
        if (!gamepad.hasJoystickAxes && usbDevice == null) {
            AppLogger.writeLog(9, "InputControllerManager", "current devices not support joystickAxes" + gamepad.name);
            return null;
        }
        String info = usbDevice == null ? buildDeviceInfoJson(event.getDevice()) : buildDeviceDescription(usbDevice);
        ErrorReporter.getInstance().report(StreamStatusCode.CODE_GAMEPAD_INFO_REPORT, info);

        // Takes the first empty slot; when all eight are taken findFreeSlot returns 0 and slot 0
        // is replaced.
        int firstFreeSlot = findFreeSlot();
        /* Update the controller list */
        controllers[firstFreeSlot] = gamepad;
        ArrayList<Tally> freeVPadSlots = DataCenter.getInstance().getCoreData().getFreeVPadSlots();

        // Uses the first recycled vPadId if one is pooled, without removing it from the pool, and
        // otherwise the control vPadId.
        gamepad.vPadId = (short) (int) (freeVPadSlots.size() != 0 ? freeVPadSlots.get(0).first : DataCenter.getInstance().getCoreData().getControlVPadId());
        return gamepad;
    }

    /**
     * Returns false for keys it does not map so the caller can pass them on, and true for mapped
     * keys and keys translateKey drops.
     */
    public boolean handleKeyDown(KeyEvent event) {

        InputDeviceContext context = (InputDeviceContext) contextForEvent(event);
        if (context == null) {
            return false;
        }

        int keyCode = translateKey(context, event);
        // A result of 0 comes from translateKey for keys whose state is tracked elsewhere, such as
        // D-pad keys on devices with hat axes.
        if (keyCode == 0) {
            // Key is handled elsewhere
            return true;
        }

        switch (keyCode) {
            default:
                return false;

            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                context.buttons |= 0x1000;
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
                context.buttons |= 0x2000;
                break;
            case KeyEvent.KEYCODE_BUTTON_X:
                context.buttons |= 0x4000;
                break;
            case KeyEvent.KEYCODE_BUTTON_Y:
                context.buttons |= 0x8000;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                context.buttons |= 0x1;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                context.buttons |= 0x2;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                context.buttons |= 0x4;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                context.buttons |= 0x8;
                break;
            case KeyEvent.KEYCODE_BUTTON_L1:
                context.buttons |= 0x100;
                break;
            case KeyEvent.KEYCODE_BUTTON_R1:
                context.buttons |= 0x200;
                break;
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                context.buttons |= 0x40;
                break;
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                context.buttons |= 0x80;
                break;
            case KeyEvent.KEYCODE_BUTTON_START:
            case KeyEvent.KEYCODE_MENU:
                // Only the first down event records the time, so auto-repeat does not reset how
                // long start has been held.
                if (event.getRepeatCount() == 0) {
                    context.startDownTime = SystemClock.uptimeMillis();
                }
                context.buttons |= 0x10;
                break;
            case KeyEvent.KEYCODE_BUTTON_SELECT:
            case KeyEvent.KEYCODE_BACK:
                context.buttons |= 0x20;
                break;
            case KeyEvent.KEYCODE_BUTTON_MODE:
                context.buttons |= 0x400;
                break;

            // Discrete L2/R2 events
            case KeyEvent.KEYCODE_BUTTON_L2:
                // Digital L2/R2 keys set the trigger fully pressed, 0xFF.
                context.leftTrigger = (byte) 0xFF;
                break;
            case KeyEvent.KEYCODE_BUTTON_R2:
                context.rightTrigger = (byte) 0xFF;
                break;
        }

        // Start with LB held (or LB just released) is reported as select
        if ((context.buttons & 0x10) != 0) {
            // Example: LB down, then start down gives buttons 0x110; both bits are cleared and
            // 0x20 select is sent, and pressing start up to 100 ms after LB was released gives the
            // same result.
            if ((context.buttons & 0x100) != 0 ||
                    (SystemClock.uptimeMillis() - context.lastLbUpTime <= 100)) {
                context.buttons &= ~(0x10 | 0x100);
                context.buttons |= 0x20;
                context.emulatingButtonFlags |= 0x2;
            }
        }

        // Start with RB held (or RB just released, or select) is reported as the mode button
        if ((context.buttons & 0x200) != 0 ||
                (SystemClock.uptimeMillis() - context.lastRbUpTime <= 100) ||
                (context.buttons & 0x20) != 0) {
            // Start together with RB, a recent RB release, or select (including the emulated one
            // above) becomes 0x400 with start, RB and select cleared; so start plus LB ends up as
            // mode, not select.
            if ((context.buttons & 0x10) != 0) {
                context.buttons &= ~(0x200 | 0x20 | 0x10);
                context.buttons |= 0x400;
                context.emulatingButtonFlags |= 0x1;
            }
        }

        sendState(context);

        return true;
    }

    /**
     * Only USB contexts can rumble, through their driver; platform contexts and unknown vPadIds
     * are just logged.
     */
    public void rumbleController(short controllerId, short lowFreqMotor, short highFreqMotor) {
        GenericControllerContext context = findContextByVPadId(controllerId);
        if (context != null && context instanceof UsbDeviceContext) {
            UsbDeviceContext usbContext = (UsbDeviceContext) context;
            usbContext.driver.rumble(lowFreqMotor, highFreqMotor);
        } else {
            AppLogger.writeLog(3, "InputControllerManager", "rumble index is not usb driver context");
        }
    }

    /**
     * Binds a vPadId and slot to a new context, reusing a recycled pair when one is pooled; a
     * listener, when given, triggers a server request, and otherwise only the local binding is
     * made.
     */
    public void allocateVPad(GenericControllerContext gamepad, InfoListener initReqListener, ConnectionType ct, boolean first) {
        int firstFreeSlot;
        ArrayList<Tally> freeVPadSlots = DataCenter.getInstance().getCoreData().getFreeVPadSlots();
        // The pooled entry holds the vPadId in first and its slot in second; the entry is removed
        // so it is not reused.
        if (DataCenter.getInstance().getCoreData().getFreeVPadSlots().size() != 0) {
            //直接使用第一个可用的vPadId
            gamepad.vPadId = (short) (int) freeVPadSlots.get(0).first;

            //使用余下可用的vPadId的分配位置
            firstFreeSlot = (int) freeVPadSlots.get(0).second;

            //更新原位置上的手柄
            controllers[firstFreeSlot] = gamepad;
            //移除已分配的数据
            freeVPadSlots.remove(0);
            AppLogger.writeLog(9, "InputControllerManager", "use first value and remove vPadId :" + gamepad.vPadId);
            if (null != initReqListener) {
                sendAllocRequest(gamepad, gamepad.vPadId, firstFreeSlot, initReqListener, ct);
            }
        } else {
            //在第一个空闲位置分配
            firstFreeSlot = findFreeSlot();
            /* Update the controller list */
            controllers[firstFreeSlot] = gamepad;

            // A slot other than 0 asks the server for a vPadId with 0xFFFF and returns at once;
            // slot 0 takes the control vPadId locally.
            if (firstFreeSlot != 0) {
                sendAllocRequest(gamepad, 0xFFFF, firstFreeSlot, initReqListener, ct);
                return;
            }
            //第一个
            // 直接使用第一个可用的vPadId
            gamepad.vPadId = (short) (int) DataCenter.getInstance().getCoreData().getControlVPadId();

            AppLogger.writeLog(9, "InputControllerManager", "use first value and replace vPadId :" + gamepad.vPadId);
            if (null != initReqListener) {
                sendAllocRequest(gamepad, gamepad.vPadId, firstFreeSlot, initReqListener, ct);
            }
        }
        logControllers();
    }

    /**
     * dPadId is the slot index; an occupied slot gets the vPadId, and if the slot is empty the
     * vPadId is handed back to the server with a free request.
     */
    public void bindVPadId(short vPadId, int dPadId) {
        AppLogger.writeLog(9, "InputControllerManager", "set vPadId:" + vPadId + " ,dPadId" + dPadId);
        for (int i = 0; i < controllers.length; i++) {

            if (dPadId == i && null != controllers[i]) {
                controllers[i].vPadId = vPadId;
                return;
            }
        }
        AppLogger.writeLog(9, "InputControllerManager", "no vPadId，so release");
        sendFreeRequest(vPadId, dPadId, null);
    }

    /**
     * Asks the server to free a vPadId held by a slot; success clears the slot, while failure or
     * timeout puts the pair in the recycle pool.
     */
    public void sendFreeRequest(final short vPadId, final int dPadId, final InfoListener listener) {

        vPadListener = new NetworkService.ResponseListener() {
            @Override
            public void onResponse(int requestType, Object res, Request request) {
                ProgressEvent obj = (ProgressEvent) res;
                AppLogger.writeLog(9, "InputControllerManager", "receive free vPad msg " + DeviceUtils.sanitizeString(obj == null ? "" : obj.toString()));
                Tag body = obj.tag;
                // An index of 0 in the response tag means the server released it; any other value
                // passes the tag key to the listener.
                if (body.index == 0) {
                    controllers[dPadId] = null;

                    if (listener != null) {
                        listener.onWarning("release success");
                    }
                } else {
                    if (listener != null) {
                        listener.onInfo(body.key);
                    }
                    recycleVPadId(vPadId, dPadId);
                }
                logControllers();
            }

            // onData is this listener's no-response path: the listener hears "release timeout" and
            // the pair is recycled.
            @Override
            public void onData(Request request) {
                if (listener != null) {
                    listener.onInfo("release timeout");
                }
                recycleVPadId(vPadId, dPadId);
                logControllers();
            }
        };
        String requestID = PayloadBuilder.newRequestId();
        Checksum requestMsg = RequestBuilder.createFreeGamePad(requestID, vPadId, dPadId);

        // Sent as request type 35 with the configured retry count.
        NetworkManager.getInstance().sendRequestWithType(requestID, 35, MessageNano.toByteArray(requestMsg), vPadListener, TimeoutConstants.timerRetryCount);
    }

    /**
     * Logs name, vPadId and slot index for each occupied slot; does nothing when the array is
     * null.
     */
    public void logControllers() {
        if (null == controllers) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < controllers.length; i++) {
            if (controllers[i] != null) {
                builder.append("name: " + controllers[i].name + " vPadId:" + controllers[i].vPadId + " dPadId:" + i);
                builder.append("\n");
            }
        }
        AppLogger.writeLog(9, "InputControllerManager", "current deviceInfo: " + builder.toString());
    }

    /**
     * Puts a vPadId and slot pair into the shared pool that allocateVPad and resolveContext draw
     * from.
     */
    public void recycleVPadId(int vPadId, int dPadId) {
        AppLogger.writeLog(9, "InputControllerManager", "release failed，add failed VPadId: " + vPadId);

        Tally objNumber = new Tally();
        objNumber.first = vPadId;
        objNumber.second = dPadId;
        DataCenter.getInstance().getCoreData().getFreeVPadSlots().add(objNumber);
    }

    /**
     * USB driver callback: the values arrive already split per stick and trigger, so they get the
     * same deadzone and scaling as platform axes without any axis lookup.
     */
    @Override
    public void onState(int deviceId, short buttonFlags, float leftStickX, float leftStickY,
                                      float rightStickX, float rightStickY, float leftTrigger, float rightTrigger) {
        GenericControllerContext context = findContextByDeviceId(deviceId);
        if (context == null) {
            AppLogger.writeLog(Log.INFO, "InputControllerManager", "can not find GenericControllerContext");
            return;
        }

        Vector2D leftStickVector = scaleStick(leftStickX, leftStickY);
        applyDeadzone(leftStickVector, context.leftStickDeadzone);
        context.leftStickX = (short) (leftStickVector.getX() * 0x7FFE);
        context.leftStickY = (short) (-leftStickVector.getY() * 0x7FFE);

        Vector2D rightStickVector = scaleStick(rightStickX, rightStickY);
        applyDeadzone(rightStickVector, context.rightStickDeadzone);
        context.rightStickX = (short) (rightStickVector.getX() * 0x7FFE);
        context.rightStickY = (short) (-rightStickVector.getY() * 0x7FFE);

        // USB triggers are not rescaled from [-1, 1]; only the deadzone and the 0xFF scaling
        // apply.
        float left = leftTrigger <= context.triggerDeadzone ? 0 : leftTrigger;
        float right = rightTrigger <= context.triggerDeadzone ? 0 : rightTrigger;
        context.leftTrigger = (byte) (left * 0xFF);
        context.rightTrigger = (byte) (right * 0xFF);

        // The driver reports complete button state, so the mask is replaced rather than updated
        // bit by bit.
        context.buttons = buttonFlags;
        sendState(context);
    }

    /**
     * Caches the device (id 0 is skipped, as the USB path passes 0) and, for gamepads or when
     * forced, reports status 2023 and tells the gamepad listener.
     */
    public void handleDeviceAdded(int deviceId, boolean force) {
        if (deviceId != 0) {
            inputDevices.put(deviceId, InputDevice.getDevice(deviceId));
        }
        if (isGamepad(deviceId) || force) {
            AppListenerHelper.getInstance().dispatchPlayStatus(2023, 0, 0, 0, "检测到设备连接");
            if (AppListenerHelper.getInstance().getGamepadListener() != null) {
                DataCenter.getInstance().getInputState().setGamepadConnected(true);
                AppListenerHelper.getInstance().getGamepadListener().onGamepadConnected();
            }
        }
    }

    /**
     * Reports status 2024 for gamepads or when forced, then frees the device's slot and, once no
     * slot is left, marks the gamepad disconnected.
     */
    public void handleDeviceRemoved(int deviceId, boolean force) {
        if (isGamepadDeviceId(deviceId) || force) {
            AppListenerHelper.getInstance().dispatchPlayStatus(2024, 0, 0, 0, "检测到设备断开");
        }
        // Reads the static field directly so a removal after reset does not create a new instance.
        AppInfo manager = instance;
        if (manager == null) {
            return;
        }
        synchronized (manager) {
            int index = findContextIndex(deviceId);
            GenericControllerContext context = findContextByDeviceId(deviceId);
            if (index != -1) {
                // In single-allocation mode every slot except 0 gives its vPadId back to the
                // server; slot 0 is only cleared locally.
                if (DataCenter.getInstance().getAppData().isSingleAllocMode()) {
                    if (index != 0) {
                        sendFreeRequest(context.vPadId, index, null);
                    } else {
                        AppLogger.writeLog(9, "InputControllerManager", "first dPadId device，no need to release");
                    }
                }
                controllers[index] = null;
            }
            // The disconnect callback is posted to the host activity's UI thread and is skipped
            // when no fragment or activity is attached.
            if (isControllerListEmpty() && AppListenerHelper.getInstance().getGamepadListener() != null) {
                DataCenter.getInstance().getInputState().setGamepadConnected(false);
                if (DataCenter.getInstance().getHostData().fragment != null
                        && DataCenter.getInstance().getHostData().fragment.getActivity() != null) {
                    DataCenter.getInstance().getHostData().fragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppListenerHelper.getInstance().getGamepadListener().onGamepadDisconnected();
                        }
                    });
                }
            }
        }
    }

    /**
     * Repeating timer for the left stick moved right: the step is (x - 0.3) * 30 + 5, so x = 0.5
     * gives about 11 and a stick just past 0.3 gives about 5.
     */
    public void startXAddTimer(final float x) {
        Log.e("InputControllerManager", "startXAddTimer: +" + x);
        final int sendPoint = (int) ((x - 0.3f) * 10.0f * 3.0f + 5.0f);

        TimeoutManager.getInstance().addTimer(getXAddTimerName(), TimeoutConstants.TIMER_INTERVAL, -1, new TimeoutCallback() {
            @Override
            public void onTimeout(String name, long remain) {
                PlayerController.getInstance().getSender().sendSticks((short) sendPoint, (short) 0);
            }
        });
    }

    /**
     * Mirror of the X-right timer: x = -0.5 gives about 11, which is sent as -11.
     */
    public void startXSubTimer(final float x) {
        Log.e("InputControllerManager", "startXSubTimer: +" + x);
        final int sendPoint = (int) ((-0.3f - x) * 10.0f * 3.0f + 5.0f);

        TimeoutManager.getInstance().addTimer(getXSubTimerName(), TimeoutConstants.TIMER_INTERVAL, -1, new TimeoutCallback() {
            @Override
            public void onTimeout(String name, long remain) {
                PlayerController.getInstance().getSender().sendSticks((short) (-sendPoint), (short) 0);
            }
        });
    }

    /**
     * Stick pushed up (y below -0.3) sends a negative Y step; y = -0.5 gives about -11.
     */
    public void startYAddTimer(final float y) {
        final int sendPoint = (int) ((-0.3f - y) * 10.0f * 3.0f + 5.0f);
        TimeoutManager.getInstance().addTimer(getYAddTimerName(), TimeoutConstants.TIMER_INTERVAL, -1, new TimeoutCallback() {
            @Override
            public void onTimeout(String name, long remain) {
                PlayerController.getInstance().getSender().sendSticks((short) 0, (short) (-sendPoint));
            }
        });
    }

    /**
     * Stick pushed down (y above 0.3) sends a positive Y step of the same size.
     */
    public void startYSubTimer(final float y) {
        final int sendPoint = (int) ((y - 0.3f) * 10.0f * 3.0f + 5.0f);
        TimeoutManager.getInstance().addTimer(getYSubTimerName(), TimeoutConstants.TIMER_INTERVAL, -1, new TimeoutCallback() {
            @Override
            public void onTimeout(String name, long remain) {
                PlayerController.getInstance().getSender().sendSticks((short) 0, (short) (sendPoint));
            }
        });
    }

    /**
     * The right-stick timers send flag +1 or -1 on each tick instead of pointer movement.
     */
    public void startRyAddTimer() {
        TimeoutManager.getInstance().addTimer(getRyAddTimerName(), TimeoutConstants.TIMER_INTERVAL, -1, new TimeoutCallback() {
            @Override
            public void onTimeout(String name, long remain) {
                PlayerController.getInstance().getSender().sendFlag((byte) 1);
            }
        });
    }

    public void startRySubTimer() {
        TimeoutManager.getInstance().addTimer(getRySubTimerName(), TimeoutConstants.TIMER_INTERVAL, -1, new TimeoutCallback() {
            @Override
            public void onTimeout(String name, long remain) {
                PlayerController.getInstance().getSender().sendFlag((byte) -1);
            }
        });
    }

    /**
     * The hat timers move by a fixed 5 per tick regardless of how far the hat is pressed.
     */
    public void startXAdd2Timer() {
        TimeoutManager.getInstance().addTimer(getXAdd2TimerName(), TimeoutConstants.TIMER_INTERVAL, -1, new TimeoutCallback() {
            @Override
            public void onTimeout(String name, long remain) {
                PlayerController.getInstance().getSender().sendSticks((short) 5, (short) 0);
            }
        });
    }

    public void startXSub2Timer() {
        TimeoutManager.getInstance().addTimer(getXSub2TimerName(), TimeoutConstants.TIMER_INTERVAL, -1, new TimeoutCallback() {
            @Override
            public void onTimeout(String name, long remain) {
                PlayerController.getInstance().getSender().sendSticks((short) -5, (short) 0);
            }
        });
    }

    public void startYAdd2Timer() {
        TimeoutManager.getInstance().addTimer(getYAdd2TimerName(), TimeoutConstants.TIMER_INTERVAL, -1, new TimeoutCallback() {
            @Override
            public void onTimeout(String name, long remain) {
                PlayerController.getInstance().getSender().sendSticks((short) 0, (short) -5);
            }
        });
    }

    public void startYSub2Timer() {
        TimeoutManager.getInstance().addTimer(getYSub2TimerName(), TimeoutConstants.TIMER_INTERVAL, -1, new TimeoutCallback() {
            @Override
            public void onTimeout(String name, long remain) {
                PlayerController.getInstance().getSender().sendSticks((short) 0, (short) 5);
            }
        });
    }

    /**
     * Fixed timer names are the keys shared by the start methods, updateController and
     * stopAllTimers, so each direction has at most one named entry.
     */
    public String getXAddTimerName() {
        return "Timer_XAdd";
    }

    public String getXSubTimerName() {
        return "Timer_XSub";
    }

    public String getYAddTimerName() {
        return "Timer_YAdd";
    }

    public String getYSubTimerName() {
        return "Timer_YSub";
    }

    public String getRySubTimerName() {
        return "Timer_RYSub";
    }

    public String getRyAddTimerName() {
        return "Timer_RYAdd";
    }

    public String getXAdd2TimerName() {
        return "Timer_XAdd2";
    }

    public String getXSub2TimerName() {
        return "Timer_XSub2";
    }

    public String getYAdd2TimerName() {
        return "Timer_YAdd2";
    }

    public String getYSub2TimerName() {
        return "Timer_YSub2";
    }

    /**
     * True if any platform device has gamepad sources or any controller slot is filled; each
     * device found is also cached, and any exception gives false.
     */
    public boolean hasConnectedGamepad() {
        try {
            int[] deviceIds = InputDevice.getDeviceIds();
            if (deviceIds != null && deviceIds.length != 0) {
                for (int deviceId : deviceIds) {
                    InputDevice device = InputDevice.getDevice(deviceId);
                    inputDevices.put(deviceId, device);
                    if (isGamepadSource(device.getSources())) {
                        return true;
                    }
                }
            }
            for (int i = 0; i < controllers.length; i++) {
                if (controllers[i] != null) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onInputDeviceAdded(int deviceId) {
        handleDeviceAdded(deviceId, false);
    }

    /**
     * Device changes are ignored; contexts keep the axis mapping chosen when they were created.
     */
    @Override
    public void onInputDeviceChanged(int deviceId) {
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        handleDeviceRemoved(deviceId, false);
    }

    /**
     * True when all eight slots are empty.
     */
    public boolean isControllerListEmpty() {
        for (int i = 0; i < controllers.length; i++) {
            if (controllers[i] != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends a stream-status request as type 37 and only logs a response whose index is 0.
     */
    public void handleDirectScan() {

        final String reqid = PayloadBuilder.newRequestId();
        Checksum request = RequestBuilder.createStreamStatus(reqid, true);

        NetworkManager.getInstance().sendRequest(reqid, 37, MessageNano.toByteArray(request), new NetworkService.ResponseListener() {
            @Override
            public void onResponse(int requestType, Object res, Request request) {
                VideoInfo retval = (VideoInfo) res;
                if (retval.body.index == 0) {

                    AppLogger.writeLog(9, "InputControllerManager", "receive send game success msg " + DeviceUtils.sanitizeString(retval.toString()));
                }
            }

            @Override
            public void onData(Request request) {
            }
        });
    }

    /**
     * Returns the first empty slot, or 0 when all slots are filled.
     */
    private int findFreeSlot() {

        if (this.controllers == null) {
            this.controllers = new InputDeviceContext[8];
        }
        for (int i = 0; i < this.controllers.length; i++) {

            if (null == this.controllers[i]) {
                return i;
            }

        }
        //  default
        return 0;
    }

    /**
     * Returns the slot of the device, or -1 when it has none.
     */
    int findContextIndex(int deviceId) {
        if (this.controllers == null) {
            this.controllers = new InputDeviceContext[8];
        }
        for (int i = 0; i < this.controllers.length; i++) {

            if (null != this.controllers[i] && this.controllers[i].deviceId == deviceId) {

                return i;
            }

        }
        //   not found
        return -1;
    }

    int countControllers() {

        int count = 0;
        for (int i = 0; i < this.controllers.length; i++) {
            if (controllers[i] != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Slot index doubles as the dPadId sent to the server; several slots may share one vPadId.
     */
    private GenericControllerContext[] controllers = new GenericControllerContext[8];

    /**
     * Marks the context as allocating and asks the server to bind a vPadId to the slot; on success
     * bindVPadId stores it, on failure or timeout the slot is emptied.
     */
    public void sendAllocRequest(final GenericControllerContext gamepad, final int vPadId, final int dPadId, final InfoListener initReqListener, final ConnectionType ct) {
        gamepad.allocating = true;
        vPadListener = new NetworkService.ResponseListener() {
            @Override
            public void onResponse(int requestType, Object object, Request request) {
                gamepad.allocating = false;
                Snapshot obj = (Snapshot) object;
                AppLogger.writeLog(9, "InputControllerManager", "receive alloc vPad msg " + DeviceUtils.sanitizeString(obj == null ? "" : obj.toString()));
                // An index of 0 means success: start carries the vPadId and stop the slot index;
                // the listener gets a message built from the vPadId and the first entry's label.
                if (obj.config.index == 0) {
                    bindVPadId((short) (int) obj.start, (int) obj.stop);

                    if (null != initReqListener) {
                        Tally[] toArray = obj.extra.entries;
                        // An empty entries array gives an empty label.
                        String label = toArray.length != 0 ? toArray[0].label : "";
                        initReqListener.onWarning(DataCenter.getInstance().getCoreData().buildAllocMessage((int) obj.start, label));
                    }
                } else {
                    //取消索引位置分配的控制器
                    controllers[dPadId] = null;
                    if (null != initReqListener) {
                        initReqListener.onInfo(obj.config.key);
                    }
                }
                logControllers();
            }

            // No response in time: allocation ends, the slot is freed and the listener hears "time
            // out".
            @Override
            public void onData(Request request) {
                gamepad.allocating = false;
                controllers[dPadId] = null;
                if (null != initReqListener) {
                    initReqListener.onInfo("time out");
                }
                logControllers();
            }
        };
        String requestID = PayloadBuilder.newRequestId();
        Checksum requestMsg = RequestBuilder.createAllocGamePad(requestID, vPadId, dPadId, ct);

        // Sent as request type 33 with the configured retry count.
        NetworkManager.getInstance().sendRequestWithType(requestID, 33, MessageNano.toByteArray(requestMsg), vPadListener, TimeoutConstants.timerRetryCount);
    }

    /**
     * Stores the Android Context used by shouldIgnoreBackKey and the config read by sendState and
     * handleKeyUp, then prepares the keyboard context.
     */
    public void init(Context context, DeviceUtil gamepadConfig) {
        this.context = context;
        this.config = gamepadConfig;
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        for (int deviceId : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(deviceId);
            if (null != device && (((device.getSources() & InputDevice.SOURCE_JOYSTICK) != 0) || ((device.getSources() & InputDevice.SOURCE_GAMEPAD) != 0))
                    && getMotionRangeFor(device, MotionEvent.AXIS_X) != null) {
                getMotionRangeFor(device, MotionEvent.AXIS_Y);
            }
        }

        // Default radial stick deadzone of 7 / 100 = 0.07.
        defaultStickDeadzone = ((double) 7) / 100;
        // Set default options for keyboard
        keyboardContext.leftStickXAxis = MotionEvent.AXIS_X;
        keyboardContext.leftStickYAxis = MotionEvent.AXIS_Y;
        keyboardContext.leftStickDeadzone = (float) defaultStickDeadzone;
        keyboardContext.rightStickXAxis = MotionEvent.AXIS_Z;
        keyboardContext.rightStickYAxis = MotionEvent.AXIS_RZ;
        keyboardContext.rightStickDeadzone = keyboardContext.leftStickDeadzone;
        keyboardContext.leftTriggerAxis = MotionEvent.AXIS_BRAKE;
        keyboardContext.rightTriggerAxis = MotionEvent.AXIS_GAS;
        // The keyboard context is bound to vPadId 0 and ignores back, so back on device 0 is never
        // sent as a button.
        keyboardContext.vPadId = 0;
        keyboardContext.enabled = true;
        keyboardContext.ignoreBack = true;
    }

    @Override
    public void onDeviceRemoved(UsbInputDevice inputDevice) {
        handleDeviceRemoved(inputDevice.getDeviceId(), true);
    }

    private String buildDeviceDescription(UsbInputDevice inputDevice) {
        StringBuilder builder = new StringBuilder();
        builder.append("deviceName" + ";" + inputDevice.usbDevice.getDeviceName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.append("," + "ProductName" + ";" + inputDevice.usbDevice.getProductName());
            builder.append("," + "ManufacturerName" + ";" + inputDevice.usbDevice.getManufacturerName());

            builder.append("," + "SerialNumber" + ";" + inputDevice.usbDevice.getSerialNumber());
        }

        return builder.toString();
    }

    /**
     * Waits 500 ms on a Handler for the current thread's looper, then announces the connection and
     * creates or allocates the USB context through resolveContext.
     */
    @Override
    public void onDeviceAdded(final UsbInputDevice inputDevice) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                handleDeviceAdded(0, true);
                resolveContext(null, inputDevice);

            }
        }, 500);
    }

    /**
     * Reads only the axes mapped in the context, leaving missing ones at 0, and always reports the
     * event as consumed, even when no context exists.
     */
    public boolean handleMotion(MotionEvent event) {
        float leftStickX = 0.f;
        float leftStickY = 0.f;

        float rightStickX = 0.f;
        float rightStickY = 0.f;

        float leftTrigger = 0.f;
        float rightTrigger = 0.f;

        float hatX = 0.f;
        float hatY = 0.f;

        InputDeviceContext context = (InputDeviceContext) contextForEvent(event);
        if (context == null) {
            return true;
        }

        // Only read the axes that are present on this device
        if (context.leftStickXAxis != -1 && context.leftStickYAxis != -1) {
            leftStickX = event.getAxisValue(context.leftStickXAxis);
            leftStickY = event.getAxisValue(context.leftStickYAxis);
        }

        if (context.rightStickXAxis != -1 && context.rightStickYAxis != -1) {
            rightStickX = event.getAxisValue(context.rightStickXAxis);
            rightStickY = event.getAxisValue(context.rightStickYAxis);
        }

        if (context.leftTriggerAxis != -1 && context.rightTriggerAxis != -1) {
            leftTrigger = event.getAxisValue(context.leftTriggerAxis);
            rightTrigger = event.getAxisValue(context.rightTriggerAxis);
        }

        if (context.hatXAxis != -1 && context.hatYAxis != -1) {
            hatX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
            hatY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
        }

        updateController(context,
                leftStickX, leftStickY,
                rightStickX, rightStickY,
                leftTrigger, rightTrigger,
                hatX, hatY);

        return true;
    }

    /**
     * Maps A, X and L1/L2 to fixed sender calls without touching button state; returns true for
     * any key once a context exists.
     */
    public boolean handleVibrationKey(KeyEvent event) {
        InputDeviceContext context = (InputDeviceContext) contextForEvent(event);
        if (context == null) {
            return false;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_A) {
            PlayerController.getInstance().getSender().sendTriggerLeft((byte) 1);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_X) {
            PlayerController.getInstance().getSender().sendTriggerLeft((byte) 3);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_L2 || event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_L1) {
            PlayerController.getInstance().getSender().sendButtonFlags((short) 27, (byte) 3, (byte) 0);
        }
        return true;
    }

    /**
     * Key actions for the gamepad pointer mode: B turns it off, hides the cursor and stops every
     * repeating timer, and Y only reports status 2063.
     */
    public boolean handleKeyDownAction(KeyEvent event) {
        InputDeviceContext context = (InputDeviceContext) contextForEvent(event);
        if (context == null) {
            return false;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_A) {
            PlayerController.getInstance().getSender().sendTriggerRight((byte) 1);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_X) {
            PlayerController.getInstance().getSender().sendTriggerRight((byte) 3);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B) {
            DataCenter.getInstance().getAppData().setGamepadEnabled(false);
            SdkManager.getInstance().setShowCursor(false);
            stopAllTimers();
            AppListenerHelper.getInstance().dispatchPlayStatus(2064, 0, 0, 0, "退出手柄键鼠模式");
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_Y) {
            AppListenerHelper.getInstance().dispatchPlayStatus(2063, 0, 0, 0, "触发Y键");
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_L2 || event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_L1) {
            PlayerController.getInstance().getSender().sendButtonFlags((short) 27, (byte) 4, (byte) 0);
        }
        return true;
    }

    /**
     * Removes every named repeating timer so no movement keeps going after the mode ends.
     */
    private void stopAllTimers() {
        TimeoutManager.getInstance().removeTimer(getXAddTimerName());
        TimeoutManager.getInstance().removeTimer(getXSubTimerName());
        TimeoutManager.getInstance().removeTimer(getYAddTimerName());
        TimeoutManager.getInstance().removeTimer(getYSubTimerName());
        TimeoutManager.getInstance().removeTimer(getRyAddTimerName());
        TimeoutManager.getInstance().removeTimer(getRySubTimerName());
        TimeoutManager.getInstance().removeTimer(getXAdd2TimerName());
        TimeoutManager.getInstance().removeTimer(getXSub2TimerName());
        TimeoutManager.getInstance().removeTimer(getYAdd2TimerName());
        TimeoutManager.getInstance().removeTimer(getYSub2TimerName());
    }

    /**
     * Mirror of handleKeyDown: clears the bit of the released key, releases emulated select or
     * mode when their combination breaks, and sends the new state.
     */
    public boolean handleKeyUp(KeyEvent event) {

        InputDeviceContext context = (InputDeviceContext) contextForEvent(event);
        if (context == null) {
            return false;
        }

        int keyCode = translateKey(context, event);

        if (keyCode == 0) {
            // Key is handled elsewhere
            return true;
        }

        // Keep very short presses down for at least 25 ms
        if (SystemClock.uptimeMillis() - event.getDownTime() < 25) {
            // Sleeps before the bit is cleared and the state is sent, so the last pressed state
            // stays in effect for at least 25 ms; this blocks the calling thread.
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
            }
        }

        switch (keyCode) {
            default:
                return false;

            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                context.buttons &= ~0x1000;
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
                context.buttons &= ~0x2000;
                break;
            case KeyEvent.KEYCODE_BUTTON_X:
                context.buttons &= ~0x4000;
                break;
            case KeyEvent.KEYCODE_BUTTON_Y:
                context.buttons &= ~0x8000;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                context.buttons &= ~0x1;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                context.buttons &= ~0x2;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                context.buttons &= ~0x4;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                context.buttons &= ~0x8;
                break;
            case KeyEvent.KEYCODE_BUTTON_L1:
                context.buttons &= ~0x100;
                // The release time opens the 100 ms window in which a start press still counts as
                // start plus LB.
                context.lastLbUpTime = SystemClock.uptimeMillis();
                break;
            case KeyEvent.KEYCODE_BUTTON_R1:
                context.buttons &= ~0x200;
                context.lastRbUpTime = SystemClock.uptimeMillis();
                break;
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                context.buttons &= ~0x40;
                break;
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                context.buttons &= ~0x80;
                break;
            case KeyEvent.KEYCODE_BUTTON_START:
            case KeyEvent.KEYCODE_MENU:
                if ((context.buttons & 0x10) != 0) {
                    if (SystemClock.uptimeMillis() - context.startDownTime > 750) {
                        boolean hasBackRelease = config.hasBackRelease;
                    }
                }

                context.buttons &= ~0x10;
                break;
            case KeyEvent.KEYCODE_BUTTON_SELECT:
            case KeyEvent.KEYCODE_BACK:
                context.buttons &= ~0x20;
                break;
            case KeyEvent.KEYCODE_BUTTON_MODE:
                context.buttons &= ~0x400;
                break;

            // Clear discrete L2/R2 events
            case KeyEvent.KEYCODE_BUTTON_L2:
                context.leftTrigger = 0;
                break;
            case KeyEvent.KEYCODE_BUTTON_R2:
                context.rightTrigger = 0;
                break;
        }

        // The emulated select is dropped once either start or LB is up, followed by a 30 ms pause
        // on the calling thread.
        if ((context.emulatingButtonFlags & 0x2) != 0) {
            if ((context.buttons & 0x10) == 0 ||
                    (context.buttons & 0x100) == 0) {
                // Release the emulated select button
                context.buttons &= ~0x20;

                context.emulatingButtonFlags &= ~0x2;

                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                }
            }
        }

        // The emulated mode button is dropped once start is up, or when neither select nor RB is
        // still held, followed by a 100 ms pause.
        if ((context.emulatingButtonFlags & 0x1) != 0) {
            if ((context.buttons & 0x10) == 0 ||
                    ((context.buttons & 0x20) == 0 &&
                            (context.buttons & 0x200) == 0)) {
                // Release the emulated mode button
                context.buttons &= ~0x400;

                context.emulatingButtonFlags &= ~0x1;

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
        }

        sendState(context);

        return true;
    }
}
