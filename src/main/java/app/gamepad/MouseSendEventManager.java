/*
 * Keeps one process-wide object that scales touch, pointer and relative mouse input from screen
 * pixels to 16-bit values and passes them to a ControlSender. Each coordinate-sending method first
 * calls updateScreenSize. That method takes the design size in full-screen mode and otherwise the
 * largest 16:9 area that fits the real display. setContext, and setDesignSize for full-screen,
 * must be called before sending, or the sizes are 0. Press, release, touch down and touch up also
 * send a mode byte derived from setMode.
 */
package app.gamepad;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.controller.input.virtualController.entity.VirtualEntityManager;
import com.draletro.play.api.PlayScale;

import app.stream.api2.StreamFacade;
import app.control.ControlSender;
import app.util.ScreenUtils;

/**
 * Converts screen coordinates and mouse deltas into a 0 to 65535 range and forwards them to an
 * ControlSender through one shared instance.
 */
public class MouseSendEventManager {
    /**
     * Created lazily by getInstance, and the second null check inside the class lock stops two
     * racing callers from each building an instance.
     */
    public static MouseSendEventManager instance;
    /**
     * The target size in pixels, recomputed before each coordinate send. It is 0 when no context
     * is set outside full-screen, or in full-screen before setDesignSize.
     */
    private int screenWidth;
    private int screenHeight;
    private int designWidth;
    private int designHeight;
    private Context context;
    /**
     * Multiplier for relative moves. Each sendRelativeMove replaces it with the game's sensitivity
     * setting when that setting is nonzero, and the value is kept afterwards.
     */
    private float mouseSensitivity = 0.1f;
    private float sensitivityScale = 1.0f;
    private int mode = 0;
    private ControlSender eventSender;
    private boolean fullScreen;

    // 私有构造方法，防止外部创建实例
    private MouseSendEventManager() {
        eventSender = new ControlSender();
    }

    // 获取单例实例
    public static MouseSendEventManager getInstance() {
        if (instance == null) {
            synchronized (MouseSendEventManager.class) {
                if (instance == null) {
                    instance = new MouseSendEventManager();
                }
            }
        }
        return instance;
    }

