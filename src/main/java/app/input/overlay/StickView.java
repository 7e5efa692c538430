/*
 * Turns touches on a round stick into StickListener calls and draws its base and thumb.
 * handleTouch works out the finger's distance and angle from the view centre and clamps the
 * distance while pressed. While pressed, each event moves the thumb through updateThumb, which
 * sends onMove once past the dead zone; otherwise it sends onRelease and a zero move. A down sends
 * onPress, or onDoubleClick when it follows a single press within 350 ms. While isForwarding,
 * events go to TouchDispatcher and no listener is called.
 */
package app.input.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewGroup;

import app.stream.api2.StreamFacade;

import java.util.ArrayList;
import java.util.List;

public class StickView extends EditableKeyView implements DragHandler {
    // Max distance from center to move
    private float maxRadius = 0;

    // Distance of thumb from center
    private float thumbRadius = 0;

    // Dead zone of the stick, values less than this will be dead
    private float deadZone = 0;

    // Touch offset from the center
    private float touchDx = 0;
    /**
     * touchDx and touchDy are finger minus centre in view pixels, positive right and down.
     */
    private float touchDy = 0;

    // Current vector length and angle
    private double distance = 0;
    /**
     * Radians counter-clockwise from straight up: up 0, left π/2, down π, right 3π/2, as angleOf
     * returns.
     */
    private double angle = 0;

    // Current thumb location
    private float thumbX = 0;
    /**
     * Thumb centre in view pixels, set only by updateThumb and drawn only in the moved states.
     */
    private float thumbY = 0;

    // Paint for drawing with
    private final Paint paint = new Paint();

    // Current state of moving
    private MoveState moveState = MoveState.NO_MOVEMENT;

    // Listener to send movement events
    private List<StickListener> listeners = new ArrayList<StickListener>();

    // Time we touched the view, used to determine double click
    private long lastPressTime = 0;

    // Whether we are in single or double click mode
    private ClickMode clickMode = ClickMode.SINGLE;

    //PNG图标
    private String baseIcon = null;

    private String pressedIcon = null;

    private String thumbIcon = null;

    /**
     * getWidth and getHeight are 0 before layout, so the thumb starts at (0, 0); the moved states
     * that draw it run updateThumb first.
     */
    public StickView(GamePadView parent, Context c, int viewType, String baseIcon, String thumbIcon, int alpha) {
        super(parent, c, viewType);
        // Set icons
        this.baseIcon = baseIcon;
        this.thumbIcon = thumbIcon;

        this.context = c;
        // Start the thumb at the center
        thumbX = getWidth() / 2;
        thumbY = getHeight() / 2;
    }

    // Angle of touchdx , dy vector
    private static double angleOf(float dx, float dy) {

        // Axis cases come first, then each quadrant adds its base angle to an atan, giving [0,
        // 2π). Example: dx 30, dy 40 (below right) gives atan(0.75) + π ≈ 3.785. A zero vector
        // returns 0.
        if (dx == 0 && dy > 0) {
            return Math.PI;
        }
        if (dx == 0) {
            return 0;
        }
        if (dy == 0 && dx > 0) {
            return Math.PI / 2 * 3;
        }
        if (dy == 0 && dx < 0) {
            return Math.PI / 2;
        }

        // 第一象限
        if (dx > 0 && dy > 0) {
            return Math.atan(Math.abs(dx / dy)) + Math.PI;
        }
        // 第二象限
        if (dx < 0 && dy > 0) {
            return Math.atan(Math.abs(dy / dx)) + Math.PI / 2;
        }
        // 第三象限
        if (dx < 0 && dy < 0) {
            return Math.atan(Math.abs(dx / dy));
        }
        // 第四象限
        if (dx > 0 && dy < 0) {
            return Math.atan(Math.abs(dy / dx)) + Math.PI / 2 * 3;
        }

        return 2 * Math.PI - Math.acos(dx / Math.sqrt(dx * dx + dy * dy));
    }

    private static double vectorLength(float x, float y) {
        return Math.sqrt(x * x + y * y);
    }

    private void fireStart() {
        for (StickListener l : listeners) {
            l.onPress();
        }
    }

    private void fireMove(float dx, float dy) {
        for (StickListener l : listeners) {
            l.onMove(dx, dy);
        }
    }

    private void fireEnd() {
        for (StickListener l : listeners) {
            l.onDoubleClick();
        }
    }

