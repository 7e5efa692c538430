/*
 * A touch key that draws a state background and either a centred icon or a text label, and
 * announces presses to its listeners. On a touch down outside edit-handle mode, each listener gets
 * onPress at once and onRelease about hideDelay milliseconds later, from a java.util.Timer thread.
 * When forwarding is on, down, move, up and cancel events also go to TouchDispatcher. setIcons,
 * setBgSelected and setText store their value and call invalidate, so the next drawButton picks up
 * the change.
 */
package app.input.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.controller.input.virtualController.entity.VirtualEntityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ToggleKeyView extends EditableKeyView{
    private int cmd;
    private List<ToggleActionListener> listeners = new ArrayList<>();
    private String text = "";
    private String primaryDrawableName = null;
    private String secondaryDrawableName = null;
    private String iconDrawableName = null;
    private long hideDelay = 3000;
    /**
     * A new Timer is created on each down, and each Timer runs on its own background thread.
     */
    private Timer hideTimer = null;
    private final Paint paint = new Paint();
    private boolean bgSelected = false;

    public ToggleKeyView(GamePadView v, int code, int id, Context c, final int groupId) {
        super(v,c, code);
        // drawButton resolves drawable names through this context.
        context = c;
    }

    /**
     * For each down, onPress reaches every listener before the delayed onRelease is scheduled.
     */
    private void startHideTimer() {
        for(ToggleActionListener l: listeners) { l.onPress(); }
        hideTimer = new Timer();
        TimerTask task = new HideTimerTask();
        hideTimer.schedule(task, hideDelay);
    }

    private void notifyHidden() { for(ToggleActionListener l: listeners) { l.onRelease(); } }

    @Override
    protected void drawButton(Canvas canvas, int alpha) {
        canvas.drawColor(0);
        // Size steps down with label length: 4 or more characters use 14, 3 use 17, 2 use 19, and
        // 0 or 1 characters or a null label use 25, each passed to scaleOf with the width; "ABC"
        // gets 17.
        paint.setTextSize(scaleOf( getWidth(),(text!=null && text.length() >= 4)?14:(text!=null && text.length() >= 3)?17:(text!=null && text.length() >= 2)?19:25));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(getDefaultStrokeWidth());
        paint.setColor(getDefaultColor());
        paint.setStyle(Paint.Style.FILL);

        Drawable drawableOn = null;
        Drawable drawableOff = null;
        Drawable drawableButton = null;

        if (primaryDrawableName != null && primaryDrawableName.length()>0 && !isUrl(primaryDrawableName)) {
            try {
                // getIdentifier returns 0 for an unknown name and getDrawable(0) throws, so a
                // missing resource lands in the catch with drawableOn still null.
                int id = context.getResources().getIdentifier(primaryDrawableName, "drawable", context.getPackageName());
                drawableOn = context.getResources().getDrawable(id);
            } catch (Exception e) {
                // Drawable may not exist, this is okay
            }
            // A name that is set but cannot be resolved falls back to defaultBaseIcon; a null,
            // empty or URL name skips this block and leaves drawableOn null.
            if(drawableOn == null){
                int id = context.getResources().getIdentifier(defaultBaseIcon, "drawable", context.getPackageName());
                drawableOn = context.getResources().getDrawable(id);
            }
        }
        if (secondaryDrawableName != null && secondaryDrawableName.length()>0 && !isUrl(secondaryDrawableName)) {
            try {
                int id = context.getResources().getIdentifier(secondaryDrawableName, "drawable", context.getPackageName());
                drawableOff = context.getResources().getDrawable(id);
            } catch (Exception e) {
                // Drawable may not exist, this is okay
            }
            // Same fallback for the selected state, using defaultPressedIcon.
            if(drawableOff == null){
                int id = context.getResources().getIdentifier(defaultPressedIcon, "drawable", context.getPackageName());
                drawableOff = context.getResources().getDrawable(id);
            }
        }
        // An icon name that does not resolve leaves the key without its icon.
        if (iconDrawableName != null && iconDrawableName.length()>0 && !isUrl(iconDrawableName)) {
            try {
                int id = context.getResources().getIdentifier(iconDrawableName, "drawable", context.getPackageName());
                drawableButton = context.getResources().getDrawable(id);
            } catch (Exception e) {
                // Drawable may not exist, this is okay
            }
        }
        
        // Use the secondary drawable while the background is selected
        Drawable stateDrawable = bgSelected ? drawableOff : drawableOn;
        
        // If bgSelected is true but no secondary name is set, stateDrawable is null and the
        // outline below is drawn even when a primary drawable exists.
        if (stateDrawable != null) {
            stateDrawable.setAlpha(alpha);
            stateDrawable.setBounds(0, 0, getWidth(), getHeight());
            stateDrawable.draw(canvas);
            // With no label, the icon is drawn if one resolved, and the method returns before
            // drawText.
            if(text == null || text.length() <= 0 ) {
                if(drawableButton != null){
                    int markerWidth = drawableButton.getIntrinsicWidth() / 2;
                    // Both half-extents come from the intrinsic width, so the icon is square; an
                    // intrinsic width of 48 on a 200x200 key gives bounds 76 to 124 on each axis.
                    int markerHeight = drawableButton.getIntrinsicWidth() / 2;
                    drawableButton.setBounds(getWidth() / 2 - markerWidth, getHeight() / 2 - markerHeight, getWidth() / 2 + markerWidth, getHeight() / 2 + markerHeight);
                    drawableButton.draw(canvas);
                }
                return;
            }
        }else{
            // Without a state drawable, a rectangle inset by the stroke width on every side
            // is outlined instead, and the text then uses half the stroke width.
            paint.setStyle(Paint.Style.STROKE);
            // A stroke width of 4 on a 100x60 view outlines 4,4 to 96,56.
            canvas.drawRect(paint.getStrokeWidth(), paint.getStrokeWidth(), getWidth() - paint.getStrokeWidth(), getHeight() - paint.getStrokeWidth(), paint);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(getDefaultStrokeWidth()/2);
        }
        // This comes after setColor, which would otherwise reset the alpha to the color's own.
        paint.setAlpha(alpha);
        // With centre alignment, x is the label's horizontal centre and y is its baseline.
        canvas.drawText(text, scaleOf( getWidth(),50), scaleOf(getHeight(),63), paint);
    }

    private class HideTimerTask extends TimerTask {
        /**
         * This runs on the Timer's thread rather than the UI thread, so listeners that update
         * views need to post back to the UI thread.
         */
        @Override public void run() { notifyHidden(); }
    }

    public interface ToggleActionListener { void onPress(); void onRelease(); }

    public void addListener(ToggleActionListener listener) {
        listeners.add(listener);
    }

    /**
     * Set custom drawable names for the toggle states
     * @param primaryDrawable Drawable resource name used while the background is not selected
     * @param secondaryDrawable Drawable resource name used while the background is selected
     * @param iconDrawable Icon drawable resource name
     */
    public void setIcons(String primaryDrawable, String secondaryDrawable,String iconDrawable) {
        this.primaryDrawableName = primaryDrawable;
        this.secondaryDrawableName = secondaryDrawable;
        this.iconDrawableName = iconDrawable;
        invalidate();
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float viewX = getX();
        float touchX = event.getX();
        float viewY = getY();
        float touchY = event.getY();
        final int action = event.getActionMasked();
        switch (action) {
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_DOWN:{
            // Both the first finger and any later finger are forwarded and start the press timer.
            if(isForwarding()){
                TouchDispatcher.onTouch(this, event);
            }
            // In edit-handle mode no listener fires, so repositioning the key never sends onPress.
            if(!VirtualEntityManager.getInstance().isInEditHandleMode()) {
                startHideTimer();
            }
            return true;
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_CANCEL: if(isForwarding()){
            TouchDispatcher.onTouch(this, event);
        }return true;
        case MotionEvent.ACTION_MOVE: if(isForwarding()){
            TouchDispatcher.onTouch(this, event);
        }return true;
        }
        return true;
    }


    public int getCmd() {
        return cmd;
    }

    public void setBgSelected(boolean bgSelected) {
        this.bgSelected = bgSelected;
        invalidate();
    }

    public void setCmd(int cmd) {
        // Only stored; nothing is redrawn, because drawButton does not read cmd.
        this.cmd = cmd;
    }
    @Override
    public void setText(String t) {
        this.text = t;
        invalidate();
    }
}
