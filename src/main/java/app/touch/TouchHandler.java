package app.touch;

import android.view.MotionEvent;

/**
 * 触摸处理接口
 */
public interface TouchHandler {
    /**
     * 处理触摸事件
     * @param x X坐标
     * @param y Y坐标
     */
    void onTouch(int x, int y);

    /**
     * 分发原始触摸事件
     * @param event MotionEvent
     * @return true表示事件已被消费
     */
    boolean dispatchTouchEvent(android.view.MotionEvent event);

    /**
     * 设置是否启用触摸
     * @param enabled true=启用, false=禁用
     */
    void setTouchEnabled(boolean enabled);
}