    private void fireCancel() {
        for (StickListener l : listeners) {
            l.onRelease();
        }
    }

    // State of stick moving
    private enum MoveState {NO_MOVEMENT, MOVED_IN_DEAD_ZONE, MOVED_ACTIVE}

    //Single click or double click?
    private enum ClickMode {SINGLE, DOUBLE}

    // Update location of thumb based on touch values
    private void updateThumb() {
        // Update max radius based on size of view
        float maxRadius = this.maxRadius - this.thumbRadius;

        // sin(π/2 − angle) is cos(angle) and cos(π/2 − angle) is sin(angle), so ny is the upward
        // and nx the leftward part of the offset. For the angleOf example at distance 50, ny = −40
        // and nx = −30, putting the thumb 30 right of and 40 below centre.
        float ny = (float) (Math.sin(Math.PI / 2 - angle) * distance);
        float nx = (float) (Math.cos(Math.PI / 2 - angle) * distance);
        thumbX = getWidth() / 2 - nx;
        thumbY = getHeight() / 2 - ny;

        // Check if the thumb is ready to start moving
        if (moveState == MoveState.MOVED_ACTIVE ||
                System.currentTimeMillis() - lastPressTime > 150 ||
                distance > deadZone) {

            // Once active the stick stays active until release. Before that it turns active when
            // 150 ms have passed since the down or the finger leaves the dead zone; a 10 px nudge
            // 100 ms after the down with a 20 px dead zone sends nothing.
            moveState = MoveState.MOVED_ACTIVE;

        } else {
            moveState = MoveState.MOVED_IN_DEAD_ZONE;
        }

        if (moveState == MoveState.MOVED_ACTIVE) {
            // Divides by the usable radius maxRadius − thumbRadius, which is also the clamp in
            // handleTouch, so each axis stays within [-1, 1], x positive right and y positive up;
            // the example above sends (30/r, −40/r).
            fireMove(-nx / maxRadius, ny / maxRadius);
        }
    }

