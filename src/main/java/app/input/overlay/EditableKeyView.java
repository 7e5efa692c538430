package app.input.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.controller.input.virtualController.entity.VirtualEntityManager;

/**
 * Base of the keys on the virtual pad. A touch goes to handleTouch, drawing to drawButton with the
 * pad's alpha. In the layout editor a key passes its touches to its DragTouchListener, which
 * moves it.
 */
public abstract class EditableKeyView extends View {

    public interface EditClickListener {
        void onClick();
    }

    protected final GamePadView gamePad;
    protected Context context;
    protected final int viewType;
    protected int pressedColor = 0xFF3F7FFF;
    protected String defaultBaseIcon = "lp_key_normal";
    protected String defaultPressedIcon = "lp_key_pressed";
    protected String hintText = "";
    DragTouchListener dragListener;

    public EditableKeyView(GamePadView gamePad, Context context, int viewType) {
        super(context);
        this.gamePad = gamePad;
        this.context = context;
        this.viewType = viewType;
    }

    protected int getDefaultColor() {
        return 0xFFB0B0B0;
    }

    protected int getDefaultStrokeWidth() {
        // The stroke is 0.4% of the screen height, with the fraction cut off: a screen 2400 px
        // tall gives 9 px.
        return (int) (getResources().getDisplayMetrics().heightPixels * 0.004f);
    }

    protected boolean isUrl(String name) {
        // A name that contains an http or https scheme anywhere, not only at its start, counts as
        // a URL.
        return name != null && (name.contains("http://") || name.contains("https://"));
    }

    /**
     * The shorter side, so round keys stay round in a non-square view.
     */
    protected float getCorrectWidth() {
        return Math.min(getWidth(), getHeight());
    }

    /**
     * percent of value: scaleOf(200, 14) is 28.
     */
    protected final float scaleOf(float value, float percent) {
        return value / 100 * percent;
    }

    /**
     * True while the layout is being edited: touches then move the key instead of pressing it.
     */
    protected boolean isForwarding() {
        return VirtualEntityManager.getInstance().isInEditHandleMode() && dragListener != null;
    }

    public boolean handleTouch(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base handleTouch returns false, so the key doesn't take the gesture and Android then
        // sends it no more events from that touch.
        return handleTouch(event);
    }

    protected abstract void drawButton(Canvas canvas, int alpha);

    @Override
    protected void onDraw(Canvas canvas) {
        // The pad's alpha is a percent, scaled to 0-255 in integer math: 70 gives 178.
        drawButton(canvas, gamePad.alpha * 255 / 100);
    }

    public void setDesc(String desc) {
        // A null description becomes empty, so hintText is never null.
        hintText = desc == null ? "" : desc;
        invalidate();
    }

    /**
     * The key's label; keys drawn without one (sticks) ignore it.
     */
    public void setText(String text) {
    }

    public void setOnDragTouchListener(DragTouchListener listener) {
        dragListener = listener;
    }
}
