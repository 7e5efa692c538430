/*
 * Turns touches on one overlay key into KeyActionListener calls and draws the key from drawable
 * resources. A down calls onPress on each listener and starts a Timer that calls onSecondaryPress
 * after holdDelay. If a release reaches stopHold first, it sends onRelease, cancels the timer and
 * is followed by a zero onAxis move. In pressMode 2 the first release is skipped and latches the
 * key through toggled, and the next release ends the hold. Finger moves while held go to the mouse
 * sender or through handleDrag to onAxis, as moveAction selects, and while isForwarding events
 * also go to TouchDispatcher, with moves going there instead.
 */
package app.input.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewGroup;

import app.gamepad.helper.GamePadHelper;
import app.gamepad.MouseSendEventManager;
import com.controller.input.virtualController.entity.VirtualEntityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A key on the overlay. A press starts a hold: onPress fires, then onSecondaryPress after holdDelay.
 * What a release does depends on pressMode. Finger movement while held is sent as mouse or stick
 * moves depending on moveAction.
 */
public class ComboKeyView extends EditableKeyView implements DragHandler {

    /**
     * Each registered listener gets every call, in order of registration; onAxis receives
     * moveAction as its type, with 0, 0 when a hold ends.
     */
    public interface KeyActionListener {
        public void onPress(); //按下
        public void onAxis(int type, float x, float y);
        public void onSecondaryPress(); //长按
        public void onRelease(); // 抬起
    }

    /**
     * Runs on the java.util.Timer thread, not the UI thread, so onSecondaryPress listeners are called
     * off the main thread.
     */
    private class HoldTask extends TimerTask {
        @Override
        public void run() {
            fireTimeout();
        }
    }

    public interface MenuUpListener {
        public void onUp(int id);
    }

    /**
     * View position (getX/getY) at the last down. A forwarded release with the view under 5 px
     * from it on both axes counts as a tap for editListener, so the test is whether the view
     * itself was dragged, not the finger.
     */
    private float startX;
    private float startY;

    /**
     * Raw screen position of the finger, set on each down. With moveAction 1 it follows every move
     * so the mouse gets per-event deltas; with 2 or 3 it stays at the down point, so handleDrag
     * measures the whole drag from there.
     */
    private float lastRawX;
    private float lastRawY;

    private List<KeyActionListener> listeners = new ArrayList<KeyActionListener>();
    private String text = "";
    private EditClickListener editListener;

    private String baseIcon = null;
    private String pressedIcon = null;
    private String centerIcon = null;

    private long holdDelay = 3000;
    private Timer holdTimer = null;

    private HoldTask holdTask = null;

    private final Paint paint = new Paint();

    //0是单次 1是长按 2是双击
    private int pressMode = 1;

    /**
     * Only pressMode 2 is tested in this class, so values 0 and 1 behave alike. This flag flips on
     * every release outside edit-handle mode whatever the mode, so in pressMode 2 it is true from
     * the first release until the next one.
     */
    private boolean toggled = false; //触发开关，长按触发和双击触发用的

    /**
     * 1 sends raw finger deltas as relative mouse moves, 2 and 3 go through handleDrag, and other
     * values ignore finger movement; the value is also the type passed to onAxis.
     */
    private int moveAction = 0; // press按下时触发的事件

    //定义的鼠标滑动的默认边缘
    private int moveStep = 60;

    //定义标识，表示是否正在等待按键触发动作
    private boolean pressing = false;


    private void notifyMove(int cmd, float x, float y) {
        for (KeyActionListener listener : listeners) {
            listener.onAxis(cmd, x, y);
        }
    }

    /**
     * Whole degrees of the finger's move since lastRawX/Y, clockwise from straight up on screen.
     * atan2 takes x first, so it gives 0 for straight down, and the remap turns that into up 0,
     * right 90, down 180, left -90. Example: offx 30, offy -40 gives atan2 about 143.13, cast to
     * 143, remapped to 37.
     */
    private double angleToLastTouch(float dx, float dy) {
        float offx = dx - lastRawX;
        float offy = dy - lastRawY;
        int res = (int)(Math.atan2(offx, offy) * 180 / Math.PI);
        if (res >= 0 && res <= 180) {
            res = 180 - res;
        } else if (res <= 0 && res >= -180) {
            res = -180 - res;
        }
        return res;
    }