    @Override
    public void moveByMargin(int dx, int dy) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
        layoutParams.setMargins(this.getLeft() + dx, this.getTop() + dy, 0, 0);
        this.setLayoutParams(layoutParams);
        TouchDispatcher.updatePosition(this, this.getLeft() + dx, this.getTop() + dy);
    }

    @Override
    protected void drawButton(Canvas canvas, int alpha) {
        // Icons are loaded by drawable resource name on each draw, as in ComboKeyView. The base is
        // then drawn scaled to the view, and the thumb at half its intrinsic width and minimum
        // height. The thumb is centred on the view when idle and on thumbX/thumbY while touched.
        canvas.drawColor(Color.TRANSPARENT);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(getDefaultStrokeWidth());

        // Set outer circle color to darker than circle color
        if (isPressed() && (clickMode != ClickMode.SINGLE)) {
            paint.setColor(pressedColor);
        } else {
            paint.setColor(getDefaultColor());
        }
        paint.setAlpha(alpha);

        //Draw base icon
        Drawable baseDrawable = null;
        Drawable pressedDrawable = null;
        Drawable thumbDrawable = null;
        if (baseIcon != null && baseIcon.length() > 0 && !isUrl(baseIcon)) {
            //使用默认图标
            try {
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

        //Draw pressed icon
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

        // Draw thumb icon
        if(thumbIcon != null && thumbIcon.length() >0 && !isUrl(thumbIcon)){
            try {
                // The thumb has no default icon; without a resolvable thumbIcon only the base is
                // drawn.
                int id = context.getResources().getIdentifier(thumbIcon, "drawable",
                        context.getPackageName());
                thumbDrawable = context.getResources().getDrawable(id);
            } catch (Exception e) {

            }
        }

        if (baseDrawable != null) {
            baseDrawable.setBounds(0, 0, getWidth(), getHeight());
            baseDrawable.setAlpha(alpha);
            baseDrawable.draw(canvas);
        }

        int actualWidth = getWidth();
        int actualHeight = getHeight();

        paint.setColor(getDefaultColor());
        paint.setAlpha(alpha);
        //Now we draw color based on current state
        switch (moveState) {
            case NO_MOVEMENT:
                paint.setColor(getDefaultColor());
                paint.setAlpha(alpha);
                //draw thumb image
                if (thumbDrawable != null) {
                    // Example: an 80 px wide, 80 px high icon gives width 40 and bounds 20 px
                    // either side of the centre, a 40 px box.
                    int width = thumbDrawable.getIntrinsicWidth() / 2;
                    int height = thumbDrawable.getMinimumHeight() / 2;
                    thumbDrawable.setAlpha(alpha);
                    thumbDrawable.setBounds(actualWidth / 2 - width / 2,
                            actualHeight / 2 - height / 2,
                            actualWidth / 2 + width / 2,
                            actualHeight / 2 + height / 2
                    );
                }
                break;
            case MOVED_IN_DEAD_ZONE:
            case MOVED_ACTIVE:
                paint.setColor(pressedColor);
                paint.setAlpha(alpha);

                if (thumbDrawable != null) {
                    int width = thumbDrawable.getIntrinsicWidth() / 2;
                    int height = thumbDrawable.getMinimumHeight() / 2;
                    int x = (int) thumbX - width / 2;
                    int y = (int) thumbY - height / 2;
                    thumbDrawable.setBounds(x, y, x + width, y + height);
                }
                break;
        }

        if (thumbDrawable != null) {
            thumbDrawable.draw(canvas);
        }
    }


    // Add a new listener
    public void addListener(StickListener listener) {
        listeners.add(listener);
    }

    //
    // Code related to handling touch events
    //

    @Override
    public boolean handleTouch(MotionEvent event) {
        // The mode from before this event decides a double click, so a third quick down counts as
        // a new single press.
        ClickMode oldClickMode = clickMode;

        if (!isForwarding()) {
            // Compute distance and angle of touch from center
            this.touchDx = -(getWidth() / 2 - event.getX());
            this.touchDy = -(getHeight() / 2 - event.getY());
            distance = vectorLength(touchDx, touchDy);
            angle = angleOf(touchDx, touchDy);

            // Check if touch push we are max out
            boolean restrict = (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP);
            if (!restrict && distance > maxRadius - thumbRadius) {
                // Don't allow joystick to move until we go back in bounds
                if (!isPressed()) {
                    return false;
                } else {
                    distance = maxRadius - thumbRadius;
                }
            }
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                if (isForwarding()) {
                    TouchDispatcher.onTouch(this, event);
                } else {
                    setPressed(false);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (isForwarding()) {
                    TouchDispatcher.onTouch(this, event);
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                if (isForwarding()) {
                    TouchDispatcher.onTouch(this, event);
                } else {
                    // Starting in the dead-zone state keeps the down itself from sending onMove
                    // unless it lands outside the dead zone.
                    moveState = MoveState.MOVED_IN_DEAD_ZONE;
                    // Example: downs at 0, 200 and 400 ms give onPress, onDoubleClick, onPress,
                    // because the third sees the old mode DOUBLE.
                    if (oldClickMode == ClickMode.SINGLE && lastPressTime + 350 > System.currentTimeMillis()) {
                        clickMode = ClickMode.DOUBLE;
                        fireEnd();
                    } else {
                        clickMode = ClickMode.SINGLE;
                        fireStart();
                    }
                    lastPressTime = System.currentTimeMillis();
                    setPressed(true);

                    StreamFacade.getInstance().vibrate(60);
                }
                break;
            default:
                break;
        }
        if (isForwarding()) {
            return true;
        }
        // Remember what we are doing
        if (isPressed()) {
            // Move view
            updateThumb();
        } else {
            // Not moving
            moveState = MoveState.NO_MOVEMENT;
            // Runs for each non-forwarded event that finds the view not pressed, such as the up,
            // so listeners get onRelease then a zero move.
            fireCancel();
            // Probably cancelled, so also move back to neutral
            fireMove(0, 0);
        }
        invalidate();

        return true;
    }

    @Override
    public void moveByLayout(int dx, int dy) {
        layout(this.getLeft() + dx, this.getTop() + dy, this.getRight() + dx, this.getBottom() + dy);
    }

    /**
     * Allows listeners to receive updates from the stick
     */
    public interface StickListener {
        public void onPress();

        public void onDoubleClick();

        public void onRelease();

        public void onMove(float x, float y);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // All three are scaled from half of getCorrectWidth() and recomputed on every size change.
        // Until the first call they are 0, leaving no usable radius, so any down away from the
        // exact centre is refused.
        maxRadius = scaleOf(getCorrectWidth() / 2, 100);
        deadZone = scaleOf(getCorrectWidth() / 2, 30);
        thumbRadius = scaleOf(getCorrectWidth() / 2, 10);

        super.onSizeChanged(w, h, oldw, oldh);
    }
}
