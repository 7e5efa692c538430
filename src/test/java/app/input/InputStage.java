package app.input;

import static app.net.StandIn.idle;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.datacenter.DataCenter;
import app.input.overlay.EditableKeyView;
import app.input.overlay.GamePadView;
import app.sdk.SdkManager;
import app.stream.api.StreamFactory;
import backend.StreamHost;
import com.draletro.play.api.LightPlayView;
import com.limelight.lightstream.jni.MoonBridge;
import player.control.PlayerController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * The screen the input tests play on: an activity holding the play view, a stream open at the
 * engine stand-in (protocol 2), and the packets the host decoded.
 */
class InputStage {
    final Activity activity = fullScreen();
    final LightPlayView view = new LightPlayView(activity);

    /** Full screen, as the game's screen is. */
    static Activity fullScreen() {
        // The theme goes on before setup(), which runs onCreate; with no title bar the play view
        // starts at the window's top, as the key positions in the tests assume.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        controller.get().setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        return controller.setup().get();
    }

    /** The play view on screen and bound as the SDK binds it, with a stream at the stand-in. */
    InputStage() {
        FrameLayout root = new FrameLayout(activity);
        root.addView(view);
        activity.setContentView(root);
        // The context and the view go into DataCenter before the stream opens, the order the SDK's
        // binding uses.
        DataCenter.getInstance().getAppData().context = RuntimeEnvironment.getApplication();
        DataCenter.getInstance().getInputState().setView(view);
        view.setAppActivity(activity);
        StreamFactory.init();
        StreamFactory.createConnection();
        // Opens a 1280x720, 60 fps stream at 127.0.0.1.
        MoonBridge.startConnection("127.0.0.1", 1, 1280, 720, 60, 0, 0, 0, 0, 0, 0, false, false, 0, 0, null,
                null, 0, 0, 0L, 0, 0, 0, "", "", "", 0);
        // Handshake packets are dropped so that sent(...).get(0) is the test's own first input.
        StreamHost.get().clear();
    }

    /** Ends the stream and releases the session as the SDK does. */
    void close() {
        // Stops the stream before releasing the session; idle() then runs main-looper work the
        // teardown posted, so the next test starts from an empty looper.
        MoonBridge.stopConnection();
        SdkManager.getInstance().release();
        PlayerController.destroy();
        StreamFactory.release();
        idle();
    }

    GamePadView pad() {
        return find(activity.getWindow().getDecorView(), GamePadView.class);
    }

    /**
     * Depth-first, each parent before its children; returns the first match, or null if none.
     */
    static <T> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    EditableKeyView key(int id) {
        for (EditableKeyView key : pad().getViews()) {
            // Tags are compared as Integer; a key with no tag or a tag of another type never
            // matches.
            if (Integer.valueOf(id).equals(key.getTag())) {
                return key;
            }
        }
        throw new AssertionError("no key " + id);
    }

    /** A touch on a view, at a point of the view; raw coordinates as the screen sees them. */
    static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        e.setLocation(x, y);
        v.dispatchTouchEvent(e);
        // Lets work posted by the dispatch run before the caller reads the host's packets.
        idle();
    }

    /** The payloads of the control packets of this subtype that reached the host, little-endian. */
    static List<ByteBuffer> sent(int subtype) {
        List<ByteBuffer> out = new ArrayList<>();
        // Each call wraps the payloads anew, so a caller switching one buffer to big-endian leaves
        // later calls little-endian.
        for (StreamHost.Packet p : StreamHost.get().received()) {
            if (p.type == 0x0206 && p.subtype == subtype) {
                out.add(ByteBuffer.wrap(p.payload).order(ByteOrder.LITTLE_ENDIAN));
            }
        }
        return out;
    }

    /** The controller state last sent: buttons, triggers, then the sticks. */
    static ByteBuffer lastPadState() {
        // The last packet holds the whole state: with two keys held it carries both bits, 0x1000 |
        // 0x0001 = 0x1001.
        List<ByteBuffer> states = sent(30);
        if (states.isEmpty()) {
            // Lists every packet received, so a missing state shows what came instead.
            throw new AssertionError("no controller state in " + StreamHost.get().received());
        }
        return states.get(states.size() - 1);
    }
}
