/*
 * A render surface that keeps the stream's aspect ratio on screen and routes key input. The ratio
 * comes from DataCenter stream data (width over height in landscape, height over width in
 * portrait) or from the full-screen arguments of resize. onMeasure shrinks one side to match the
 * ratio and reports the result to the touch handler. updateFixedSize and resize also set the
 * surface buffer size, either to a letterboxed fit of the current view or to the device's real
 * display size. Key events go to the input callbacks before the IME sees them.
 */
package com.draletro.adapter.xrtc.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

import app.datacenter.DataCenter;
import app.debug.log.AppLogger;
import app.stream.api.RenderHost;
import app.touch.TouchHandler;
import com.draletro.adapter.xrtc.base.l.Logger;
import com.draletro.play.api.Orientation;
import com.draletro.play.ui.InputCallbacks;

import io.dormetia.SurfaceViewRenderer;

public class VRTCRenderView extends SurfaceViewRenderer implements RenderHost {

    /**
     * Width-to-height ratio read by onMeasure and updateFixedSize; 0 means no constraint and falls
     * back to default measuring.
     */
    private double aspectRatio;

    /**
     * Receives the measured width and height on each constrained measure; may be null.
     */
    private TouchHandler touchEventDispatcher;
    /**
     * 输入回调
     */
    private InputCallbacks inputCallbacks;

    public VRTCRenderView(Context context) {
        super(context);
    }

    public VRTCRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isLandscape() {
        return DataCenter.getInstance().getStreamData().orientation == Orientation.LANDSCAPE;
    }


    /**
     * Returns the view width, shrunk to height times ratio when the view is wider than that, or -1
     * for a null view, e.g. 2400x1080 at 16/9 gives 1920.
     */
    private int calcFixedWidth(View view, double aspectRatio) {
        if (view == null) {
            return -1;
        }
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        int fixedWidth = viewWidth;
        if (viewWidth > viewHeight * aspectRatio) {
            fixedWidth = (int) (viewHeight * aspectRatio);
        }
        return fixedWidth;
    }

    /**
     * Keeps the height when the view is too wide and otherwise uses width divided by ratio, e.g.
     * 1080x2400 at 16/9 gives 607.
     */
    private int calcFixedHeight(View view, double aspectRatio) {
        if (view == null) {
            return -1;
        }
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        int fixedHeight = viewHeight;
        if (viewWidth > viewHeight * aspectRatio) {
            fixedHeight = viewHeight;
        } else {
            fixedHeight = (int) (viewWidth / aspectRatio);
        }
        return fixedHeight;
    }

    /**
     * E.g. a 1920x1080 stream gives about 1.777 in landscape and 0.5625 in portrait.
     */
    private double getDefaultRatio() {
        double streamAspectRatio;
        if (isLandscape()) {
            streamAspectRatio = (double) DataCenter.getInstance().getStreamData().width
                    / (double) DataCenter.getInstance().getStreamData().height;
        } else {
            streamAspectRatio = (double) DataCenter.getInstance().getStreamData().height
                    / (double) DataCenter.getInstance().getStreamData().width;
        }
        return streamAspectRatio;
    }

    public void updateFixedSize() {
        // The ratio must be set first because the fixed-size calculations below read the
        // aspectRatio field.
        setDesiredAspectRatio(getDefaultRatio());
        if (getHolder() != null) {
            if (isLandscape()) {
                getHolder().setFixedSize(calcFixedWidth(VRTCRenderView.this, aspectRatio),
                        calcFixedHeight(VRTCRenderView.this, aspectRatio));
            } else {
                // In portrait the computed height is passed as the width and the computed width as
                // the height.
                getHolder().setFixedSize(calcFixedHeight(VRTCRenderView.this, aspectRatio),
                        calcFixedWidth(VRTCRenderView.this, aspectRatio));
            }
        }
    }

    @Override
    public void resize(boolean fullScreen, int width, int height) {
        if (fullScreen) {
            // On API levels below 17 getRealMetrics is skipped, so the metrics keep their
            // defaults.
            DisplayMetrics metrics = getRealMetrics(getContext());
            double ratio;
            // The ratio depends on stream orientation, not on argument order: landscape takes the
            // larger side over the smaller and portrait the smaller over the larger, e.g.
            // 1080x1920 in landscape gives about 1.777.
            if (isLandscape()) {
                if (width > height) {
                    ratio = (double) width / (double) height;
                } else {
                    ratio = (double) height / (double) width;
                }
            } else {
                if (width > height) {
                    ratio = (double) height / (double) width;
                } else {
                    ratio = (double) width / (double) height;
                }
            }
            setDesiredAspectRatio(ratio);
            AppLogger.writeLog(3, "RTCRenderView", "Full setFixedSize, W: " + metrics.widthPixels + ", H:" + metrics.heightPixels);
            if (getHolder() != null) {
                getHolder().setFixedSize(metrics.widthPixels, metrics.heightPixels);
            }
        } else {
            updateFixedSize();
        }
    }

    private DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= 17) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        }
        return metrics;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.debug("RTCRenderView", "dispatchKeyEvent: KeyEvent: " + event.toString());
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void dispose() {
        setFocusableInTouchMode(true);
        setZOrderMediaOverlay(true);
        setFocusable(true);
        requestFocus();

        // setDefaultFocusHighlightEnabled exists only from API 26, hence the version check.
        if (Build.VERSION.SDK_INT >= 26) {
            setFocusable(true);
            setDefaultFocusHighlightEnabled(false);
        }
    }

    @Override
    public View getDecorView() {
        return this;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The key is consumed before the IME only when the callback handles a down or up action;
        // every other case falls through to the default.
        if (inputCallbacks != null) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (inputCallbacks.handleKeyDown(event)) {
                    return true;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                if (inputCallbacks.handleKeyUp(event)) {
                    return true;
                }
            }
        }

        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // The size limits are taken from the specs whatever their mode, then whichever side
        // exceeds the ratio is shrunk, e.g. 2400x1080 at 16/9 becomes 1920x1080.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (w > h * aspectRatio) {
            w = (int) (h * aspectRatio);
        } else {
            h = (int) (w / aspectRatio);
        }
        // Report the measured render size to the touch dispatcher
        if (w != 0 && h != 0 && touchEventDispatcher != null) {
            touchEventDispatcher.onTouch(w, h);
        }
        super.setMeasuredDimension(w, h);
    }

    /**
     * 设置取流渲染的宽高比
     */
    public void setDesiredAspectRatio(double aspectRatio) {
        // This does not request a new layout; the value takes effect at the next measure or
        // fixed-size update.
        this.aspectRatio = aspectRatio;
    }

    @Override
    public void setInputCallbacks(InputCallbacks callbacks) {
        this.inputCallbacks = callbacks;
    }

    /**
     * 设置触点事件处理类
     */
    @Override
    public void setTouchEventDispatcher(TouchHandler touchEventHandler) {
        this.touchEventDispatcher = touchEventHandler;
    }
}
