/*
 * Picks a touch handler from the stream quality level: level 2 yields a MobileGameTouchDispatcher
 * built with the given context, and any other level yields null, so callers must check the result.
 */
package app.touch;

import android.content.Context;

import com.draletro.play.mobile.MobileGameTouchDispatcher;

import app.stream.api2.StreamBufferConfig;

/**
 * 触摸处理器工厂
 * 根据场景创建对应的触摸处理器
 */
public class TouchHandlerFactory {

    /**
     * 创建触摸处理器
     * @param context 上下文
     * @return TouchHandler，不支持的场景返回 null
     */
    public static TouchHandler create(Context context) {
        if (StreamBufferConfig.getQualityLevel() == 2) {

            return new MobileGameTouchDispatcher(context);
        } else {
            // 可在此扩展其他处理器
            return null;
        }
    }
}