    private static double lengthOf(float x, float y) {
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Clears only the look and the pressing flag; it calls no listener and leaves the hold timer
     * running, so ending a hold also needs stopHold, as the release path does.
     */
    public void reset() {
        pressing = false;
        setPressed(false);
        invalidate();
    }

    /**
     * Sends the drag from the down point scaled to length at most 1: the length is clamped to
     * moveStep (60 px) and divided by it, sin of the angle gives x and cos gives y, so y is
     * positive for an upward drag. Example: down at (100, 100), finger at (130, 60): length 50,
     * angle 37, result about (0.50, 0.67); at 120 px away the clamp makes the length exactly 1.
     */
    private void handleDrag(float x, float y) {
        double distance = lengthOf(x - lastRawX, y - lastRawY);
        if (distance >= moveStep) {
            distance = moveStep;
        }
        float offx = (float)(distance * Math.sin(Math.toRadians(angleToLastTouch(x, y))) / moveStep);
        float offy = (float)(distance * Math.cos(Math.toRadians(angleToLastTouch(x, y))) / moveStep);
        notifyMove(moveAction, offx, offy);
    }

    /**
     * Listeners get onPress before the timer is set up. A second pointer going down calls this
     * again, so onPress repeats and the delay restarts from the newer press.
     */
    private void startHold() {
        for (KeyActionListener listener : listeners) {
            listener.onPress();
        }
        // A fresh Timer is made for each press, and any earlier one is cancelled. stopHold cancels
        // it, so onSecondaryPress fires only when no stopHold comes within holdDelay (3000 ms).
        if (holdTimer != null) {
            holdTimer.cancel();
        }
        holdTimer = new Timer();
        holdTask = new HoldTask();
        holdTimer.schedule(holdTask, holdDelay);
    }

    private void fireTimeout() {
        for (KeyActionListener listener : listeners) {
            listener.onSecondaryPress();
        }
    }

    /**
     * onRelease goes out before the cancel; if the delay has already passed, listeners have seen
     * press, secondary press, then release, otherwise just press and release.
     */
    private void stopHold() {
        for (KeyActionListener listener : listeners) {
            listener.onRelease();
        }
        if (holdTimer != null) {
            holdTimer.cancel();
        }
        if (holdTask != null) {
            holdTask.cancel();
        }
    }

    /**
     * Moves the key by setting its left and top margins to its current position plus the delta,
     * and reports the new corner to TouchDispatcher; the cast needs MarginLayoutParams.
     */
    @Override
    public void moveByMargin(int dx, int dy) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
        layoutParams.setMargins(this.getLeft() + dx, this.getTop() + dy, 0, 0);
        this.setLayoutParams(layoutParams);
        TouchDispatcher.updatePosition(this, this.getLeft() + dx, this.getTop() + dy);
    }

