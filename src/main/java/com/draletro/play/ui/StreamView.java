package com.draletro.play.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;

import app.stream.api.RenderHost;
import app.touch.TouchHandler;

/**
 * The protocol-2 stream surface: the video decoder draws on it, and it hands its keys and its measured size on
 * like the RTC render view.
 */
public class StreamView extends SurfaceView implements RenderHost {
    private InputCallbacks inputCallbacks;
    private TouchHandler touchEventDispatcher;

    public StreamView(Context context) {
        super(context);
    }

    /**
     * Full screen sizes the buffer to the given size; otherwise it follows the layout.
     */
    @Override
    public void resize(boolean fullScreen, int width, int height) {
        if (fullScreen) {
            // The surface buffer keeps this size whatever the view's bounds become, until
            // setSizeFromLayout is called.
            getHolder().setFixedSize(width, height);
        } else {
            getHolder().setSizeFromLayout();
        }
    }

    /**
     * Takes focus so that keys reach onKeyPreIme.
     */
    @Override
    public void dispose() {
        // Without focus, onKeyPreIme gets no key events, so the input callbacks would never be
        // called.
        setFocusableInTouchMode(true);
        setFocusable(true);
        requestFocus();
    }

    @Override
    public View getDecorView() {
        return this;
    }

    @Override
    public void setInputCallbacks(InputCallbacks callbacks) {
        this.inputCallbacks = callbacks;
    }

    @Override
    public void setTouchEventDispatcher(TouchHandler dispatcher) {
        this.touchEventDispatcher = dispatcher;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (inputCallbacks != null) {
            // Each callback is asked only for its matching action. A false answer, or any other
            // action, falls through to the default handling.
            if (event.getAction() == KeyEvent.ACTION_DOWN && inputCallbacks.handleKeyDown(event)) {
                return true;
            } else if (event.getAction() == KeyEvent.ACTION_UP && inputCallbacks.handleKeyUp(event)) {
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A zero size can be measured before layout. Passing it on would give the touch handler an
        // empty area, so it is skipped.
        if (touchEventDispatcher != null && getMeasuredWidth() != 0 && getMeasuredHeight() != 0) {
            touchEventDispatcher.onTouch(getMeasuredWidth(), getMeasuredHeight());
        }
    }
}
