package app.input.overlay;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.control.ControlSender;
import app.listener.Trigger;

import java.util.ArrayList;
import java.util.List;

/**
 * The virtual pad: a full-size layer of the overlay holding the key views that
 * VirtualControllerConfig builds. The keys write the pad's KeyState and refresh sends it as one
 * controller state; keyboard keys, mouse buttons and the wheel go out as they are pressed.
 */
public class GamePadView extends RelativeLayout {

    /**
     * XInput state: button bits (0x1 to 0x8 D-pad, 0x10 start, 0x20 back, 0x40 and 0x80 stick
     * clicks, 0x100 LB, 0x200 RB, 0x1000 to 0x8000 A, B, X, Y), triggers (-1 is fully pressed) and
     * sticks (-32766 to 32766, y up).
     */
    public static class KeyState {
        public short buttons;
        public byte leftTrigger;
        public byte rightTrigger;
        public short leftStickX;
        public short leftStickY;
        public short rightStickX;
        public short rightStickY;
    }

    public int currentMode;
    /**
     * Opacity of the keys in percent.
     */
    int alpha = 70;
    private int screenWidth;
    private int screenHeight;
    private final Activity activity;
    private final VirtualControllerConfig config = new VirtualControllerConfig();
    private final List<EditableKeyView> views = new ArrayList<>();
    private final KeyState state = new KeyState();
    private final ControlSender sender = new ControlSender();
    private ModeListener modeListener;

    public GamePadView(ViewGroup overlay, Activity activity) {
        super(activity);
        this.activity = activity;
        // The pad adds itself to the overlay at full size, so key margins are measured from the
        // overlay's top left.
        overlay.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setModeListener(ModeListener listener) {
        modeListener = listener;
    }

    public void loadConfig(String url, Trigger trigger) {
        config.loadConfig(this, activity, url, trigger);
    }

    public void setPadState(int alpha) {
        // This only redraws the keys, as each key reads the pad's alpha in onDraw.
        this.alpha = alpha;
        for (EditableKeyView view : views) {
            view.invalidate();
        }
    }

    /**
     * Shows the pad of this mode (-1 is the local pad), built afresh.
     */
    public void showPad(int mode) {
        setVisibility(VISIBLE);
        // The pad is made visible before the keys are built from the config of this mode.
        config.initConfig(this, mode, activity);
    }

    public void hidePad() {
        setVisibility(GONE);
    }

    public void resetKeys() {
        // The views list, the children and the router are cleared together so they stay in step.
        removeAllViews();
        views.clear();
        KeyEntityRouter.getInstance().clear();
    }

    public EditableKeyView getLastKeyView() {
        // Returns null when no key has been added.
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    /**
     * Places a key in pixels. A key given by its right or bottom distance is placed by left and
     * top from the screen size, as dragging moves keys by those margins.
     */
    public void addKeyView(EditableKeyView view, int left, int top, int right, int bottom, int width, int height, int id) {
        // Set the screen size first, or this counts from 0. With screenWidth 1920, right 40 and
        // width 200, left becomes 1680. Right and bottom are used only when left or top is 0.
        if (left == 0 && right != 0) {
            left = screenWidth - right - width;
        }
        if (top == 0 && bottom != 0) {
            top = screenHeight - bottom - height;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.setMargins(left, top, 0, 0);
        view.setTag(id);
        views.add(view);
        addView(view, params);
    }

    /**
     * Hides or shows again the keys with this id.
     */
    public void setControllerFlag(int id, boolean hidden) {
        for (EditableKeyView view : views) {
            // The tag is compared by value, so every key added with this id changes together. A
            // view whose tag isn't an Integer never matches.
            if (Integer.valueOf(id).equals(view.getTag())) {
                view.setVisibility(hidden ? GONE : VISIBLE);
            }
        }
    }

    /**
     * -1: the pad's config could not be had, so the local pad is shown.
     */
    public void notifyLoadResult(int result) {
        // Other results leave the pad as it is.
        if (result == -1) {
            showPad(-1);
        }
    }

    public void onConfigSkipped() {
        resetKeys();
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public List<EditableKeyView> getViews() {
        return views;
    }

    public KeyState getState() {
        return state;
    }

    public void refresh() {
        // The whole KeyState goes out each time, so keys must write their part of state before
        // calling refresh.
        sender.sendFullState(state.buttons, state.leftTrigger, state.rightTrigger,
                state.leftStickX, state.leftStickY, state.rightStickX, state.rightStickY);
    }

    /**
     * A keyboard key, by its code.
     */
    public void setButton(int code, boolean down) {
        // Down sends 3 and up sends 4. The code keeps only its low 16 bits.
        sender.sendKeyEvent((short) code, (byte) (down ? 3 : 4), (byte) 0);
    }

    /**
     * A mouse button: 1 left, 2 middle, 3 right.
     */
    public void setAxisButton(int button, boolean down) {
        if (down) {
            sender.sendPress((byte) button);
        } else {
            sender.sendRelease((byte) button);
        }
    }

    public void sendWheel(byte step) {
        sender.sendSignal(step);
    }

    /**
     * The touch-mouse mode chosen on the pad: 100, 101 or 102.
     */
    public void setSelectedCmd(int cmd) {
        // Without a listener the choice is dropped. currentMode goes along with the new cmd.
        if (modeListener != null) {
            modeListener.onModeChanged(cmd, currentMode);
        }
    }
}