    @Override
    protected void drawButton(Canvas canvas, int alpha) {
        // Special case for text
        canvas.drawColor(Color.TRANSPARENT);

        // Label size shrinks with length: 1 character passes 25 with the width to scaleOf, 2
        // passes 19, 3 passes 17, 4 or more 14; null or empty also gets 25.
        if (text != null && text.length() >= 4) {
            paint.setTextSize(scaleOf(getWidth(), 14));
        } else if (text != null && text.length() >= 3) {
            paint.setTextSize(scaleOf(getWidth(), 17));
        } else if (text != null && text.length() >= 2) {
            paint.setTextSize(scaleOf(getWidth(), 19));
        } else {
            paint.setTextSize(scaleOf(getWidth(), 25));
        }

        paint.setTextAlign(Align.CENTER);

        // Basic pressed color
        paint.setStrokeWidth(getDefaultStrokeWidth());
        paint.setColor(getDefaultColor());
        paint.setStyle(Style.FILL);

        // Draw button background
        Drawable baseDrawable = null;
        Drawable pressedDrawable = null;
        Drawable centerDrawable = null;

        //加载未按下的图标
        if (baseIcon != null && baseIcon.length() > 0 && !isUrl(baseIcon)) {
            //使用默认图标
            try {
                // Icon names are drawable resource names in the app package, and names for which
                // isUrl is true are not loaded here. An unknown name gives id 0, getDrawable then
                // throws Resources.NotFoundException, and the catch leaves the drawable null so
                // the default icon below is used.
                int id = context.getResources().getIdentifier(baseIcon, "drawable",
                        context.getPackageName());
                baseDrawable = context.getResources().getDrawable(id);
            } catch (Exception e) {

            }

            //连接断开的图标
            if (baseDrawable == null) {
                int id = context.getResources().getIdentifier(defaultBaseIcon, "drawable",
                        context.getPackageName());
                baseDrawable = context.getResources().getDrawable(id);
            }
        }

        //加载按下的时候的图标
        if (pressedIcon != null && pressedIcon.length() > 0 && !isUrl(pressedIcon)) {
            //使用默认图标
            try {
                int id = context.getResources().getIdentifier(pressedIcon, "drawable",
                        context.getPackageName());
                pressedDrawable = context.getResources().getDrawable(id);
            } catch (Exception e) {

            }

            if (pressedDrawable == null) {
                int id = context.getResources().getIdentifier(defaultPressedIcon, "drawable",
                        context.getPackageName());
                pressedDrawable = context.getResources().getDrawable(id);
            }
        }

        //加载中心区域的图标
        if (centerIcon != null && centerIcon.length() > 0 && !isUrl(centerIcon)) {
            //使用默认图标
            try {
                int id = context.getResources().getIdentifier(centerIcon, "drawable",
                        context.getPackageName());
                centerDrawable = context.getResources().getDrawable(id);
            } catch (Exception e) {

            }
        }

        // While pressing, the pressed drawable is chosen even when it is null, so a key without a
        // pressed icon switches to the outlined-rectangle look while held.
        Drawable drawable = baseDrawable;
        if (pressing) {
            drawable = pressedDrawable;
        }

        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();

        if (drawable != null) {
            drawable.setAlpha(alpha);
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);


            if (text != null && text.length() > 0) {
                paint.setAlpha(alpha);
                // Centres the text vertically: with height 100, top -30 and bottom 8, the baseline
                // is 50 + 11 = 61.
                int baseline = getHeight() / 2 - (fontMetricsInt.bottom + fontMetricsInt.top) / 2;
                canvas.drawText(text, getWidth() / 2, baseline, paint);
            } else if (centerDrawable != null) {
                int width = centerDrawable.getIntrinsicWidth() / 2;
                int height = centerDrawable.getIntrinsicWidth() / 2;
                int left = getWidth() / 2 - width;
                int top = getHeight() / 2 - height;
                int right = getWidth() / 2 + width;
                int bottom = getHeight() / 2 + height;
                centerDrawable.setBounds(left, top, right, bottom);

                centerDrawable.draw(canvas);
            }

            // The hint needs the gamepad enabled and a non-empty hintText; past both checks
            // control falls through to the drawText at the end.
            if (!GamePadHelper.getInstance().isGamePadEnabled()) {
                return;
            }

            if (hintText == null || hintText.length() == 0) {
                return;
            }

            paint.setAlpha(alpha);

        } else {
            paint.setStyle(Style.STROKE);
            canvas.drawRect(paint.getStrokeWidth(), paint.getStrokeWidth(),
                    getWidth() - paint.getStrokeWidth(), getHeight() - paint.getStrokeWidth(),
                    paint);

            paint.setStyle(Style.FILL_AND_STROKE);
            paint.setStrokeWidth(getDefaultStrokeWidth() / 2);
            paint.setAlpha(alpha);
            int baseline = getHeight() / 2 - (fontMetricsInt.bottom + fontMetricsInt.top) / 2;
            canvas.drawText(text, getWidth() / 2, baseline, paint);

            if (!GamePadHelper.getInstance().isGamePadEnabled()) {
                return;
            }
        }

