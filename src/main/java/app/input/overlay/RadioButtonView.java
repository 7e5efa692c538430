/*
 * An overlay key that acts as one member of a group: a press tells every KeyActionListener onPress
 * and arms a timer that sends onSecondaryPress after hideDelayMs, and a release sends onRelease
 * and cancels that timer. While not forwarding, each move passes the absolute finger point to
 * every other RadioButtonView on the same GamePadView through broadcastTouch. Each peer then
 * decides in updateSelection whether to mirror the sender's pressed state, so a held finger can
 * slide from one button onto another in its group. In forwarding mode, touches go to
 * TouchDispatcher instead, and a release with almost no movement counts as an edit click.
 */
package app.input.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewGroup;

import app.gamepad.helper.GamePadHelper;
import app.input.overlay.ComboKeyView.KeyActionListener;

import com.controller.input.virtualController.entity.VirtualEntityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RadioButtonView extends EditableKeyView implements DragHandler {

    /**
     * Runs on the Timer's background thread, not the UI thread.
     */
    private class RadioHideTask extends TimerTask {
        public void run() {
            notifyDismiss();
        }
    }

    /**
     * updateSelection ignores any broadcast whose sender has a different value here.
     */
    private int group;
    /**
     * Hold the view's own position at the press, not the finger's, so the release can tell a tap
     * from a drag that moved the view.
     */
    private float downX, downY;
    private EditClickListener editListener;
    private List<KeyActionListener> listeners = new ArrayList<>();
    private String label = "";
    private String iconName = null;
    private String pressedIconName = null;
    private String centerIconName = null;

    private long hideDelayMs = 3000;
    private Timer hideTimer = null;
    private RadioHideTask hideTask = null;
    private final Paint borderPaint = new Paint();
    /**
     * Holds the peer whose broadcast last pressed this button. While it is set, broadcasts from
     * any other peer are ignored, and the button's own ACTION_DOWN clears it.
     */
    private RadioButtonView currentlySelectedButton = null;
    /**
     * True only between this button's own down and up, not when a peer's broadcast presses it.
     * drawButton uses it to swap in the pressed icon.
     */
    private boolean currentlySelected = false;

    public RadioButtonView(GamePadView root, int keyId, int hotkeyId, Context ctx, int groupId) {
        super(root, ctx, keyId);
        group = hotkeyId;
        this.context = ctx;
    }

    /**
     * The point is in the parent's coordinates, and this button is passed as the sender. Views
     * that are not RadioButtonView are skipped.
     */
    private void broadcastTouch(float absX, float absY) {
        for (EditableKeyView v : gamePad.getViews()) {
            if (v != this && v instanceof RadioButtonView) {
                ((RadioButtonView) v).updateSelection(absX, absY, this);
            }
        }
    }

    /**
     * Each call cancels any earlier Timer and makes a new one. When hideDelayMs passes, onSecondaryPress
     * runs on the timer's own thread.
     */
    private void startHideTimer() {
        // onPress goes out on every call, even when an earlier timer is still pending.
        for (KeyActionListener listener : listeners) {
            listener.onPress();
        }
        // A cancelled Timer cannot be scheduled again, so a fresh one replaces it and only the
        // newest task can fire.
        if (hideTimer != null)
            hideTimer.cancel();
        hideTimer = new Timer();
        hideTask = new RadioHideTask();
        hideTimer.schedule(hideTask, hideDelayMs);
    }

    /**
     * Listeners get this on the timer thread and must not touch views directly.
     */
    private void notifyDismiss() {
        for (KeyActionListener listener
                : listeners) {
            listener.onSecondaryPress();
        }
    }

    /**
     * onRelease is sent even if no timer was ever started. Both the Timer and its task are
     * cancelled.
     */
    private void stopTimer() {
        for (KeyActionListener listener
                : listeners) {
            listener.onRelease();
        }
        if (hideTimer != null)
            hideTimer.cancel();

        if (hideTask != null)
            hideTask.cancel();
    }

    /**
     * Sets the left and top margins to the current position plus the delta, and the right and
     * bottom margins to 0. It then tells TouchDispatcher, so hit-testing follows the view. For
     * example, left 100 with dx 10 gives a margin and a dispatcher x of 110.
     */
    @Override
    public void moveByMargin(int dx, int dy) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.setMargins(getLeft() + dx, getTop() + dy, 0, 0);
        setLayoutParams(params);
        TouchDispatcher.updatePosition(this, this.getLeft() + dx, this.getTop() + dy);
    }

    @Override
    protected void drawButton(Canvas canvas, int alpha) {
        canvas.drawColor(0);
        // The text size shrinks as the label grows: 4 or more characters use 14, 3 use 17, 2 use
        // 19, and shorter or null labels use 25, each passed to scaleOf with the width.
        if (label != null && label.length() >= 4) {
            borderPaint.setTextSize(scaleOf(getWidth(), 14));
        } else if (label != null && label.length() >= 3) {
            borderPaint.setTextSize(scaleOf(getWidth(), 17));
        } else if (label != null && label.length() >= 2) {
            borderPaint.setTextSize(scaleOf(getWidth(), 19));
        } else {
            borderPaint.setTextSize(scaleOf(getWidth(), 25));
        }
        borderPaint.setTextAlign(Paint.Align.CENTER);
        // These reset the stroke width and style on every draw, undoing the changes the box branch
        // below leaves on the shared paint.
        borderPaint.setStrokeWidth(getDefaultStrokeWidth());
        borderPaint.setColor(getDefaultColor());
        borderPaint.setStyle(Paint.Style.FILL);
        Drawable icon = null;        // null 값 초기화
        Drawable pressedIcon = null;
        Drawable centerIcon = null;

        // The name is looked up as a drawable in the app package, and URL names are skipped.
        // getIdentifier returns 0 for an unknown name, which makes getDrawable throw, so the code
        // falls back to defaultBaseIcon. That fallback lookup sits outside the try, so its own
        // exception leaves drawButton.
        if (iconName != null && iconName.length() > 0 && !(isUrl(iconName))) {
            int imgId = 0;
            try {
                imgId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
                icon = context.getResources().getDrawable(imgId);
            } catch (Exception e) {
                icon = null;
            }

            if (icon == null) {
                imgId = context.getResources().getIdentifier(defaultBaseIcon, "drawable", context.getPackageName());
                icon = context.getResources().getDrawable(imgId);
            }
        }


        // Same lookup for the pressed icon, falling back to defaultPressedIcon.
        if (pressedIconName != null && pressedIconName.length() > 0 && !(isUrl(pressedIconName))) {
            int imgId = 0;
            try {
                imgId = context.getResources().getIdentifier(pressedIconName, "drawable", context.getPackageName());
                pressedIcon = context.getResources().getDrawable(imgId);
            } catch (Exception ex) {
                pressedIcon = null;
            }
            if (pressedIcon == null) {
                imgId = context.getResources().getIdentifier(defaultPressedIcon, "drawable", context.getPackageName());
                pressedIcon = context.getResources().getDrawable(imgId);
            }
        }

        // The center icon has no fallback; a failed lookup leaves it null.
        if (centerIconName != null && centerIconName.length() > 0 && !(isUrl(centerIconName))) {
            try {
                int imgId = context.getResources().getIdentifier(centerIconName, "drawable", context.getPackageName());
                centerIcon = context.getResources().getDrawable(imgId);
            } catch (Exception e) {
                centerIcon = null;
            }
        }

        // While held, the pressed icon replaces the base icon. If no pressed icon name is set,
        // icon becomes null and the outlined-box branch draws instead.
        if (currentlySelected) {
            icon = pressedIcon;
        }

        // The baseline is placed at height/2 - (bottom + top)/2 to centre the text vertically. For
        // example, top -20 and bottom 5 give height/2 + 7.
        Paint.FontMetricsInt fm = borderPaint.getFontMetricsInt();
        if (icon != null) {
            icon.setAlpha(alpha);
            icon.setBounds(0, 0, getWidth(), getHeight());
            icon.draw(canvas);

            // A non-empty label takes precedence; the center icon is drawn only when there is no
            // label.
            if (label != null && label.length() > 0) {
                borderPaint.setAlpha(alpha);
                canvas.drawText(label, getWidth() / 2, (getHeight() / 2 - (fm.bottom + fm.top) / 2), borderPaint);
            } else if (centerIcon != null) {
                int widthhalf = centerIcon.getIntrinsicWidth() / 2;
                int heighthalf = centerIcon.getIntrinsicWidth() / 2;
                centerIcon.setBounds(getWidth() / 2 - widthhalf, getHeight() / 2 - heighthalf, getWidth() / 2 + widthhalf, getHeight() / 2 + heighthalf);
                centerIcon.draw(canvas);
            }

            // The hint is drawn only when GamePadHelper is enabled and the hint is not
            // empty. It sits a quarter of the width below the label.
            if (!GamePadHelper.getInstance().isGamePadEnabled()) {
                return;
            }
            if (this.hintText == null || this.hintText.length() == 0) {
                return;
            }
            borderPaint.setAlpha(alpha);
            canvas.drawText(hintText, getWidth() / 2, getHeight() / 2 - (fm.bottom + fm.top) / 2 + getWidth() / 4, borderPaint);
        } else {
            // Without an icon, the button draws a rectangle outline inset by the stroke width. It
            // then draws the label with fill and stroke at half the stroke width, positioned
            // through scaleOf at 50% of the width and 63% of the height.
            borderPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(borderPaint.getStrokeWidth(), borderPaint.getStrokeWidth(), getWidth() - borderPaint.getStrokeWidth(), getHeight() - borderPaint.getStrokeWidth(), borderPaint);
            borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            borderPaint.setStrokeWidth(getDefaultStrokeWidth() / 2);
            borderPaint.setAlpha(alpha);
            canvas.drawText(label, scaleOf(getWidth(), 50), scaleOf(getHeight(), 63), borderPaint);

            if (!GamePadHelper.getInstance().isGamePadEnabled()) {
                return;
            }
            // Unlike the icon branch, this branch does not check the hint for null or empty before
            // drawing it.
            canvas.drawText(hintText, getWidth() / 2, getHeight() / 2 - (fm.bottom + fm.top) / 2 + getWidth() / 4, borderPaint);
        }
    }

    /**
     * Duplicates are not checked; a listener added twice gets every callback twice.
     */
    public void addListener(KeyActionListener listener) {
        listeners.add(listener);
    }

    /**
     * The base icon comes from "enabled", the pressed icon from "disabled" and the center icon
     * from "text".
     */
    public void setIcons(String enabled, String disabled, String text) {
        iconName = enabled;
        pressedIconName = disabled;
        centerIconName = text;
        invalidate();
    }

    /**
     * Runs on a peer when semiSelected broadcasts a point. A change is accepted only when no peer
     * holds this button, or the holder is the sender. Inside the bounds, the button copies the
     * sender's pressed state. Outside, it releases only if the sender is the holder. For example,
     * a finger held on A that slides into B presses B, makes A the holder and sends onPress;
     * sliding back out releases B and sends onRelease. The method returns true only when the
     * pressed state changed.
     */
    public boolean updateSelection(float absX, float absY, RadioButtonView semiSelected) {
        if (semiSelected.group != this.group) {
            return false;
        }
        boolean origState = isPressed();
        if (currentlySelectedButton == null || semiSelected == currentlySelectedButton) {
            if (containsPoint(absX, absY)) {
                if (isPressed() != semiSelected.isPressed()) {
                    setPressed(semiSelected.isPressed());
                }
            } else if (semiSelected == currentlySelectedButton) {
                setPressed(false);
            }
        }

        // Entering the pressed state records the holder and starts the timer; leaving it clears
        // the holder and stops the timer.
        if (origState != isPressed()) {
            if (isPressed()) {
                currentlySelectedButton = semiSelected;
                startHideTimer();
            } else {
                currentlySelectedButton = null;
                stopTimer();
            }
            invalidate();
            return true;
        }
        return false;
    }

    @Override
    public boolean handleTouch(MotionEvent evt) {
        // View position plus the event's local offset gives parent coordinates, the same space
        // containsPoint checks peers against.
        float absX = this.getX() + evt.getX();
        float absY = this.getY() + evt.getY();
        switch (evt.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                downX = getX();
                downY = getY();
                // Clearing the holder stops an earlier peer's claim from blocking later
                // broadcasts.
                currentlySelectedButton = null;
                if (this.isForwarding()) {
                    TouchDispatcher.onTouch(this, evt);
                }
                setPressed(true);

                // In edit-handle mode, listeners get no press and no timer starts; the button is
                // only being edited.
                if (!VirtualEntityManager.getInstance().isInEditHandleMode()) {
                    startHideTimer();
                }

                invalidate();
                currentlySelected = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.isForwarding()) {
                    TouchDispatcher.onTouch(this, evt);
                } else {
                    broadcastTouch(absX, absY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isForwarding()) {
                    // A release counts as an edit click only if the view moved less than 5 px on
                    // both axes since the down, for example from 100 to 103.
                    if (editListener != null) {
                        // check x and y
                        if (Math.abs(getX() - downX) < 5 && Math.abs(getY() - downY) < 5) {
                            editListener.onClick();
                        }
                    }
                }
                // Clearing the pressed state before broadcasting lets peers mirror the release and
                // drop a press they took from this button.
                this.setPressed(false);
                if (!VirtualEntityManager.getInstance().isInEditHandleMode()) {
                    stopTimer();
                }
                if (this.isForwarding()) {
                    TouchDispatcher.onTouch(this, evt);
                }
                broadcastTouch(absX, absY);

                invalidate();
                currentlySelected = false;
                break;
        }
        // Every event is consumed, whatever its action.
        return true;
    }

    @Override
    public void moveByLayout(int dx, int dy) {
        // Moves only the current bounds, leaving the layout params and the TouchDispatcher
        // position unchanged, unlike moveByMargin.
        layout(getLeft() + dx, getTop() + dy, getRight() + dx, getBottom() + dy);
    }

    /**
     * Both edges are exclusive: with x 100 and width 50, 100 and 150 are outside and 100.5 is
     * inside.
     */
    boolean containsPoint(float absX, float absY) {
        if (this.getX() < absX && this.getX() + getWidth() > absX) {
            if (this.getY() < absY && this.getY() + getHeight() > absY) {
                return true;
            }
        }
        return false;
    }

    public String getText() {
        return this.label;
    }

    public void setEditListener(EditClickListener listener) {
        this.editListener = listener;
    }

    @Override
    public void setText(String text) {
        this.label = text;
        invalidate();
    }
}
