/*
 * Turns a placeholder View into a live game-stream screen and forwards every kind of local input
 * to the remote session. startGame swaps each LightPlayView in the activity's view tree for a
 * container holding a stream surface and a stats overlay. It also picks a display mode, keeps the
 * screen on, binds the surface to PlayerController and, if enabled, binds the USB driver service.
 * Key events go through handleKeyDown/handleKeyUp, then the back/menu filter, then AppInfo for
 * supported pads, and finally out as HID codes through the PlayerController sender. Motion events
 * go through handleMotionEvent to the touch dispatcher, AppInfo, the mouse path or the per-finger
 * injectors. Call setAppActivity before startGame, because stopGame clears the activity again.
 */
package com.draletro.play.api;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draletro.play.binding.input.capture.CaptureProvider;
import com.draletro.play.binding.input.capture.CaptureProviderFactory;
import com.draletro.play.binding.input.driver.UsbDriverService;
import com.draletro.play.ui.StreamCallbacks;
import com.controller.keyboard.view.KeyboardLayout;
import com.controller.ui.InputDialog;

import app.sdk.SdkManager;
import stream.control.AppListenerHelper;
import stream.control.RotationManager;
import app.datacenter.DataCenter;
import app.debug.log.AppLogger;
import e.c.b.d.timeout.TimeoutCallback;
import e.c.b.d.timeout.TimeoutConstants;
import e.c.b.d.timeout.TimeoutManager;
import app.gameflow.PlaybackManager;
import e.c.b.packet.PacketCreator;
import app.touch.TouchHandler;
import app.touch.TouchHandlerFactory;
import app.gamepad.controller.GamePadController;
import app.stream.api2.StreamFacade;
import app.utils.DeviceUtils;
import app.input.controller.AppInfo;
import app.input.controller.BackMenuKeyHandler;
import app.input.controller.InputDeviceFilter;
import app.input.controller.InputInjector;
import app.input.controller.InputSourceUtils;
import app.input.controller.KeyCodeTranslator;
import app.input.capture.CaptureCallback;
import app.audio.VolumeController;
import app.ping.callback.PingCallback;
import internal.cloud.play.monitor.ping.PingManager;
import app.gl.prefs.DeviceUtil;
import app.net.AppExecutors;
import player.control.PlayerController;
import app.stream.api.RenderHost;
import app.stream.api.StreamConfig;
import app.stream.api.StreamFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Besides being the layout placeholder, the instance is installed as the stream view's touch and
 * generic-motion listener and as its input callbacks, so events on the surface come back into the
 * handlers below.
 */
