/*
 * Draws one keyboard key and tracks its touch state. bindKey loads a normal background, a
 * highlighted background and an icon from the key data. onDraw picks one of the two backgrounds
 * from the flag set by setBgHigh, then draws either a centred icon or a centred label. With no
 * background it draws a white outlined box around the label instead. onTouchEvent keeps a pressed
 * flag and triggers redraws, while the base View logic still raises the click that
 * KeyClickListener receives.
 */
package com.controller.newkeyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.controller.input.virtualController.entity.KeyDataBean;

import app.input.overlay.VirtualControllerConfig;
import app.util.ScreenUtils;

import app.gamepad.helper.GamePadHelper;

public class KeyView extends View {
    public Drawable backgroundDrawable;
    public Drawable highlightDrawable;
    public Drawable iconDrawable;
    private boolean pressed = false;
    public String label;
    private final Paint paint = new Paint();
    private boolean highlighted = false;

    public KeyView(Context context) {
        this(context, null);
    }

    public KeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding(0, 0, 0, 0);
    }

    public void setTextSize(int unit, int size) {
    }

    /**
     * A null key leaves the view unchanged. Each drawable is loaded only when its name is
     * non-empty, so an empty name keeps whatever drawable was there before. All three loads share
     * one try, so a failure in one skips the loads after it.
     */
    public void bindKey(KeyDataBean key, boolean isMultiTouch) {
        if (key == null) {
            return;
        }
        label = key.name;
        try {
            if (!TextUtils.isEmpty(key.bgN)) {
                backgroundDrawable = VirtualControllerConfig.loadDrawable(getContext(), key.bgN);
            }
            if (!TextUtils.isEmpty(key.bgH)) {
                highlightDrawable = VirtualControllerConfig.loadDrawable(getContext(), key.bgH);
            }
            if (!TextUtils.isEmpty(key.src)) {
                iconDrawable = VirtualControllerConfig.loadDrawable(getContext(), key.src);
            }
        } catch (Exception ignore) {
            // ignore icon load issues
        }
    }

    /**
     * The stroke is 0.4% of the screen height, truncated: 1080 px gives 4 px (4.32).
     */
    protected int getDefaultStrokeWidth() {
        return (int) (getResources().getDisplayMetrics().heightPixels * 0.004f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        // The text size is 15 times the screen density, so a density of 3 gives 45 px.
        paint.setTextSize(ScreenUtils.getDensity(GamePadHelper.getInstance().getContext()) * 15);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        Drawable drawable;
        // If the view is highlighted but has no highlight drawable, drawable is null and the
        // outline branch below is used.
        if (highlighted) {
            drawable = highlightDrawable;
        } else {
            drawable = backgroundDrawable;
        }
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        if (drawable != null) {
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);
            // With a background and no label, only the icon is drawn, at its intrinsic size. For a
            // 100x60 view and a 40x40 icon the bounds are (30, 10, 70, 50). The early return skips
            // the text.
            if (TextUtils.isEmpty(label) || label.length() <= 0) {
                if (iconDrawable != null) {
                    int iconW = iconDrawable.getIntrinsicWidth();
                    int iconH = iconDrawable.getIntrinsicHeight();
                    Drawable drawIcon = iconDrawable;
                    int leftXIc = getWidth() / 2 - iconW / 2;
                    int topYIc = getHeight() / 2 - iconH / 2;
                    int rightBottomXIc = getWidth() / 2 + iconW / 2;
                    int rightBottomYIc = getHeight() / 2 + iconH / 2;
                    drawIcon.setBounds(leftXIc, topYIc, rightBottomXIc, rightBottomYIc);
                    iconDrawable.draw(canvas);
                }
                return;
            }
        } else {
            // With no background and no label, nothing is drawn.
            if (TextUtils.isEmpty(label)) {
                return;
            }
            // Inset by the stroke width so the white outline stays inside the view.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(getDefaultStrokeWidth());
            canvas.drawRect(paint.getStrokeWidth(), paint.getStrokeWidth(), getWidth() - paint.getStrokeWidth(),
                    getHeight() - paint.getStrokeWidth(), paint);
            // The stroke width set above is still active, so FILL_AND_STROKE thickens the label
            // glyphs.
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        // The baseline is moved so the text box centres vertically. With a height of 60, top -40
        // and bottom 10, y = 30 - (-30 / 2) = 45.
        canvas.drawText(label, getWidth() / 2, getHeight() / 2 - (fontMetrics.bottom + fontMetrics.top) / 2, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        // getActionMasked strips the pointer index bits, so the comparisons below also work for
        // multi-touch events.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            pressed = true;
        } else if (action == MotionEvent.ACTION_MOVE) {
            float x = event.getX(event.getActionIndex());
            float y = event.getY(event.getActionIndex());
            // Leaving the view's bounds during a move clears pressed once and redraws.
            if (pressed && (x < 0.0F || x > getWidth() || y < 0.0F || y > getHeight())) {
                pressed = false;
                invalidate();
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pressed = false;
            invalidate();
        }
        if (pressed) {
            invalidate();
        }
        // The base View still receives the event, so a click is raised on release as usual.
        return super.onTouchEvent(event);
    }

    /**
     * The change takes effect on the next draw, which invalidate schedules.
     */
    public void setBgHigh(boolean isHighlight) {
        highlighted = isHighlight;
        invalidate();
    }
}
