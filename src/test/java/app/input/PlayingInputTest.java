package app.input;

import static app.net.StandIn.idle;
import static app.input.InputStage.lastPadState;
import static app.input.InputStage.sent;
import static app.net.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.gameflow.GameState;
import app.gameflow.PlaybackManager;
import app.gamepad.MouseSendEventManager;
import app.input.overlay.GamePadView;
import app.net.StandIn;
import app.sdk.SdkManager;
import backend.BackendServer;
import backend.StreamHost;
import com.draletro.core.cloudconfigcenter.CloudConfigHolder;
import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;
import com.draletro.play.api.LightPlayView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Input once a session plays, launched through SdkManager as the presenter drives it against the
 * stand-in back end (stream protocol 2).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class PlayingInputTest {
    BackendServer backend;
    Activity activity;
    LightPlayView view;
    /**
     * Collects each presenter callback as a string; setUp polls it for "ready". It is synchronized
     * so that the presenter's adds and the waiting loop's reads share one lock.
     */
    final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void play() throws Exception {
        MouseSendEventManager.instance = null; // each session here plays in a new process
        backend = new BackendServer().start();
        backend.trustInJvm();
        // The key and secret written here must be the same pair passed to startSession below, or
        // the session would be signed with a secret the config does not hold.
        backend.writeConfig(RuntimeEnvironment.getApplication().getFilesDir(), "test-access-key", "test-access-secret");
        backend.streamProtocol(2);
        StandIn.addHardwareAvcDecoder();
        StandIn.startSession("test-access-key", "test-access-secret", heard);
        // The view is attached only after "ready", so attachView works on a session that is
        // already prepared.
        waitFor("prepared", () -> heard.contains("ready"));
        activity = InputStage.fullScreen();
        view = new LightPlayView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view);
        activity.setContentView(root);
        SdkManager.getInstance().attachView(view, activity);
        // Attaching the view is what moves the session on to playing; this loop runs the main
        // looper until PlaybackManager reports it.
        waitFor("playing", () -> PlaybackManager.getInstance().isStatus(GameState.playing));
        idle();
        // Clears whatever the host recorded during setup, so sent and lastPadState in the tests
        // see only the tests' own input.
        StreamHost.get().clear();
    }

    @After
    public void tearDown() throws Exception {
        // The SDK is released and the looper idled before the back end stops, so the session's
        // shutdown still finds its back end.
        SdkManager.getInstance().release();
        idle();
        backend.stop();
    }

    @Test
    public void oncePlayingTheVirtualPadIsOverTheStreamAndItsKeysReachTheHost() throws Exception {
        // The session's first input is a finger on the middle of the stream, where no key is.
        View stream = view.getStreamView();
        // The touch is dispatched to the decor view, which takes window coordinates. So the
        // stream's window position plus half its width and height gives its centre.
        int[] at = new int[2];
        stream.getLocationInWindow(at);
        InputStage.touch(activity.getWindow().getDecorView(), MotionEvent.ACTION_DOWN,
                at[0] + stream.getWidth() / 2f, at[1] + stream.getHeight() / 2f);
        waitFor("the touch at the host", () -> !sent(35).isEmpty());
        ByteBuffer touch = sent(35).get(0).order(ByteOrder.BIG_ENDIAN);
        // A touch at the centre comes out as 0x7FFF in the big-endian shorts at bytes 4 and 6, one
        // for each axis.
        assertEquals(0x7FFF, touch.getShort(4));
        assertEquals(0x7FFF, touch.getShort(6));
        GamePadView pad = InputStage.find(activity.getWindow().getDecorView(), GamePadView.class);
        // The overlay holds 17 key views. The one at index 2 is the key whose press sets 0x1000,
        // the same bit the gamepad's A button sets in the other test.
        assertEquals(17, pad.getViews().size());
        View a = pad.getViews().get(2);
        VirtualPadTest.press(a, MotionEvent.ACTION_DOWN);
        waitFor("the key at the host", () -> !sent(30).isEmpty());
        // Unlike the touch, the pad state is read only after waiting for a message under 30,
        // because the key goes out asynchronously.
        assertEquals(0x1000, lastPadState().getShort(12));
    }

    /**
     * Builds a one-pointer event at (x, y), with down and event time both at now and the given
     * button state. The tool type is mouse only for SOURCE_MOUSE, so joystick events carry an
     * unknown tool.
     */
    static MotionEvent motion(int action, int source, int deviceId, int buttons, float x, float y) {
        MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        pointer.toolType = source == InputDevice.SOURCE_MOUSE ? MotionEvent.TOOL_TYPE_MOUSE : MotionEvent.TOOL_TYPE_UNKNOWN;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 1, new MotionEvent.PointerProperties[] {pointer},
                new MotionEvent.PointerCoords[] {coords}, 0, buttons, 1, 1, deviceId, 0, source, 0);
    }

    /**
     * The key went down 100 ms before this event's time. The event has no repeat count, meta
     * state, scan code or flags.
     */
    static KeyEvent key(int action, int code, int deviceId, int source) {
        long now = SystemClock.uptimeMillis();
        return new KeyEvent(now - 100, now, action, code, 0, 0, deviceId, 0, 0, source);
    }

    @Test
    public void aGamepadsButtonsAndAxesAMouseAndAKeyboardReachTheHost() throws Exception {
        InputDevice gamepad = new InputDevice.Builder().setId(7).setName("Test Gamepad").setExternal(true)
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0)
                .addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0).build();
        // Registers the gamepad as device 7 with the shadow InputManager, so that lookups by the
        // events' device id find it.
        shadowOf(activity.getSystemService(InputManager.class)).addInputDevice(gamepad);
        View stream = view.getStreamView();
        KeyEvent button = key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 7, InputDevice.SOURCE_GAMEPAD);
        // Attaching the device to the event lets the code read its sources and axis ranges from
        // the event itself.
        shadowOf(button).setDevice(gamepad);
        stream.dispatchKeyEventPreIme(button);
        // Read straight after the dispatch with no wait, so the pad state must already be recorded
        // when dispatchKeyEventPreIme returns.
        assertEquals(0x1000, lastPadState().getShort(12));
        // Full X deflection (1 on a −1..1 range) with Y at rest. It shows up below as 0x7FFE in
        // the short at byte 16.
        MotionEvent stick = motion(MotionEvent.ACTION_MOVE, InputDevice.SOURCE_JOYSTICK, 7, 0, 1, 0);
        shadowOf(stick).setDevice(gamepad);
        stream.dispatchGenericMotionEvent(stick);
        // A primary-button press a quarter of the way across the stream, on its top edge.
        stream.dispatchGenericMotionEvent(motion(MotionEvent.ACTION_BUTTON_PRESS, InputDevice.SOURCE_MOUSE, 0,
                MotionEvent.BUTTON_PRIMARY, stream.getWidth() / 4f, 0));
        // A key translation entry in the config that names no device is passed over.
        CloudConfigHolder.getInstance().getCloudConfig().getBody().getCompatibaleKeyboardCmd()
                .add(new CloudJsonEntity.BodyBean.CompatibaleKeyboardCmdBean());
        stream.dispatchKeyEventPreIme(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, InputDevice.SOURCE_KEYBOARD));
        // Waits for exactly one keyboard message and one mouse position message. More than one of
        // either would mean an event was sent twice.
        waitFor("the input at the host", () -> sent(10).size() == 1 && sent(8).size() == 1);
        ByteBuffer pad = lastPadState();
        assertEquals(0x1000, pad.getShort(12));
        assertEquals(0x7FFE, pad.getShort(16));
        button = key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 7, InputDevice.SOURCE_GAMEPAD);
        shadowOf(button).setDevice(gamepad);
        stream.dispatchKeyEventPreIme(button);
        // Releasing A clears its bit, so the short at byte 12 goes back to 0.
        assertEquals(0, lastPadState().getShort(12));
        assertEquals(8, sent(5).get(0).get(0));
        // A quarter of the stream's width comes out as 16384, a quarter of 65536.
        assertEquals(16384, sent(8).get(0).order(ByteOrder.BIG_ENDIAN).getShort(4));
        assertEquals((short) 0x8041, sent(10).get(0).getShort(5));
        // The mouse's back button goes out as its fourth button.
        stream.dispatchGenericMotionEvent(motion(MotionEvent.ACTION_BUTTON_PRESS, InputDevice.SOURCE_MOUSE, 0,
                MotionEvent.BUTTON_PRIMARY | MotionEvent.BUTTON_BACK, stream.getWidth() / 4f, 0));
        waitFor("the back button at the host", () -> sent(5).size() == 2);
        // The second press holds primary and back together; the int at byte 1 of its message is 4.
        assertEquals(4, sent(5).get(1).order(ByteOrder.BIG_ENDIAN).getInt(1));
    }
}