    /**
     * Maps mode 1 to byte 3 and mode 0 to byte 1; any other mode gives 2.
     */
    private byte getModeCode() {
        if (mode == 1) {
            return 3;
        } else if (mode == 0) {
            return 1;
        }
        return 2;
    }
    /**
     * Worked example outside full-screen, with the 720p ratio of 1.778. A 2400x1080 display gives
     * 1920x1080, because the width is capped at 1.778 x 1080. A 1080x2400 display keeps width 1080
     * and gets height 1080 / 1.778 = 607.
     */
    public void updateScreenSize() {
        if(fullScreen){
            screenHeight = designHeight;
            screenWidth = designWidth;
        }else {
            screenHeight = this.getAdjustedHeight(ScreenUtils.getResolutionRatio(PlayScale.P720));
            screenWidth = this.getAdjustedWidth(ScreenUtils.getResolutionRatio(PlayScale.P720));
        }

    }
    public void setContext(Context context) {
        this.context = context;
    }
    public void setMode(int mode){
        this.mode = mode;
    }
    /**
     * The context must be an Activity, or the cast throws ClassCastException. Below API 17 the
     * real metrics are not read, and the new DisplayMetrics keeps its default values.
     */
    public DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= 17) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        }
        return displayMetrics;
    }
    public int getAdjustedWidth(double resolutionRatio) {
        if (this.context == null) {
            return 0;
        } else {
            DisplayMetrics metrics = this.getDisplayMetrics(this.context);
            int width = metrics.widthPixels;
            int initHeight = metrics.heightPixels;
            double calculatedWidth = resolutionRatio * (double)initHeight;
            return (double)width > calculatedWidth ? (int)calculatedWidth : width;
        }
    }

    /**
     * Counterpart of getAdjustedWidth. It keeps the full height when the display is wider than the
     * ratio, and otherwise shrinks the height to width / ratio, so the two results together
     * describe the fitted area.
     */
    public int getAdjustedHeight(double resolutionRatio) {
        if (this.context == null) {
            return 0;
        } else {
            DisplayMetrics metrics = this.getDisplayMetrics(this.context);
            int width = metrics.widthPixels;
            int initHeight = metrics.heightPixels;
            return (double)width > resolutionRatio * (double)initHeight ? initHeight : (int)((double)width / resolutionRatio);
        }
    }
    // 计算按钮标志
    public static byte toButtonFlag(int buttonType) {
        // Masks the button type to a byte and sets bit 7. For example, type 1 gives 0x81, which is
        // -127 as a signed byte.
        return (byte) (0x80 | (byte) buttonType);
    }

    // 限制数值在指定范围内
    public static float clamp(float value, float min, float max) {
        if (value <= min) value = min;
        if (value >= max) return max;
        return value;
    }

    // 缩放X坐标
    private short scaleX(float x) {
        // Uses float arithmetic, so x equal to screenWidth gives 65535. The short stores that as
        // -1, but its 16 bits still hold 65535.
        return (short) (x * 65535 / screenWidth);
    }

    // 缩放Y坐标
    private short scaleY(float y) {
        return (short) (y * 65535 / screenHeight);
    }

    // 发送绝对事件
    public void sendAbsoluteEvent(int buttonType, float x, float y) {
        if (eventSender == null) return;
        updateScreenSize();
        // Byte 8 marks this unclamped variant; sendClampedEvent sends 9 and
        // sendAbsoluteEventChecked sends 10 through the same pointer call.
        eventSender.sendPointerEvent(toButtonFlag(buttonType), (byte) 8, scaleX(x), scaleY(y));
    }
    public void sendPress(){
        if (eventSender == null) return;
        eventSender.sendPress(getModeCode());
    }
  
    public void sendRelease(){
        if (eventSender == null) return;
        eventSender.sendRelease(getModeCode());
    }
    public void sendClampedEvent(int buttonType, float x, float y) {
        if (eventSender == null) return;
        updateScreenSize();
        // Clamping to the fitted area keeps the scaled values within 0 to 65535.
        x = clamp(x, 0, screenWidth);
        y = clamp(y, 0, screenHeight);
        eventSender.sendPointerEvent(toButtonFlag(buttonType), (byte) 9, scaleX(x), scaleY(y));
    }
    public void sendTouchDown(int x, int y){
        // Only x is clamped; y is not bounded.
        updateScreenSize();
        if (x >= screenWidth) x = screenWidth;
        if (x <= 0) x = 0;
        short newPointX = 0;
        short newPointY = 0;
        Log.e("MouseSendEventManager", "sendTouchEvent_Down: "+x+",width:"+screenWidth);
        // A zero size sends 0 instead of dividing by zero.
        if (screenWidth > 0) {
            // This is integer arithmetic, so the division truncates before Math.round sees the
            // value. For example, x 960 on width 1920 gives 62913600 / 1920 = 32767.
            newPointX = (short) Math.round((x * 0xffff / screenWidth));
        } else {
            newPointX = 0;
        }

        if (screenHeight > 0) {
            newPointY = (short) Math.round((y * 0xffff / screenHeight));
        } else {
            newPointY = 0;
        }
        if (eventSender != null) eventSender.sendTouchDown(getModeCode(),newPointX, newPointY); // 触屏
    }

    // 发送触摸事件
    public void sendTouchUp(int x, int y) {
        // Same scaling as sendTouchDown, but without the log line.
        updateScreenSize();
        if (x >=screenWidth) x = screenWidth;
        if (x <=0) x = 0;
        short newPointX = 0;
        short newPointY = 0;
        if (screenWidth > 0) {
            newPointX = (short) Math.round((x * 0xffff / screenWidth));
        } else {
            newPointX = 0;
        }

        if (screenHeight > 0) {
            newPointY = (short) Math.round((y * 0xffff / screenHeight));
        } else {
            newPointY = 0;
        }
        if (eventSender != null) eventSender.sendTouchUp(getModeCode(),newPointX, newPointY); // 触屏
    }
    /**
     * Unlike down and up, no mode code is sent.
     */
    public void sendTouchMove(int x, int y){
        updateScreenSize();
        if (x >=screenWidth) x = screenWidth;
        if (x <=0) x = 0;
        short newPointX = 0;
        short newPointY = 0;
        if (screenWidth > 0) {
            newPointX = (short) Math.round((x * 0xffff / screenWidth));
        } else {
            newPointX = 0;
        }

        if (screenHeight > 0) {
            newPointY = (short) Math.round((y * 0xffff / screenHeight));
        } else {
            newPointY = 0;
        }
        if (eventSender != null) eventSender.sendTouchMove(newPointX, newPointY); // 触屏
    }
    // 发送绝对事件检查边界
    public void sendAbsoluteEventChecked(int buttonType, float x, float y) {
        if (eventSender == null) return;
        updateScreenSize();
        // Out-of-range points are dropped here rather than clamped, unlike in sendClampedEvent.
        if (!(x >= 0 && x <= screenWidth && y >= 0 && y <= screenHeight)) return;
        eventSender.sendPointerEvent(toButtonFlag(buttonType), (byte) 10, scaleX(x), scaleY(y));
    }
    // 发送相对移动事件
    public void sendRelativeMove(int deltaX, int deltaY) {
        // A zero setting counts as unset, so the last nonzero value, or the 0.1 default, stays in
        // use.
        if(VirtualEntityManager.getInstance().game_mouse_sensitivity!=0.0f){
            mouseSensitivity = VirtualEntityManager.getInstance().game_mouse_sensitivity;
        }
        updateScreenSize();
        short newPointX = 0;
        short newPointY = 0;
        if (screenWidth > 0) {
            // Float arithmetic with rounding. A delta of 100 on width 1920 at sensitivity 0.1
            // gives 10 x 65535 / 1920 = 341.3, which is sent as 341.
            newPointX = (short) Math.round((sensitivityScale*mouseSensitivity*deltaX * 0xffff / screenWidth));
        } else {
            newPointX = 0;
        }

        if (screenHeight > 0) {
            newPointY = (short) Math.round((sensitivityScale*mouseSensitivity*deltaY * 0xffff / screenHeight));
        } else {
            newPointY = 0;
        }
        if (eventSender != null) eventSender.sendRelativeMove(newPointX, newPointY); // 相对值
    }
    // 设置设计尺寸
    public void setDesignSize(int width, int height) {
        // These values are used for scaling only while fullScreen is true.
        this.designWidth = width;
        this.designHeight = height;
    }
    public void setFullScreen(boolean fullScreen){
        StreamFacade.getInstance().log("MouseSendEventManager","setFullScreeen"+fullScreen);
        // Takes effect on the next coordinate send, because updateScreenSize reads the flag each
        // time.
        this.fullScreen = fullScreen;
    }
}
