/*
 * Converts dp to pixels with the density of GamePadHelper's context, rounding to nearest; for
 * example, 10 dp at density 2.75 gives 28, and the result is 0 without a context.
 */
package app.util;

import android.content.Context;

import app.gamepad.helper.GamePadHelper;

/** 密度相关 */
public class DensityUtils {
    public static int dpToPx(int dp) {
        Context context = GamePadHelper.getInstance().getContext();
        if (context == null) {
            return 0;
        }
        float screenDensity = context.getResources().getDisplayMetrics().density;
        return (int) (dp * screenDensity + 0.5f);
    }
}