        // The hint baseline sits a quarter of the width below the centred label baseline; width
        // 120 moves it down 30 px.
        int baseline = getHeight() / 2 - (fontMetricsInt.bottom + fontMetricsInt.top) / 2 + getWidth() / 2 / 2;
        canvas.drawText(hintText, getWidth() / 2, baseline, paint);
    }


    // Add a new listener
    public void addListener(KeyActionListener listener) {
        listeners.add(listener);
    }

    //
    // Code related to handling touch events
    //

    public ComboKeyView(GamePadView parent, int viewType, int opacity, Context c, int color ) {
        super(parent, c, viewType);
        this.context = c;
    }

    public void setIcons(String btnIcon, String btnIconPressed, String btnIconInner) {
        this.baseIcon = btnIcon;
        this.pressedIcon = btnIconPressed;
        this.centerIcon = btnIconInner;

        invalidate();
    }

    /**
     * Always returns true, so the key keeps the whole gesture. ACTION_CANCEL and a second pointer
     * going up are handled as a release, and a second pointer going down as a press.
     */
    @Override
    public boolean handleTouch(MotionEvent event) {

        float oX = this.getX();
        float nX = event.getX();
        float oY = this.getY();
        float nY = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                //判断移动的距离，大于5算是移动，否则算用户弹出个菜单
                if (isForwarding() && editListener != null
                        && Math.abs(this.getX() - startX) < 5
                        && Math.abs(this.getY() - startY) < 5) {
                    editListener.onClick();
                }
                if (isForwarding()) {
                    TouchDispatcher.onTouch(this, event);
                }

                if (VirtualEntityManager.getInstance().isInEditHandleMode()) {
                    reset();
                    return true;
                }

                // A release ends the hold, except the first one in pressMode 2, which latches the
                // key. The zero move recentres whatever moveAction drives.
                if (pressMode != 2 || toggled) {
                    stopHold();
                    notifyMove(moveAction, 0.0f, 0.0f);
                    reset();
                }

                // Example in pressMode 2: the first release sets this true and keeps the hold, the
                // next down is swallowed whole, and the release after that stops the hold and sets
                // it false.
                toggled = !toggled;

                break;

            case MotionEvent.ACTION_MOVE:
                if (isForwarding()) {
                    TouchDispatcher.onTouch(this, event);
                } else if (moveAction == 1) {
                    // Deltas are cast to int, dropping the fraction, while lastRawX/Y take the
                    // full raw values, so a 2.7 px step sends 2 and the 0.7 is not carried into
                    // the next move.
                    float dx = event.getRawX() - lastRawX;
                    float dy = event.getRawY() - lastRawY;
                    MouseSendEventManager.getInstance().sendRelativeMove((int)dx, (int)dy);
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                } else if (moveAction == 2 || moveAction == 3) {
                    handleDrag(event.getRawX(), event.getRawY());
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                if (pressMode == 2 && toggled) {
                    return true;
                }
                //判断是否移动
                this.startX = this.getX();
                this.startY = this.getY();
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();

                if (isForwarding()) {
                    TouchDispatcher.onTouch(this, event);
                }

                // 修改为按下样式
                setPressed(true);

                // Forwarding does not stop the hold: outside edit-handle mode listeners get
                // onPress here as well.
                if (!VirtualEntityManager.getInstance().isInEditHandleMode()) {
                    startHold();
                }
                invalidate();

                pressing = true;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void moveByLayout(int dx, int dy) {
        layout(this.getLeft() + dx, this.getTop() + dy, this.getRight() + dx, this.getBottom() + dy);
    }

    public String getDesc() {
        if (GamePadHelper.getInstance().isGamePadEnabled()) {
            return hintText;
        }
        return text;
    }

    @Override
    public void setText(String c) {
        text = c;
        invalidate();
    }

    public void setPressMode(int pressMode) {
        this.pressMode = pressMode;
    }

    public void setPressMoveAction(int action) {
        moveAction = action;
    }

    public void setEditListener(EditClickListener listener) {
        editListener = listener;
    }
}
