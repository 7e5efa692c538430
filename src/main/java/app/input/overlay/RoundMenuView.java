/*
 * A round overlay button that opens a pie menu. Outside edit-handle mode, a down inside the inner
 * circle makes it active, so one wedge is drawn for each CombineKeyEntity given to setList, with
 * the item's name along an arc. Moving outside the inner circle picks the wedge under the finger
 * through sectorAt, and a non-forwarding release sends that index to the MenuUpListener and closes
 * the menu. KeyActionListeners get onPress and a delayed onSecondaryPress on down and onRelease on
 * up, except in edit-handle mode. Sizes come from onSizeChanged, and all drawing happens with the
 * canvas origin moved to the view center.
 */
package app.input.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewGroup;

import app.input.overlay.ComboKeyView.KeyActionListener;
import app.input.overlay.ComboKeyView.MenuUpListener;

import com.controller.input.virtualController.entity.CombineKeyEntity;
import com.controller.input.virtualController.entity.VirtualEntityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RoundMenuView extends EditableKeyView implements DragHandler {
    /**
     * Runs on the Timer's background thread.
     */
    private class RoundMenuHideTask extends TimerTask {
        public void run() {
            notifyDismiss();
        }
    }

    /**
     * Hold the view's position at the down, used on release to tell an edit tap from a drag.
     */
    private float downX, downY;
    /**
     * In view-local coordinates, matching MotionEvent getX/getY, while drawing uses a canvas
     * already translated to this point.
     */
    private float centerX;
    private float centerY;
    private Paint bgPaint;
    private Paint labelPaint;
    private Paint pathTextPaint;
    private Paint wedgePaint;
    private List<CombineKeyEntity> items = new ArrayList<>();
    /**
     * Degrees per wedge, from integer division in setList; 7 items give 51.
     */
    private float sliceAngle;
    /**
     * The filled wedges use the full radius; label paths use arcRect at 5/7 of it.
     */
    private RectF outerRect;
    private RectF arcRect;
    /**
     * Index i matches items index i. drawWedges rebuilds the list, and drawLabels reads it, so
     * labels must be drawn after wedges.
     */
    private ArrayList<Path> wedgePaths;
    /**
     * The wedge alpha, set to 0x72 by initPaints, separate from the alpha argument of drawButton.
     */
    private int alpha = 0xff;
    private float radius;
    private float centerRadius;
    private String iconName = null;
    private String pressedIconName = null;
    private String centerIconName = null;
    /**
     * True from down until up, and selects the pressed icon in drawCenter.
     */
    private boolean pressedState = false;
    /**
     * -1 means no wedge is chosen. It is reset after every release.
     */
    private int selectedIndex = -1;
    /**
     * Wedges are drawn only while this is true. A down inside the inner circle sets it, and a
     * non-forwarding release clears it.
     */
    private boolean active;
    private List<KeyActionListener> listeners = new ArrayList<>();
    private MenuUpListener upListener;
    private EditClickListener editListener;
    private String label = "";
    private long hideDelayMs = 3000;
    private Timer hideTimer = null;
    private RoundMenuHideTask hideTask = null;
    private final Paint borderPaint = new Paint();


    public RoundMenuView(GamePadView root, int keyId, int mfb, Context ctx, int z) {
        super(root, ctx, keyId);
        this.context = ctx;
        initPaints();
    }


    /**
     * Angles start at 0 (pointing right) and grow clockwise, as Canvas arcs do, matching sectorAt.
     * The loop counts from 1, so the selected wedge, drawn blue, is the one where i equals
     * selectedIndex + 1.
     */
    private void drawWedges(Canvas cv) {
        // paths are rebuilt on every draw
        wedgePaths.clear();
        float current = 0;
        for (int i = 1; i <= items.size(); i++) {
            wedgePaint.setColor((selectedIndex + 1 == i) ? Color.BLUE : Color.BLACK);
            wedgePaint.setAlpha(alpha);
            Path path = new Path();
            // The last wedge absorbs the rounding remainder: with 7 items, six wedges of 51 leave
            // 54 for the seventh.
            float sliceAngle = (i == items.size())
                    ? 360f - (items.size() - 1) * this.sliceAngle //prevents gapping
                    : this.sliceAngle;
            path.addArc(arcRect, current, sliceAngle);
            wedgePaths.add(path);
            // useCenter true fills a pie slice, while the stored path holds only the inner arc
            // that carries the text.
            cv.drawArc(outerRect, current, sliceAngle, true, wedgePaint);
            // Advancing by the base angle keeps each start at i × sliceAngle, as sectorAt expects.
            current += this.sliceAngle;
        }
    }

    /**
     * Each name is drawn along its wedge's arc at 5/7 of the radius.
     */
    private void drawLabels(Canvas cv) {
        for (int i = 0; i < items.size(); i++) {
            Path path = wedgePaths.get(i);
            cv.drawTextOnPath(items.get(i).name, path, 0, 0, pathTextPaint);
        }
    }


    /**
     * Runs after drawButton translated the canvas to the view center, so bounds here are centred on
     * (0, 0). A missing named icon falls back to defaultBaseIcon or defaultPressedIcon. Any
     * exception, including one from a fallback lookup, is swallowed and leaves the remaining
     * drawables null.
     */
    private void drawCenter(Canvas cv, int alpha) {
        Drawable draw = null;        // null 값 초기화
        Drawable pressedDraw = null;
        Drawable centerDraw = null;
        try {
            if (iconName != null && iconName.length() > 0 && !(isUrl(iconName))) {
                int drawId;
                try {
                    drawId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
                    draw = context.getResources().getDrawable(drawId);
                } catch (Exception e) {
                    draw = null;
                }

                if (draw == null) {
                    drawId = context.getResources().getIdentifier(defaultBaseIcon, "drawable", context.getPackageName());
                    draw = context.getResources().getDrawable(drawId);
                }
            }

            if (pressedIconName != null && pressedIconName.length() > 0 && !(isUrl(pressedIconName))) {
                int drawId;
                try {
                    drawId = context.getResources().getIdentifier(pressedIconName, "drawable", context.getPackageName());
                    pressedDraw = context.getResources().getDrawable(drawId);
                } catch (Exception e) {
                    pressedDraw = null;
                }

                if (pressedDraw == null) {
                    drawId = context.getResources().getIdentifier(defaultPressedIcon, "drawable", context.getPackageName());
                    pressedDraw = context.getResources().getDrawable(drawId);
                }
            }

            if (centerIconName != null && centerIconName.length() > 0 && !(isUrl(centerIconName))) {
                int drawId = context.getResources().getIdentifier(centerIconName, "drawable", context.getPackageName());
                centerDraw = context.getResources().getDrawable(drawId);
            }

        } catch (Exception ex) {

        }
        // While pressed, the pressed drawable replaces the base one. If it is null, the
        // outlined-box branch draws instead.
        if (pressedState) {
            draw = pressedDraw;
        }

        // labelPaint's metrics set the vertical centre in both branches, even though the box
        // branch draws with borderPaint.
        Paint.FontMetricsInt fm = labelPaint.getFontMetricsInt();
        if (draw != null) {
            draw.setAlpha(alpha);
            // The icon fills the middle half of the view: a 200 × 200 view gets bounds -50 to 50.
            draw.setBounds(-getWidth() / 4, -getHeight() / 4, getWidth() / 4, getHeight() / 4);
            draw.draw(cv);
            // A non-empty label takes precedence over the center icon.
            if (label != null && label.length() > 0) {
                labelPaint.setAlpha(alpha);
                cv.drawText(label, 0, -(fm.bottom + fm.top) / 2, labelPaint);
            } else if (centerDraw != null) {
                int widthhalf = centerDraw.getIntrinsicWidth() / 2;
                int heighthalf = centerDraw.getIntrinsicWidth() / 2;
                centerDraw.setBounds(-widthhalf, -heighthalf, widthhalf, heighthalf);
                centerDraw.draw(cv);
            }
        } else {
            // Since the origin is at the center, the outline spans the whole view, inset by the
            // stroke width.
            borderPaint.setStyle(Paint.Style.STROKE);
            cv.drawRect(borderPaint.getStrokeWidth() - getWidth() / 2, borderPaint.getStrokeWidth() - getHeight() / 2, getWidth() / 2 - borderPaint.getStrokeWidth(), getHeight() / 2 - borderPaint.getStrokeWidth(), borderPaint);
            borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            borderPaint.setStrokeWidth(getDefaultStrokeWidth() / 2);
            borderPaint.setAlpha(alpha);
            cv.drawText(label, 0, -(fm.bottom + fm.top) / 2, borderPaint);
        }


    }

    /**
     * Runs from the constructor, before the view is laid out and before any setText call, so the
     * label size set here is applied again by onSizeChanged and setText.
     */
    private void initPaints() {
        // 0x72 is 114 of 255, so wedges are partly transparent.
        alpha = 0x72;
        wedgePaint = new Paint();
        wedgePaint.setColor(Color.BLACK);
        wedgePaint.setAlpha(alpha);
        wedgePaint.setStyle(Paint.Style.FILL);
        // The path text is anti-aliased, white and centred on its anchor.
        pathTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pathTextPaint.setColor(Color.WHITE);
        pathTextPaint.setStrokeWidth(3);
        pathTextPaint.setTextAlign(Paint.Align.CENTER);
        wedgePaths = new ArrayList<>();
        bgPaint = new Paint();
        labelPaint = new Paint();
        labelPaint.setColor(Color.WHITE);
        applyLabelTextSize();

        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        borderPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Uses the same length tiers as RadioButtonView: 4 or more characters use 14, 3 use 17, 2 use
     * 19, and others use 25. It sets only borderPaint; labelPaint keeps its default text size.
     */
    private void applyLabelTextSize() {
        if (label != null && label.length() >= 4) {
            borderPaint.setTextSize(scaleOf(getWidth(), 14));
        } else if (label != null && label.length() >= 3) {
            borderPaint.setTextSize(scaleOf(getWidth(), 17));
        } else if (label != null && label.length() >= 2) {
            borderPaint.setTextSize(scaleOf(getWidth(), 19));
        } else {
            borderPaint.setTextSize(scaleOf(getWidth(), 25));
        }
    }

    /**
     * Each call cancels any earlier Timer and makes a new one. When hideDelayMs (3000 ms) passes
     * without stopTimer, listeners get onSecondaryPress on the timer's own thread, not on the UI thread.
     */
    private void startHideTimer() {
        // onPress is sent on every call, before the previous timer is replaced.
        for (KeyActionListener listener : listeners) {
            listener.onPress();
        }
        // A cancelled Timer cannot be scheduled again, so a new one is created each time.
        if (hideTimer != null)
            hideTimer.cancel();
        hideTimer = new Timer();
        hideTask = new RoundMenuHideTask();
        hideTimer.schedule(hideTask, hideDelayMs);
    }

    /**
     * Called on the timer thread; listeners must not touch views directly.
     */
    private void notifyDismiss() {
        for (KeyActionListener listener
                : listeners) {
            listener.onSecondaryPress();
        }
    }

    /**
     * Listeners get onRelease whether or not a timer was ever started.
     */
    private void stopTimer() {
        for (KeyActionListener listener
                : listeners) {
            listener.onRelease();
        }
        // The Timer and the task are both cancelled, so a pending dismissal never fires after
        // release.
        if (hideTimer != null)
            hideTimer.cancel();

        if (hideTask != null)
            hideTask.cancel();

    }

    @Override
    public void moveByMargin(int dx, int dy) {
        // Places the view by its left and top margins and tells TouchDispatcher the new position,
        // e.g. left 100 with dx 10 gives 110.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.setMargins(getLeft() + dx, getTop() + dy, 0, 0);
        setLayoutParams(params);
        TouchDispatcher.updatePosition(this, this.getLeft() + dx, this.getTop() + dy);
    }


    @Override
    protected void drawButton(Canvas canvas, int alpha) {
        canvas.drawColor(0);
        // Moving the origin to the center lets the wedges, the arc rectangles and the center icon
        // all use coordinates around (0, 0).
        canvas.translate(getWidth() / 2, getHeight() / 2);
        if (active) {
            // An active menu with no items returns here, so nothing is drawn, not even the center
            // icon.
            if (items.size() == 0) {
                return;
            }
            drawWedges(canvas);
            drawLabels(canvas);
        }
        drawCenter(canvas, alpha);//label
    }


    /**
     * Duplicates are not checked; a listener added twice is notified twice.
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

    @Override
    public boolean handleTouch(MotionEvent evt) {
        float absX = this.getX() + (evt.getX());
        float absY = this.getY() + (evt.getY());



        switch (evt.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                downX = getX();
                downY = getY();
                float rawX = evt.getRawX();
                float rawY = evt.getRawY();
                if (this.isForwarding()) {
                    TouchDispatcher.onTouch(this, evt);
                }
                setPressed(true);
                // onPress and the timer come before the distance test, so they happen even for a
                // down outside the inner circle.
                if (!VirtualEntityManager.getInstance().isInEditHandleMode()) {
                    startHideTimer();

                    // The distance is measured from the view center. In a 200 px view, radius is
                    // 90 and centerRadius is 30, so a down at (120, 100) is 20 away and activates
                    // the menu.
                    double dist = Math.sqrt(Math.pow(evt.getX() - centerX, 2) + Math.pow(evt.getY() - centerY, 2));
                    if (dist <= centerRadius) {
                        active = true;
                    } else {
                        // Returning false reports the down as not handled, and pressedState stays
                        // unchanged.
                        return false;
                    }

                }
                pressedState = true;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.isForwarding()) {
                    TouchDispatcher.onTouch(this, evt);
                } else {
                    double dist = Math.sqrt(Math.pow(evt.getX() - centerX, 2) + Math.pow(evt.getY() - centerY, 2));
                    // A move back inside the inner circle keeps the earlier selection instead of
                    // clearing it.
                    if (dist <= centerRadius) {
                        break;
                    }
                    selectedIndex = sectorAt(evt.getX(), evt.getY());
                    pressedState = true;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isForwarding()) {
                    if (editListener != null) {
                        // check x and y
                        if (Math.abs(getX() - downX) < 5 && Math.abs(getY() - downY) < 5) {
                            editListener.onClick();
                        }
                    }
                }
                this.setPressed(false);
                pressedState = false;

                // onRelease goes out and the dismissal timer is cancelled.
                if (!VirtualEntityManager.getInstance().isInEditHandleMode()) {
                    stopTimer();
                }

                if (this.isForwarding()) {
                    TouchDispatcher.onTouch(this, evt);
                }
                // A non-forwarding release closes the menu. onUp fires only if a wedge was chosen,
                // so setOnRoundMenuUplistener must be called first; a release that never left the
                // inner circle sends nothing.
                if (!this.isForwarding()) {
                    active = false;
                    bgPaint.setColor(Color.BLACK);
                    bgPaint.setAlpha(alpha);
                    invalidate();
                    if (selectedIndex != -1) {
                        upListener.onUp(selectedIndex);
                    }
                }
                selectedIndex = -1;
                break;
        }
        return true;
    }


    /**
     * Converts the point's angle from the center into whole degrees from 0 to 359, clockwise from
     * the right as drawArc uses, and divides by sliceAngle. For 4 items (90° each), a point
     * straight below gives 90 and index 1, and a point straight above gives 270 and index 3. With
     * 7 items, 359 / 51 gives 7, which the clamp turns into 6, the wider last wedge. With no
     * items, the result is always -1.
     */
    public int sectorAt(float x, float y) {
        final double dx = x - centerX;
        final double dy = y - centerY;
        final double theta = Math.atan2(dy, dx); // angle in radians
        // The int cast truncates to whole degrees.
        final int angle = (int) ((180 * Math.abs(theta)) / Math.PI); // degrees
        int sector = (theta < 0 ? 360 - angle : angle);
        return Math.min((int) (sector / sliceAngle), items.size() - 1);
    }


    @Override
    public void moveByLayout(int dx, int dy) {
        // Shifts only the current bounds, not the layout params or the TouchDispatcher position.
        layout(getLeft() + dx, getTop() + dy, getRight() + dx, getBottom() + dy);
    }

    public String getText() {
        return this.label;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Integer division runs before the factor, so 200 and 201 wide both give 100 × 0.9 = 90.
        // centerRadius is then 30, the arc radius about 64.3 and the path text size 18.
        radius = (float) (Math.min(width, height) / 2 * 0.9f);
        centerRadius = radius / 3;
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        this.outerRect = new RectF(-radius, -radius, radius, radius);
        this.arcRect = new RectF(-radius / 7f * 5, -radius / 7f * 5, radius / 7f * 5, radius / 7f * 5);
        float pcs = radius / 5;
        pathTextPaint.setTextSize(pcs);
        applyLabelTextSize();
    }

    public void setEditListener(EditClickListener listener) {
        this.editListener = listener;
    }

    public void setList(List<CombineKeyEntity> args) {
        // A null list keeps the current items. A non-null list is stored as given, not copied.
        if (args != null) {
            items = args;
        }
        // An empty list leaves sliceAngle at its earlier value.
        if (items.size() != 0) {
            sliceAngle = 360 / items.size();
        }
    }

    public void setOnRoundMenuUplistener(MenuUpListener listener) {
        this.upListener = listener;
    }


    @Override
    public void setText(String text) {
        // A longer label shrinks the text through applyLabelTextSize before the redraw.
        this.label = text;
        applyLabelTextSize();
        invalidate();
    }


}