@TargetApi(12)
public class LightPlayView extends View
        implements View.OnTouchListener, View.OnGenericMotionListener, CaptureCallback, StreamCallbacks, View.OnSystemUiVisibilityChangeListener, PingCallback {
    /**
     * Set to the simple class name by every constructor and used as the tag for all log lines.
     */
    private String logTag;

    /**
     * One injector per touch index; getPointer returns null for index 2 and above, so a third
     * finger's own events are ignored.
     */
    private InputInjector[] pointers = {new InputInjector(), new InputInjector()};
    /**
     * Uptime of the last three-finger pointer-down; a single-finger up within 300 ms of it is
     * swallowed by handleMotionEvent.
     */
    private long lastGestureTime = 0L;
    /**
     * Bitmask of held modifier keys kept by updateModifierState: 1 Shift, 2 Ctrl, 4 Alt, the same
     * bit layout getModifiers builds from a KeyEvent.
     */
    private int modifierState = 0;
    private Activity appActivity;
    private DeviceUtil inputSession;
    private CaptureProvider captureController;
    /**
     * Mouse button state of the previous mouse event; handleMouseEvent XORs it with the new state
     * to find which buttons changed.
     */
    private int buttonState;
    /**
     * When false, motion events are ignored and keys are not sent; inputToggleTask flips it after
     * the Shift+Ctrl+Z chord.
     */
    private boolean inputEnabled;
    /**
     * True between Shift+Ctrl+Z going down and the next key that completes the chord in
     * updateModifierState.
     */
    private boolean modifierPending;
    /**
     * Down time of the last Start key press seen by onKeyDown; an R1 press more than 1000 ms later
     * cancels the info toggle.
     */
    long lastDownTime;
    /**
     * Guards startGame against running twice and stopGame against tearing down a stream that was
     * never started.
     */
    private boolean streaming;
    /**
     * The wanted overlay visibility, kept so startGame can apply it to an overlay view created
     * later.
     */
    private boolean streamInfoVisible;
    private TextView streamInfoView;
    private FrameLayout container;
    /**
     * Layout params copied from the replaced placeholder, so the container takes over its size and
     * position.
     */
    private ViewGroup.LayoutParams savedLayoutParams;
    private RenderHost streamView;
    /**
     * Stream width over height, adjusted for orientation by updateAspectRatio; it starts at 1.0
     * until a stream size is known.
     */
    public double aspectRatio;
    /**
     * Set while Start (KEYCODE_BUTTON_START) is held, so that X pressed meanwhile raises status
     * 2019.
     */
    private boolean startKeyHeld;
    /**
     * Set by either Alt key and cleared on its release; while set, F12 raises 2090 and F10 raises
     * 2091.
     */
    private boolean selectKeyHeld;
    private BackMenuKeyHandler keyFilter;
    private TouchHandler touchDispatcher;
    private GamePadController gamePad;
    /**
     * Last absolute pointer position in relative-mouse mode; the next event sends the difference
     * from it.
     */
    private float lastX;
    private float lastY;
    /**
     * Starts true so the first relative-mouse event only seeds lastX/lastY instead of sending a
     * jump from (0,0).
     */
    private boolean firstMove;
    /**
     * Last scaled horizontal movement; it keeps its value across calls where deltaX is 0 and is
     * sent when the pointer matches the screen width.
     */
    private float scrollX;
    private float scrollY;

    /**
     * Straight-line distance between pointers 0 and 1; the caller must make sure at least two
     * pointers exist, or getX(1) throws.
     */
    private double pointerDistance(MotionEvent event) {
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Walks the tree depth-first and lists descendants in pre-order, each child before its own
     * children; the root itself is not included, and a non-ViewGroup root gives an empty list.
     */
    private List<View> collectViews(View root) {
        List<View> viewList = new ArrayList();
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;

            for (int i = 0; i < group.getChildCount(); ++i) {
                View child = group.getChildAt(i);
                viewList.add(child);
                viewList.addAll(this.collectViews(child));
            }
        }

        return viewList;
    }

    /**
     * Tracks modifier keys and detects the Shift+Ctrl+Z chord; a true return tells the key
     * handlers the event is consumed and must not be sent to the host.
     */
    private boolean updateModifierState(int key, boolean set) {
        // With no handler the toggle could not be scheduled, so modifier tracking is skipped
        // completely and the key goes through as normal.
        if (this.getActivityHandler() == null) {
            return false;
        } else {
            int mask = 0;
            // Android key codes: 57/58 Alt left/right, 59/60 Shift left/right, 113/114 Ctrl
            // left/right. Any other key leaves mask 0, so the OR/AND-NOT below changes nothing.
            switch (key) {
                case 57:
                case 58:
                    mask = 4;
                    break;
                case 59:
                case 60:
                    mask = 1;
                    break;
                case 113:
                case 114:
                    mask = 2;
            }

            if (set) {
                this.modifierState |= mask;
            } else {
                this.modifierState &= ~mask;
            }

            // Shift+Ctrl+Z schedules the input capture toggle
            if (key == 54 && (this.modifierState & 3) == 3) {
                // Z going down only arms the chord. The toggle is posted when Z comes up, so the
                // matching key-up is swallowed here too and never reaches the host on its own.
                if (set) {
                    this.modifierPending = true;
                } else {
                    Handler handler = this.getActivityHandler();
                    if (handler != null) {
                        handler.postDelayed(this.inputToggleTask, 250L);
                    }

                    this.modifierPending = false;
                }

                return true;
            } else if (this.modifierPending) {
                Handler handler = this.getActivityHandler();
                if (handler != null) {
                    handler.postDelayed(this.inputToggleTask, 250L);
                }

                this.modifierPending = false;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Turns mouse motion, wheel and buttons into sender calls. isCuppert marks events from pointer
     * capture, whose X/Y are already relative movements. The method always reports the event as
     * consumed.
     */
    private boolean handleMouseEvent(MotionEvent event, boolean isCuppert) {
        // While input is blocked, mouse events are eaten so they do not fall through to other
        // views.
        if (DataCenter.getInstance().getAppData().inputBlocked) return true;
        // XOR of old and new button state gives the bits that changed. Example: old 0, new
        // BUTTON_PRIMARY (1) gives 1, so only the primary branch below runs.
        int changedButtons = buttonState ^ event.getButtonState();
        if (event.getActionMasked() == MotionEvent.ACTION_SCROLL) {
            // The wheel value is cast to byte, so only whole notches survive: 1.0 gives 1, -1.0
            // gives -1, 0.5 gives 0. The event still continues to the button and position handling
            // below.
            byte scrollClicks = (byte) event.getAxisValue(MotionEvent.AXIS_VSCROLL);
            PlayerController.getInstance().getSender().sendFlag(scrollClicks);
        } else if (event.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER || event.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT) {
            return true;
        }
        float deltaX;
        // Every button maps to a fixed code (primary 1, tertiary 2, secondary 3, back 4, forward
        // 5), sent through sendTriggerLeft on press and sendTriggerRight on release.
        if ((changedButtons & MotionEvent.BUTTON_PRIMARY) != 0) {
            if ((event.getButtonState() & MotionEvent.BUTTON_PRIMARY) != 0) {
                PlayerController.getInstance().getSender().sendTriggerLeft((byte) 1);
            } else {
                PlayerController.getInstance().getSender().sendTriggerRight((byte) 1);
            }
        }

        if ((changedButtons & MotionEvent.BUTTON_SECONDARY) != 0) {
            if ((event.getButtonState() & MotionEvent.BUTTON_SECONDARY) != 0) {
                PlayerController.getInstance().getSender().sendTriggerLeft((byte) 3);
            } else {
                PlayerController.getInstance().getSender().sendTriggerRight((byte) 3);
            }
        }

        if ((changedButtons & MotionEvent.BUTTON_TERTIARY) != 0) {
            if ((event.getButtonState() & MotionEvent.BUTTON_TERTIARY) != 0) {
                PlayerController.getInstance().getSender().sendTriggerLeft((byte) 2);
            } else {
                PlayerController.getInstance().getSender().sendTriggerRight((byte) 2);
            }
        }

        if ((changedButtons & MotionEvent.BUTTON_BACK) != 0) {
            if ((event.getButtonState() & MotionEvent.BUTTON_BACK) != 0) {
                PlayerController.getInstance().getSender().sendTriggerLeft((byte) 4);
            } else {
                PlayerController.getInstance().getSender().sendTriggerRight((byte) 4);
            }
        }

        if ((changedButtons & MotionEvent.BUTTON_FORWARD) != 0) {
            if ((event.getButtonState() & MotionEvent.BUTTON_FORWARD) != 0) {
                PlayerController.getInstance().getSender().sendTriggerLeft((byte) 5);
            } else {
                PlayerController.getInstance().getSender().sendTriggerRight((byte) 5);
            }
        }
        float y;
        // Absolute mode: the position goes out as-is, and its int-truncated copy fills the two
        // values sendMouseEvent uses for scaling.
        if (!DataCenter.getInstance().getAppData().relativeMouse && !isCuppert) {
            deltaX = event.getX();
            y = event.getY();
            int intX = (int) event.getX();
            int intY = (int) event.getY();
            this.sendMouseEvent(deltaX, y, (float) intX, (float) intY, false);
        } else {
            // Relative or captured mode reacts only to down, move, hover-move, hover-enter and
            // hover-exit actions; hover enter/exit already returned above.
            switch (event.getActionMasked()) {
                case 0:
                case 2:
                case 7:
                case 9:
                case 10:
                    if (!isCuppert) {
                        if (this.firstMove) {
                            this.lastX = event.getX();
                            this.lastY = event.getY();
                            this.firstMove = false;
                        } else {
                            float x = event.getX() - this.lastX;
                            y = event.getY() - this.lastY;
                            this.sendMouseEvent(event.getX(), event.getY(), (float) ((int) x), (float) (int) y, true);
                            this.lastX = event.getX();
                            this.lastY = event.getY();
                        }
                    } else {
                        // Captured events pass a fixed 100,100 as the position together with the
                        // truncated relative movement, so the edge checks in sendMouseEvent see
                        // that fixed point.
                        y = (float) ((int) event.getX());
                        float buttonY = (float) ((int) event.getY());
                        this.sendMouseEvent(100.0F, 100.0F, y, buttonY, true);
                    }
            }
        }

        // Saved after all handling so the next event's XOR diffs against this state.
        this.buttonState = event.getButtonState();
        return true;
    }

    /**
     * Returns the injector for a touch index, or null past the end of the array.
     */
    private InputInjector getPointer(int index) {
        return index < this.pointers.length ? this.pointers[index] : null;
    }

    /**
     * Central motion router used by both the listener callbacks and the View overrides. Its result
     * tells the caller whether the event was consumed.
     */
    private boolean handleMotionEvent(MotionEvent event) {
        try {
            if (!this.inputEnabled) {
                return false;
            } else if (this.touchDispatcher != null && this.touchDispatcher.dispatchTouchEvent(event)) {
                return true;
            } else if ((event.getSource() & 16) != 0) {
                return AppInfo.getInstance().handleMotion(event) ? true : false;
            } else if ((event.getSource() & 2) == 0 && event.getSource() != 131076) {
                return false;
            } else if (InputSourceUtils.isGameControllerMotion(event)) {
                return this.handleMouseEvent(event, false);
            } else {
                int index = event.getActionIndex();
                int x = (int) event.getX(index);
                int y = (int) event.getY(index);
                // A third finger going down (ACTION_POINTER_DOWN with 3 pointers) marks a gesture
                // time and clears the first injector instead of injecting a touch.
                if (event.getActionMasked() == 5 && event.getPointerCount() == 3) {
                    this.lastGestureTime = SystemClock.uptimeMillis();
                    if (this.pointers.length > 0) {
                        this.pointers[0].clear();
                    }
                    return true;
                } else {
                    InputInjector pointer = this.getPointer(index);
                    if (pointer == null) {
                        return false;
                    } else {
                        // Action codes: 0 down, 1 up, 2 move, 5 pointer-down, 6 pointer-up.
                        // Cancel, outside and anything else are not consumed.
                        switch (event.getActionMasked()) {
                            case 0:
                                pointer.sendKey(x, y);
                                return true;
                            case 1:
                                // After a three-finger gesture, the final finger lifting within
                                // 300 ms is swallowed. Example: gesture at t=1000, up at t=1200
                                // gives 200 < 300, so moveCursor is skipped.
                                if (event.getPointerCount() == 1) {
                                    long elapsedTime = SystemClock.uptimeMillis() - this.lastGestureTime;
                                    if (elapsedTime < 300L) {
                                        return true;
                                    }
                                } else {
                                    byte pointerCount = (byte) event.getPointerCount();
                                }

                                pointer.moveCursor(x, y);
                                return true;
                            case 2:
                                // Moves are forwarded only for single-finger touches; multi-finger
                                // moves are consumed but not sent.
                                if (event.getPointerCount() == 1) {
                                    pointer.sendTouch(x, y);
                                }
                                return true;
                            case 3:
                            case 4:
                            default:
                                return false;
                            case 5:
                                // A second finger going down is consumed without injecting; every
                                // other pointer-down is sent as a press.
                                if (event.getPointerCount() != 2) {
                                    pointer.sendKey(x, y);
                                } else {
                                    int distance = (int) this.pointerDistance(event);
                                }
                                return true;
                            case 6:
                                byte count = (byte) event.getPointerCount();
                                pointer.moveCursor(x, y);
                                return true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.writeLog(6, logTag, "handleMotionEvent error: " + ex.getMessage());
            return true;
        }
    }

    /**
     * Builds the modifier byte for outgoing key packets from the event's own meta flags, using the
     * same bits as modifierState: Shift 1, Ctrl 2, Alt 4. Example: Ctrl+Alt gives 6.
     */
    private static byte getModifiers(KeyEvent keyEvent) {
        byte modifiers = 0;
        if (keyEvent.isShiftPressed()) {
            modifiers = (byte) (modifiers | 1);
        }

        if (keyEvent.isCtrlPressed()) {
            modifiers = (byte) (modifiers | 2);
        }

        if (keyEvent.isAltPressed()) {
            modifiers = (byte) (modifiers | 4);
        }

        return modifiers;
    }

    /**
     * Only the low byte is kept, which holds every bit updateModifierState ever sets.
     */
    private byte getModifierState() {
        return (byte) this.modifierState;
    }

    /**
     * Clears every non-null injector; stopGame calls it only when releasePointersOnStop is set.
     */
    private void releasePointers() {
        if (this.pointers != null) {
            InputInjector[] all = this.pointers;
            int length = all.length;

            for (int i = 0; i < length; ++i) {
                InputInjector pointer = all[i];
                if (pointer != null) {
                    pointer.clear();
                }
            }
        }
    }

    /**
     * Registers a repeating timer that rebuilds the stats overlay text from DataCenter; stopGame
     * removes it by the same ID.
     */
    private void startStatsUpdate() {
        TimeoutManager.getInstance().addTimer(TimeoutConstants.timerIdUpdateDebugView, TimeoutConstants.timerUpdateDebugViewIntervalMillis, -1, new TimeoutCallback() {
            @Override
            public void onTimeout(String id, long delayMillis) {
                // The text is only rebuilt while the overlay is VISIBLE, so a hidden overlay costs
                // nothing per tick.
                if (streamInfoView.getVisibility() == 0) {
                    String orginfo = "设置分辨率:" + DataCenter.getInstance().getStreamData().width + "x" + DataCenter.getInstance()
                            .getStreamData().height + "\n实时分辨率:" + DataCenter.getInstance().getStreamData().realWidth + "x" + DataCenter
                            .getInstance().getStreamData().realHeight + "\n收包丢包率:" + DataCenter.getInstance().getStreamData().packetLossRate / 100 +
                            "%\n收包码率:" + DataCenter.getInstance().getStreamData().bitrate + "kbps\n收帧帧率:" + DataCenter.getInstance().getStreamData().receiveFps + "\n渲染帧率:" + DataCenter
                            .getInstance().getStreamData().renderFps + "\n音频丢包率:" + DataCenter.getInstance().getStreamData().audioLossRate / 100 +
                            "%\n音频码率:" + DataCenter.getInstance().getStreamData().audioBitrate + "kbps\n\n" + "编码方式:" + (DataCenter.getInstance()
                            .getCoreData().h265 ? "H265" : "H264") + "\nIP:" + DataCenter.getInstance().getCoreData().getIp() + ":" +
                            DataCenter.getInstance().getCoreData().getPort() +
                            "\nuuID:" + DataCenter.getInstance().getAppData().uuid + "\nflowId:" + DataCenter.getInstance().getCoreData
                            ().getFlowId() + "\nvmid:" + DataCenter.getInstance().getCoreData().vmid + " ugid:" + DataCenter.getInstance()
                            .getCoreData().getUgid() + "\nSDK版本号:" + DataCenter.getInstance().getHostData().sdkVersion + "\nLS版本号:" +
                            DataCenter.getInstance().getHostData().lsVersion +
                            "\n实时分辨率:" + DataCenter.getInstance().getStreamData().realWidth + " x " + DataCenter.getInstance().getStreamData().realHeight + "\n"
                            + "协议栈:" + StreamConfig.getProtocolLabel();
                    // Extra test details are appended only when the test config asks for them.
                    if (DataCenter.getInstance().getTestConfig().showDetails)
                        orginfo += DataCenter.getInstance().getTestConfig().getDetails();
                    streamInfoView.setText(orginfo);
                }
            }
        });
    }

    private boolean isLandscape() {
        return DataCenter.getInstance().getStreamData().orientation == Orientation.LANDSCAPE;
    }

    /**
     * The value is always long side over short side for the current orientation. Example: a
     * 1280x720 stream gives 1.777 in landscape and 720/1280 = 0.5625 in portrait. A zero
     * denominator gives Infinity or NaN rather than an exception, since the division is on
     * doubles.
     */
    private void updateAspectRatio() {
        double width = (double)(this.isLandscape() ? DataCenter.getInstance().getStreamData().width : DataCenter.getInstance().getStreamData().height);
        double height = (double)(this.isLandscape() ? DataCenter.getInstance().getStreamData().height : DataCenter.getInstance().getStreamData().width);
        this.aspectRatio = width / height;
    }

    /**
     * Registers AppInfo for device add, remove and change callbacks. The null handler makes them
     * arrive on the calling thread's looper, which is why startInput calls this from the main
     * thread.
     */
    public void registerInputListener() {
        if (this.getActivity() != null) {
            AppLogger.writeLog(9, this.logTag, "register input device listener");
            InputManager deviceManager = (InputManager) this.getActivity().getSystemService("input");
            deviceManager.registerInputDeviceListener(AppInfo.getInstance(), null);
        }
    }


    /**
     * Sends the mouse to the host as stick values. In relative mode, movement is scaled from
     * screen pixels to stream pixels; otherwise the position is scaled to a 0-65535 range over the
     * surface size. Nothing is sent until the surface exists and has been laid out with a nonzero
     * size.
     */
    public void sendMouseEvent(float mouseX, float mouseY, float deltaX, float deltaY, boolean isRelative) {
        if (this.streamView != null && ((View) this.streamView).getWidth() != 0 && ((View) this.streamView).getHeight() != 0) {
            if (isRelative) {
                // Stream-to-screen scale factors. Example: a 1920-wide stream on a 1080-wide
                // screen gives about 1.78, so a 10 px movement becomes about 17.
                double realtiveX = (double) DataCenter.getInstance().getStreamData().width / (double) DeviceUtils.getScreenWidth(DataCenter.getInstance()
                        .getAppData().screen);
                double realtiveY = (double) DataCenter.getInstance().getStreamData().height / (double) DeviceUtils.getScreenHeight(DataCenter.getInstance()
                        .getAppData().screen);
                // Horizontal movement is doubled and lifted to at least 50 in magnitude. Example:
                // deltaX 10 gives 20, which is below 50, so 50 is stored.
                if (deltaX != 0.0F) {
                    this.scrollX = 2.0F * deltaX;
                    if (Math.abs(this.scrollX) < 50.0F) {
                        if (this.scrollX > 0.0F) {
                            this.scrollX = 50.0F;
                        } else {
                            this.scrollX = -50.0F;
                        }
                    }
                }

                if (deltaY != 0.0F) {
                    this.scrollY = 2.0F * deltaY;
                }
                // When the pointer position matches the screen width, the stored horizontal value
                // is sent instead of the raw delta, so movement continues at the right edge; the
                // height check does the same for Y. Otherwise the scaled raw deltas are sent.
                if (DeviceUtils.matchesScreenWidth((int) mouseX, DataCenter.getInstance().getAppData().screen)) {
                    PlayerController.getInstance().getSender().sendSticks((short) ((int) ((double) this.scrollX * realtiveX)),
                            (short) ((int) ((double) deltaY * realtiveY)));
                } else if (DeviceUtils.matchesScreenHeight((int) mouseY, DataCenter.getInstance().getAppData().screen)) {
                    PlayerController.getInstance().getSender().sendSticks((short) ((int) ((double) deltaX * realtiveX)),
                            (short) ((int) ((double) this.scrollY * realtiveY)));
                } else {
                    PlayerController.getInstance().getSender().sendSticks((short) ((int) ((double) deltaX * realtiveX)),
                            (short) ((int) ((double) deltaY * realtiveY)));
                }
            } else {
                // Example: x 270 on a 1080-wide surface gives round(270 * 65535 / 1080) = 16384.
                // Results above 32767 wrap negative in the short cast.
                short relX = (short) Math.round(deltaX * 65535.0F / (float) ((View) this.streamView).getWidth());
                short relY = (short) Math.round(deltaY * 65535.0F / (float) ((View) this.streamView).getHeight());
                PlayerController.getInstance().getSender().sendRightStick(relX, relY);
            }

        } else {
            AppLogger.logDirect(this.logTag, "streamView null");
        }
    }

    /**
     * Hook called with 2000 by onSystemUiVisibilityChange; the body here is empty.
     */
    public void onReservedEvent(int type) {
    }

    /**
     * On API 26 and above, capture hides the system pointer and routes raw relative mouse events
     * from the decor view into handleMouseEvent as captured input. Below 26, both requesting and
     * releasing only log.
     */
    public void setPointerCapture(boolean capture) {
        if (capture) {
            if (Build.VERSION.SDK_INT >= 26) {
                AppLogger.writeLog(9, this.logTag, "hide systemMouse");
                this.streamView.getDecorView().requestPointerCapture();
                this.streamView.getDecorView().setOnCapturedPointerListener(new View.OnCapturedPointerListener() {
                    @Override
                    public boolean onCapturedPointer(View view, MotionEvent event) {
                        handleMouseEvent(event, true);
                        return true;
                    }
                });
                return;
            }
        } else if (Build.VERSION.SDK_INT >= 26) {
            this.streamView.getDecorView().releasePointerCapture();
            return;
        }

        AppLogger.writeLog(9, this.logTag, "systemVersion is too low to support this function");
    }

    @Override
    public boolean handleKeyDown(KeyEvent event) {
        try {
            if (this.getActivity() == null) {
                return false;
            } else if ((event.getFlags() & 64) != 0) {
                return false;
            } else {
                // Volume keys change the local volume and still go on down the path below.
                if (event.getKeyCode() == 25) {
                    VolumeController.getInstance(this.getActivity()).volumeDown();
                } else if (event.getKeyCode() == 24) {
                    VolumeController.getInstance(this.getActivity()).volumeUp();
                }

                if (this.keyFilter.sendKeyDown(event)) {
                    return true;
                } else {
                    boolean isAppHandleKeyEvent = true;
                    // For a supported device, AppInfo gets the key first; if it handles it, the
                    // key is not also sent as a keyboard key.
                    if (InputDeviceFilter.isSupportedDevice(event.getDevice())) {
                        isAppHandleKeyEvent = DataCenter.getInstance().getAppData().vibrationMode ? !AppInfo.getInstance().handleVibrationKey(event
                        ) : !AppInfo.getInstance().handleKeyDown(event);
                    }
                    byte modifiers;
                    int metaState;
                    if (isAppHandleKeyEvent) {
                        if (DataCenter.getInstance().getAppData().inputBlocked) {
                            return true;
                        }

                        short hidKeyCode = KeyCodeTranslator.toHidKeyCode(event.getKeyCode());
                        // A key with no direct HID code gets a second lookup that can also use the
                        // event; if both give 0, the key is not forwarded and is reported as
                        // unhandled.
                        if (hidKeyCode == 0) {
                            hidKeyCode = KeyCodeTranslator.translateCompat(event.getKeyCode(), event);
                        }

                        if (hidKeyCode == 0) {
                            return false;
                        }
                        // Modifier and chord handling comes before the inputEnabled check, so
                        // Shift+Ctrl+Z still works while input is switched off.
                        if (this.updateModifierState(event.getKeyCode(), true)) {
                            return true;
                        }
                        if (!this.inputEnabled) {
                            return false;
                        }

                        metaState = event.getMetaState();
                        // The two meta-state bits tested here become the lwin/rwin flags for the
                        // state packet; sendRaw runs only when a packet was built.
                        boolean lwin = (metaState & 1048576) == 1048576;
                        boolean rwin = (metaState & 2097152) == 2097152;
                        byte[] statePacket = PacketCreator.createStatePacket(lwin, rwin);
                        if (statePacket != null) {
                            PlayerController.getInstance().getSender().sendRaw(statePacket);
                        }

                        modifiers = this.getModifiers(event);
                        // Action byte 3 marks a press; handleKeyUp sends the same HID code with 4
                        // for the release.
                        PlayerController.getInstance().getSender().sendButtonFlags(hidKeyCode, (byte) 3, modifiers);
                    }

                    // The combo and status handling below runs only during playback; otherwise the
                    // key is reported unhandled.
                    if (!PlaybackManager.getInstance().isPlaying()) {
                        return false;
                    } else {
                        // Back from a gamepad (1025) or joystick (16777232) source is consumed;
                        // Back from other sources is left to the system.
                        if (event.getKeyCode() == 4) {
                            metaState = event.getSource();
                            if ((metaState & 1025) == 1025 || (metaState & 16777232) == 16777232) {
                                return true;
                            }
                            AppLogger.logCustom(this.logTag, "HandleKey 2 down key event " + event.getKeyCode());
                            return false;
                        }

                        if (event.getKeyCode() == 108) {
                            this.startKeyHeld = true;
                        }
                        // Start (108) held, then X (99), raises status 2019.
                        if (this.startKeyHeld && event.getKeyCode() == 99) {
                            AppListenerHelper.getInstance().dispatchPlayStatus(2019, 0, 0, 0, "START AND X PRESSDOWN");
                        }

                        if (event.getKeyCode() == 57 || event.getKeyCode() == 58) {
                            this.selectKeyHeld = true;
                        }

                        if (this.selectKeyHeld && event.getKeyCode() == 142) {
                            AppListenerHelper.getInstance().dispatchPlayStatus(2090, 0, 0, 0, "START AND X PRESSDOWN");
                        }

                        if (this.selectKeyHeld && event.getKeyCode() == 140) {
                            AppListenerHelper.getInstance().dispatchPlayStatus(2091, 0, 0, 0, "START AND X PRESSDOWN");
                        }

                        long time = event.getDownTime();
                        // The pressed flags stop key auto-repeat from restarting the hold timers.
                        // Any key-up clears them, and only the Start or Select release removes its
                        // timer, so the timeout status fires only if the button is held past the
                        // timeout.
                        if (event.getKeyCode() == 108 && !this.startPressed) {
                            this.startPressed = true;
                            this.startStartTimer();
                        }

                        if (event.getKeyCode() == 109 && !this.selectPressed) {
                            this.selectPressed = true;
                            this.startSelectTimer();
                        }

                        // F8 (138) raises 2021 once per press; Pound (18) raises 2019 once per
                        // press.
                        if (event.getKeyCode() == 138 && !this.f8Pressed) {
                            this.f8Pressed = true;
                            AppListenerHelper.getInstance().dispatchPlayStatus(2021, 0, 0, 0, "F8 PRESSDOWN");
                        }

                        if (event.getKeyCode() == 18 && !this.altPressed) {
                            this.altPressed = true;
                            AppListenerHelper.getInstance().dispatchPlayStatus(2019, 0, 0, 0, "# PRESSDOWN");
                        }

                        // Menu (82) is reported unhandled so the system can still open its menu;
                        // every other key is consumed.
                        return event.getKeyCode() != 82;
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.writeLog(6, logTag, "handleKeyDown error: " + ex.getMessage());
            return true;
        }
    }

    /**
     * Once the game plays: physical pads, keyboards and mice are taken in, and the virtual pad is
     * put over the stream.
     */
    public void startInput() {
        // AppInfo receives inputSession, which startGame creates, so this method is meant to
        // follow startGame.
        AppInfo.getInstance().init(this.getActivity(),this.inputSession);
        AppExecutors.getMainThread().execute(new Runnable() {
            @Override
            public void run() {
                registerInputListener();
                // The virtual pad is created only once per stream; stopGame releases it and sets
                // the field back to null.
                if (gamePad == null) {
                    gamePad = new GamePadController();
                    gamePad.setDataSource(null);
                }
            }
        });
    }

    /**
     * Opens the virtual pad's layout editor.
     */
    public void editGamePad() {
        if (this.gamePad != null) {
            this.gamePad.editGamePad();
        }
    }

    /**
     * The host asks for text: a touch device types it in the input dialog, a TV on the soft
     * keyboard at the bottom of the stream.
     */
    public void showInputMethod() {
        final Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (StreamFacade.getInstance().isTouchMode()) {
                    new InputDialog(activity).show();
                } else if (container != null) {
                    // The keyboard layout is added to the container across the full width at the
                    // bottom, above the stream and the overlay.
                    container.addView(new KeyboardLayout(activity), new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
                }
            }
        });
    }

    /**
     * Stores the wish for startGame and also applies it at once (VISIBLE or GONE) when the overlay
     * already exists.
     */
    public void setStreamInfoVisible(boolean visible) {
        this.streamInfoVisible = visible;
        if (this.streamInfoView != null) {
            this.streamInfoView.setVisibility(visible ? 0 : 8);
        }

    }

    @Override
    public boolean handleKeyUp(KeyEvent event) {
        try {
            this.startPressed = false;
            this.altPressed = false;
            this.selectPressed = false;
            this.f8Pressed = false;
            // Releasing Select or Start before its timeout cancels the pending hold status.
            if (event.getKeyCode() == 109) {
                TimeoutManager.getInstance().removeTimer(this.getSelectTimerID());
            }

            if (event.getKeyCode() == 108) {
                TimeoutManager.getInstance().removeTimer(this.getStartTimerID());
            }

            // Menu and virtual-hard-key releases go to the system, matching the down path.
            if (event.getKeyCode() == 82) {
                return false;
            } else if ((event.getFlags() & 64) != 0) {
                return false;
            } else {
                // Start release ends the Start+X combo window; Alt release ends the Alt+F10/F12
                // window.
                if (event.getKeyCode() == 108) {
                    this.startKeyHeld = false;
                }

                if (event.getKeyCode() == 57 || event.getKeyCode() == 58) {
                    this.selectKeyHeld = false;
                }

                if (this.keyFilter.sendKeyUp(event)) {
                    return true;
                } else {
                    boolean isAppHandleKeyEvent = true;
                    if (InputDeviceFilter.isSupportedDevice(event.getDevice())) {
                        isAppHandleKeyEvent = DataCenter.getInstance().getAppData().vibrationMode ? !AppInfo.getInstance().handleKeyDownAction(event
                        ) : !AppInfo.getInstance().handleKeyUp(event);
                    }
                    if (isAppHandleKeyEvent) {
                        if (DataCenter.getInstance().getAppData().inputBlocked) {
                            return true;
                        }

                        short hidKeyCode = KeyCodeTranslator.toHidKeyCode(event.getKeyCode());
                        if (hidKeyCode == 0) {
                            hidKeyCode = KeyCodeTranslator.translateCompat(event.getKeyCode(), event);
                        }

                        if (hidKeyCode == 0) {
                            return false;
                        }

                        // A release that completes or belongs to the Shift+Ctrl+Z chord is
                        // swallowed, as its press was.
                        if (this.updateModifierState(event.getKeyCode(), false)) {
                            return true;
                        }
                        if (!this.inputEnabled) {
                            return false;
                        }

                        byte modifiers = this.getModifiers(event);
                        // For reserved keys, the release carries Shift (bit 1) added to its
                        // modifiers and is followed by a second release of code -32752 carrying
                        // the plain modifiers.
                        if (KeyCodeTranslator.isReservedKey(event.getKeyCode())) {
                            modifiers = (byte) (modifiers | 1);
                        }

                        PlayerController.getInstance().getSender().sendButtonFlags(hidKeyCode, (byte) 4, modifiers);
                        if (KeyCodeTranslator.isReservedKey(event.getKeyCode())) {
                            PlayerController.getInstance().getSender().sendButtonFlags((short) -32752, (byte) 4, this.getModifiers
                                    (event));
                        }
                    }

                    // Every key-up that reaches this point is reported consumed, even when it was
                    // blocked or AppInfo handled it.
                    return true;
                }
            }
        } catch (Exception ex) {
            AppLogger.writeLog(6, logTag, "handleKeyUp error: " + ex.getMessage());
            return true;
        }
    }


    /**
     * The parameter says whether the SDK handles touch, so the dispatcher is given the opposite:
     * true switches the dispatcher's own touch handling off.
     */
    public void setTouchEnabled(boolean isSdkHandleTouchEvent) {
        if (this.touchDispatcher != null) {
            this.touchDispatcher.setTouchEnabled(!isSdkHandleTouchEvent);
        }
    }

    /**
     * Reads the overlay's actual visibility, so it also reflects toggles made through onKeyDown,
     * not just setStreamInfoVisible.
     */
    public boolean isStreamInfoVisible() {
        return this.streamInfoView != null ? this.streamInfoView.getVisibility() == 0 : false;
    }

    /**
     * Does nothing unless the SDK is active, and then only logs while an activity is set.
     */
    public void stopStream() {
        if (!SdkManager.getInstance().isActive()) {
            return;
        }

        if (this.getActivity() != null) {
            AppLogger.writeLog(8, this.logTag, "stop");
        }

    }

    /**
     * Asks the window for the best display mode or refresh rate below 63 Hz and returns the chosen
     * rate. Without an activity it returns 30 and changes nothing.
     */
    public float adjustRefreshRate() {
        if (this.getActivity() == null) {
            return 30.0F;
        } else {
            float selectedModeId = 0.0F;
            Display display = this.getActivity().getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams window = this.getActivityWindow().getAttributes();
            // From API 23, modes are compared to the running mode and then to the latest pick, so
            // the choice can only go up. A mode qualifies when it has at least the refresh rate
            // and size, is at most 4096 wide, and either matches the current physical size or the
            // stream is 3840 or more wide. Example: current 1920x1080@60, stream 1920 wide, modes
            // @50, @60 and 3840x2160@60: @50 fails on rate, @60 passes, and 4K fails the size
            // match, so 60 is returned.
            if (Build.VERSION.SDK_INT >= 23) {
                Display.Mode selectedMode = display.getMode();
                Display.Mode[] modes = display.getSupportedModes();
                Display.Mode[] candidates = modes;
                int count = modes.length;

                for (int i = 0; i < count; ++i) {
                    Display.Mode mode = candidates[i];
                    boolean isRefreshRateOkey = mode.getRefreshRate() >= selectedMode.getRefreshRate() && mode.getRefreshRate() < 63.0F;
                    boolean isResolutionOkey = mode.getPhysicalWidth() >= selectedMode.getPhysicalWidth() && mode.getPhysicalHeight() >= selectedMode
                            .getPhysicalHeight() && mode.getPhysicalWidth() <= 4096;
                    AppLogger.writeLog(8, this.logTag, "Examining display mode: " + mode.getPhysicalWidth() + "x" + mode.getPhysicalHeight() + "x" +
                            mode.getRefreshRate());
                    if ((DataCenter.getInstance().getStreamData().width >= 3840 || display.getMode().getPhysicalWidth() == mode.getPhysicalWidth() &&
                            display.getMode().getPhysicalHeight() == mode.getPhysicalHeight()) && isRefreshRateOkey && isResolutionOkey) {
                        selectedMode = mode;
                    }
                }

                AppLogger.writeLog(8, this.logTag, "AndroidM Selected display mode: " + selectedMode.getPhysicalWidth() + "x" + selectedMode
                        .getPhysicalHeight() + "x" + selectedMode.getRefreshRate());
                window.preferredDisplayModeId = selectedMode.getModeId();
                selectedModeId = selectedMode.getRefreshRate();
            } else if (Build.VERSION.SDK_INT >= 21) {
                selectedModeId = display.getRefreshRate();
                float[] supportedRefreshRates = display.getSupportedRefreshRates();
                float[] rates = supportedRefreshRates;
                int count = supportedRefreshRates.length;

                for (int i = 0; i < count; ++i) {
                    float refreshRate = rates[i];
                    if (refreshRate > selectedModeId && refreshRate < 63.0F) {
                        AppLogger.writeLog(4, this.logTag, "Examining refresh rate: " + refreshRate);
                        selectedModeId = refreshRate;
                    }
                }

                AppLogger.writeLog(8, this.logTag, "AndroidL,Selected refresh rate: " + selectedModeId);
                window.preferredRefreshRate = selectedModeId;
            } else {
                selectedModeId = display.getRefreshRate();
                AppLogger.writeLog(8, this.logTag, "Android4.4,Selected refresh rate: " + selectedModeId);
            }

            // The attributes are applied on every supported level, and the aspect ratio is
            // recomputed from the current stream data.
            this.getActivityWindow().setAttributes(window);
            this.updateAspectRatio();
            return selectedModeId;
        }
    }

    /**
     * Order matters: the ratio is updated before the surface is resized, then the player is
     * polled.
     */
    public void refreshDisplay() {
        this.updateAspectRatio();
        this.updateStreamSize();
        PlayerController.getInstance().poll();
    }

    /**
     * Builds and shows the stream UI. It needs setAppActivity first, since every step reads the
     * activity, and it runs at most once until stopGame.
     */
    public void startGame() {
        if (this.streaming) {
            return;
        }

        if (this.getActivityDecorView() == null) {
            return;
        }
        RotationManager.getInstance().start();
        this.streaming = true;
        SdkManager.getInstance().setAppToken(DataCenter.getInstance().getInputState().appToken);
        AppExecutors.getMainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (getActivityWindow() != null) {
                    // FLAG_KEEP_SCREEN_ON (128), set on the main thread because window flags
                    // belong to the UI thread; stopGame clears it the same way.
                    getActivityWindow().addFlags(128);
                }
            }
        });
        // A starting ratio from the raw stream size, used only when both sides are positive;
        // adjustRefreshRate below recomputes it by orientation.
        if (DataCenter.getInstance().getStreamData().width > 0 && DataCenter.getInstance().getStreamData().height > 0) {
            this.aspectRatio = (double) DataCenter.getInstance().getStreamData().width / (double) DataCenter.getInstance().getStreamData().height;
            AppLogger.writeLog(8, this.logTag, "display aspectratio " + this.aspectRatio);
        }
        // The window asks for the display's best refresh rate before the player reads it.
        this.adjustRefreshRate();
        this.inputSession = DeviceUtil.create(this.getActivity());
        PlayerController.getInstance().initView(this.inputSession);
        PingManager.getInstance().register(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        FrameLayout.LayoutParams paramsStreamInfo = new FrameLayout.LayoutParams(-2, -2);
        paramsStreamInfo.gravity = 16;
        paramsStreamInfo.leftMargin = 10;
        // The surface and touch dispatcher are created only once per view and reused on later
        // starts; their listeners are re-attached further down on every start.
        if (this.streamView == null) {
            this.streamView = StreamFactory.createStreamView(this.getActivity());
            this.touchDispatcher = TouchHandlerFactory.create(this.getContext());
            ((View) this.streamView).setLayoutParams(params);
            this.streamView.setTouchEventDispatcher(this.touchDispatcher);
        }

        if (this.streamInfoView == null) {
            this.streamInfoView = new TextView(this.getActivity());
            this.streamInfoView.setTag("streamInfoText");
        }
        this.streamInfoView.setTextSize(8.0F);
        this.streamInfoView.setTextColor(-1);
        this.streamInfoView.setBackgroundColor(1426063360);
        this.streamInfoView.setLayoutParams(paramsStreamInfo);
        params.gravity = 17;
        // The container is built once and always holds the surface under the overlay, so the
        // overlay draws on top of the stream.
        if (this.container == null) {
            this.container = new FrameLayout(this.getActivity());
            this.container.setTag("container");
            this.container.setLayoutParams(params);
            this.container.setBackgroundColor(-16777216);
            this.container.addView((View) this.streamView);
            this.container.addView(this.streamInfoView);
        }

        if (this.streamInfoVisible) {
            this.streamInfoView.setVisibility(0);
        } else {
            this.streamInfoView.setVisibility(8);
        }
        // Put the stream container in place of every LightPlayView in the window
        List<View> views = this.collectViews(this.getActivityDecorView());
        if (views != null) {
            Iterator<View> iterator = views.iterator();

            while (iterator.hasNext()) {
                View view = (View) iterator.next();
                if (view instanceof LightPlayView) {
                    ViewGroup parent = (ViewGroup) view.getParent();
                    int index = parent.indexOfChild(view);
                    if (this.container != null) {
                        // The container is first removed from this parent in case an earlier start
                        // left it there, so it is never added twice.
                        parent.removeView(this.container);
                    }
                    this.savedLayoutParams = view.getLayoutParams();
                    int width = view.getWidth();
                    int height = view.getHeight();
                    this.container.setLayoutParams(this.savedLayoutParams);
                    parent.addView(this.container, index);
                    // A RelativeLayout placeholder becomes INVISIBLE rather than GONE, so it keeps
                    // its bounds for siblings positioned relative to it.
                    if (parent instanceof RelativeLayout) {
                        view.setVisibility(4);
                    } else {
                        view.setVisibility(8);
                    }
                }
            }
        }

        // The surface is disposed before its listeners, callbacks and dispatcher are re-attached
        // for this run.
        this.streamView.dispose();
        ((View) this.streamView).setOnGenericMotionListener(this);
        ((View) this.streamView).setOnTouchListener(this);
        this.streamView.setInputCallbacks(this);
        this.streamView.setTouchEventDispatcher(this.touchDispatcher);
        this.captureController = CaptureProviderFactory.create(this.getActivity(), this);
        if (Build.VERSION.SDK_INT >= 24) {
            this.getActivityWindow().setSustainedPerformanceMode(true);
        }
        this.startStatsUpdate();

        PlayerController.getInstance().bindView((SurfaceView) this.streamView);
        // The USB driver service is bound only when enabled; the connection below sets
        // usbServiceBound once it attaches.
        if (DataCenter.getInstance().getAppData().usbDriverEnabled && appActivity != null) {
            Intent usbIntent = new Intent(appActivity, UsbDriverService.class);
            appActivity.bindService(usbIntent, usbServiceConnection, Context.BIND_AUTO_CREATE);
            AppLogger.writeLog(9,this.logTag, "start usb driver service");
        }
    }

    /**
     * Once-per-press flags for F8, Pound, Start and Select; handleKeyUp clears all four on any key
     * release.
     */
    private boolean f8Pressed;
    private boolean altPressed;
    private boolean startPressed;
    private boolean selectPressed;

    /**
     * Returns the activity set by setAppActivity, or null with an error log; stopGame sets it back
     * to null.
     */
    public Activity getActivity() {
        if (this.appActivity == null) {
            AppLogger.writeLog(6, this.logTag, "mAppActivity is null");
            return null;
        }
        return appActivity;
    }


    /**
     * The decor view, window and handler getters chain through getActivity, so each returns null
     * and logs when no activity is set.
     */
    View getActivityDecorView() {
        if (this.getActivityWindow() == null) {
            AppLogger.writeLog(6,this.logTag, "getActivityWindow is null");
            return null;
        } else {
            return this.getActivityWindow().getDecorView();
        }
    }

    Handler getActivityHandler() {
        if (this.getActivityDecorView() == null) {
            AppLogger.writeLog(6,this.logTag, "getActivityHandler is null");
            return null;
        } else {
            return this.getActivityDecorView().getHandler();
        }
    }

     Window getActivityWindow() {
        if (getActivity() == null) {
            AppLogger.writeLog(6,this.logTag, "getActivity is null");
            return null;
        } else {
            return this.getActivity().getWindow();
        }
    }

    /**
     * Timer IDs are built from the class name plus a suffix, so handleKeyUp can remove the same
     * timer that startSelectTimer/startStartTimer added.
     */
    String getSelectTimerID() {
        String tagID = LightPlayView.class.getName();
        return TimeoutConstants.buildClassId(tagID + "select");
    }

    String getStartTimerID() {
        String tagID = LightPlayView.class.getName();
        return TimeoutConstants.buildClassId(tagID + "start");
    }

    public SurfaceView getStreamView() {
        return (SurfaceView) this.streamView;
    }

    /**
     * After selectTimeoutMs of holding Select, status 2062 is raised unless the release removed
     * the timer first.
     */
    public void startSelectTimer() {
        TimeoutManager.getInstance().addTimer(getSelectTimerID(), selectTimeoutMs,  new TimeoutCallback() {
            @Override
            public void onTimeout(String id, long delayMillis) {
                AppListenerHelper.getInstance().dispatchPlayStatus(2062, 0, 0, 0, "Select BUTTON  time out");
            }
        });
    }

    /**
     * After startTimeoutMs of holding Start, status 2014 is raised unless the release removed the
     * timer first.
     */
    public void startStartTimer() {
        TimeoutManager.getInstance().addTimer(getStartTimerID(), startTimeoutMs, new TimeoutCallback() {
            @Override
            public void onTimeout(String id, long delayMillis) {
                AppListenerHelper.getInstance().dispatchPlayStatus(2014, 0, 0, 0, "Start BUTTON 3s time out");
            }
        });
    }

    /**
     * Hold thresholds in milliseconds for the Start and Select timers.
     */
    long startTimeoutMs = 1000L;
    long selectTimeoutMs = 2000L;

    /**
     * Tears the stream session down. The USB unbind comes before the streaming check, so a bound
     * service is released even if no stream is running.
     */
    public void stopGame() {
        if (DataCenter.getInstance().getAppData().usbDriverEnabled && appActivity != null && usbServiceBound) {
            appActivity.unbindService(usbServiceConnection);
            usbServiceBound = false;
            AppLogger.writeLog(9, this.logTag, "stop usb driver service");
        }
        if (!this.streaming) {
            return;
        }
        this.streaming = false;
        AppLogger.writeLog(5, this.logTag, "stopGame");
        if (this.gamePad != null) {
            this.gamePad.release();
            this.gamePad = null;
        }
        // True means the SDK handles touch, so the dispatcher's own touch handling is switched
        // off.
        setTouchEnabled(true);
        AppLogger.writeLog(9, this.logTag, "unregister input device listener");

        InputManager deviceManager = (InputManager) this.getActivity().getSystemService(Context.INPUT_SERVICE);
        deviceManager.unregisterInputDeviceListener(AppInfo.getInstance());
        // Stops the overlay timer that startStatsUpdate registered.
        TimeoutManager.getInstance().removeTimer(TimeoutConstants.timerIdUpdateDebugView);
        AppExecutors.getMainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (getActivityWindow() != null) {
                    getActivityWindow().clearFlags(128);
                }
            }
        });
        if (this.captureController != null) {
            this.captureController.enable();
        }

        if (DataCenter.getInstance().getAppData().releasePointersOnStop) {
            this.releasePointers();
        }

        if (this.captureController != null) {
            this.captureController.reset();
        }
        PingManager.getInstance().unregister();
        // The activity is cleared last, since the steps above still need it; setAppActivity must
        // be called again before the next startGame.
        this.appActivity = null;
    }

    /**
     * Resizes the surface to the container using the current display mode, then tells the play
     * callback which mode is in use.
     */
    public void updateStreamSize() {
        if (this.getActivity() != null) {
            if (this.streamView != null) {
                this.streamView.resize(DataCenter.getInstance().getStreamData().displayMode, this.container.getWidth(), this.container.getHeight());

                if (AppListenerHelper.getInstance().getPlayCallback() != null) {
                    AppListenerHelper.getInstance().getPlayCallback().onDisplayModeChanged(DataCenter.getInstance().getStreamData().displayMode);
                }
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only looks up the activity, which logs when none is set.
        this.getActivity();
    }

    @Override
    public boolean onGenericMotion(View view, MotionEvent event) {
        return this.handleMotionEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Unhandled events fall back to the View's default handling.
        return this.handleMotionEvent(event) || super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int action = event.getAction();
        boolean handle = true;
        if (action == 0 && keyCode == 108) {
            this.lastDownTime = event.getDownTime();
        } else if ((action != 1 || keyCode != 108) && (action != 0 || keyCode != 102)) {
            if (action == 0 && keyCode == 103) {
                long downTime = event.getDownTime();
                if (downTime - this.lastDownTime > 1000L) {
                    this.infoTogglePending = false;
                }

                // The overlay flips only when the flag is still set as R1 arrives. Example: Start
                // at t=5000, R1 at t=5600 gives 600 ≤ 1000, so a pending toggle runs and flips
                // VISIBLE and GONE.
                if (this.infoTogglePending) {
                    this.infoTogglePending = false;
                    if (this.streamInfoView.getVisibility() != 0) {
                        this.streamInfoView.setVisibility(0);
                    } else {
                        this.streamInfoView.setVisibility(8);
                    }
                }
            } else {
                this.infoTogglePending = false;
            }
        }

        // Consumed if handleKeyDown or the default View handling takes the key.
        if (!this.handleKeyDown(event) && !super.onKeyDown(keyCode, event)) {
            handle = false;
        }
        return handle;
    }

    /**
     * Must be true when R1 arrives for onKeyDown to flip the overlay; it is cleared after use.
     */
    boolean infoTogglePending = false;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return this.handleKeyUp(event) || super.onKeyUp(keyCode, event);
    }

    /**
     * Posted 250 ms after the Shift+Ctrl+Z chord. It calls enable() on the capture provider when
     * input was on and disable() when it was off, then flips inputEnabled.
     */
    private final Runnable inputToggleTask = new Runnable() {
        @Override
        public void run() {
            if (inputEnabled) {
                captureController.enable();
            } else {
                captureController.disable();
            }

            inputEnabled = !inputEnabled;
        }
    };

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
        return this.handleMotionEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.handleMotionEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (Build.VERSION.SDK_INT >= 26 && DataCenter.getInstance().getAppData().isPointerCaptureEnabled()) {
            this.setPointerCapture(true);
        }

    }

    /**
     * Must be set before startGame or any input call; every activity-dependent method returns
     * early or logs while it is null.
     */
    public void setAppActivity(Activity activity) {
        this.appActivity = activity;
    }

    /**
     * Stores the listener globally; updateStreamSize reports display-mode changes to it.
     */
    public void setOnChannelListener(PlayTouchListener listener) {
        AppListenerHelper.getInstance().setPlayCallback(listener);
    }

    /**
     * All three constructors set the same starting state: input on, overlay hidden, ratio 1.0,
     * first relative move pending, and a new back/menu key filter for each instance.
     */
    public LightPlayView(Context context) {
        super(context);
        this.logTag = LightPlayView.class.getSimpleName();
        this.buttonState = 0;
        this.inputEnabled = true;
        this.modifierPending = false;
        this.streaming = false;
        this.streamInfoVisible = false;
        this.streamInfoView = null;
        this.container = null;
        this.aspectRatio = 1.0D;
        this.selectKeyHeld = false;
        this.keyFilter = new BackMenuKeyHandler();
        this.lastX = 0.0F;
        this.lastY = 0.0F;
        this.firstMove = true;
    }

    public LightPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.logTag = LightPlayView.class.getSimpleName();
        this.buttonState = 0;
        this.inputEnabled = true;
        this.modifierPending = false;
        this.streaming = false;
        this.streamInfoVisible = false;
        this.streamInfoView = null;
        this.container = null;
        this.aspectRatio = 1.0D;
        this.selectKeyHeld = false;
        this.keyFilter = new BackMenuKeyHandler();
        this.lastX = 0.0F;
        this.lastY = 0.0F;
        this.firstMove = true;
    }

    public LightPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.logTag = LightPlayView.class.getSimpleName();
        this.buttonState = 0;
        this.inputEnabled = true;
        this.modifierPending = false;
        this.streaming = false;
        this.streamInfoVisible = false;
        this.streamInfoView = null;
        this.container = null;
        this.aspectRatio = 1.0D;
        this.selectKeyHeld = false;
        this.keyFilter = new BackMenuKeyHandler();
        this.lastX = 0.0F;
        this.lastY = 0.0F;
        this.firstMove = true;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if (this.streaming) {
            if ((visibility & 4) == 0) {
                this.onReservedEvent(2000);
            } else if (Build.VERSION.SDK_INT >= 19) {
                if ((visibility & 2) == 0) {
                    this.onReservedEvent(2000);
                }
            } else if ((visibility & 1) == 0) {
                this.onReservedEvent(2000);
            }
        }

    }

    /**
     * Applies full-screen system UI flags to the decor view when a decor view is present.
     */
    private final Runnable hideSystemUi = new Runnable() {
        @Override
        public void run() {
            if (getActivityDecorView() != null) {
                // In multi-window mode only LAYOUT_STABLE (256) is set, so the bars are not
                // hidden.
                if (Build.VERSION.SDK_INT >= 24 && getActivity().isInMultiWindowMode()) {
                    getActivityDecorView().setSystemUiVisibility(256);
                    return;
                }

                if (Build.VERSION.SDK_INT >= 19) {
                    // On API 19 and above, phones get a sticky immersive mode that also hides
                    // navigation (5894); other device types keep navigation (5380).
                    int complete = "android-phone".equals(DataCenter.getInstance().getAppData().getDeviceType()) ? 5894 : 5380;
                    getActivityDecorView().setSystemUiVisibility(complete);
                    return;
                }

                getActivityDecorView().setSystemUiVisibility(5);
            }

        }
    };
    /**
     * True only while the USB driver service is connected; stopGame checks it before unbinding.
     */
    private boolean usbServiceBound;
    /**
     * When connected, AppInfo becomes the USB driver's device listener, so USB pads feed the same
     * handling as system input devices.
     */
    private ServiceConnection usbServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ((UsbDriverService.LocalBinder) service).setDeviceListener(AppInfo.getInstance());
            usbServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            usbServiceBound = false;
        }
    };
}
