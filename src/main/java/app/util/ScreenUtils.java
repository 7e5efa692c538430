/*
 * Collects display-metric helpers, null-safe hashing and equality helpers, and a whitespace
 * stripper. getResolutionRatio turns a PlayScale preset into a width-to-height ratio, which the
 * mouse manager uses to fit its target area inside the real display.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.draletro.play.api.PlayScale;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScreenUtils {
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int hashAll(Object... objects) {
        return Arrays.hashCode(objects);
    }

    public static boolean equalsSafe(Object obj1, Object obj2) {
        // True when both arguments are the same reference, including both null. Otherwise it
        // delegates to obj1.equals, and a null obj1 with a non-null obj2 gives false.
        return obj1 == obj2 || obj1 != null && obj1.equals(obj2);
    }

    /**
     * The context must be an Activity, or the cast throws. This uses getMetrics, whereas the mouse
     * manager calls getRealMetrics.
     */
    public static DisplayMetrics getDisplayMetrics2(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Unlisted presets, including P720, use 1280 x 720. Worked values: P480 gives 848 / 480 =
     * 1.767, P1440 gives 2560 / 1440 = 1.778, and P360 and P1080 also give 1.778.
     */
    public static double getResolutionRatio(PlayScale defaultScale) {
        double resolutionWidth;
        double resolutionHeight;
        switch (defaultScale) {
            case P360:
                resolutionWidth = 640.0D;
                resolutionHeight = 360.0D;
                break;
            case P480:
                resolutionWidth = (double) getWidthForHeight(480);
                resolutionHeight = 480.0D;
                break;
            case P1080:
                resolutionWidth = 1920.0D;
                resolutionHeight = 1080.0D;
                break;
            case P1440:
                resolutionWidth = (double) getWidthForHeight(1440);
                resolutionHeight = 1440.0D;
                break;
            case P4K:
                resolutionWidth = 3840.0D;
                resolutionHeight = 2160.0D;
                break;
            default:
                resolutionWidth = 1280.0D;
                resolutionHeight = 720.0D;
        }
        return resolutionWidth / resolutionHeight;
    }

    private static int getWidthForHeight(int height) {
        if (height == 480) {
            return 848;
        } else {
            // Integer 16:9 width, so 1440 gives 2560. Height 480 is special-cased to 848 instead
            // of the computed 853.
            return height * 16 / 9;
        }
    }

    public static String removeWhitespace(String text)
    {
        String dest = "";
        if(text != null)
        {
            // Removes every whitespace character, not only line breaks, so "a b c" becomes "abc".
            // Null input yields an empty string.
            java.util.regex.Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(text);
            dest = m.replaceAll("");
        }
        return dest;
    }
}
