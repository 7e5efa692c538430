package com.ralmevex.common.preference;

import android.content.Context;

import app.util.ScreenUtils;

/**
 * Display sizes for the common views.
 */
public class DisplayPreference {

    /**
     * Rounds to the nearest pixel, e.g. 55dp at density 2 gives 110.
     */
    public static int dp2px(Context context, float dp) {
        // The cast truncates, so adding 0.5 rounds positive values to the nearest pixel. For
        // example, 0.3dp at density 1 gives 0.
        return (int) (dp * ScreenUtils.getDensity(context) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }
}
