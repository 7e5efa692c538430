package app.ui.common.screen;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Lets the full-screen game window draw into a display cutout (API 28 and later).
 */
public final class ScreenHelper {

    public static void setup(Activity activity) {
        // layoutInDisplayCutoutMode exists only from API 28. setAttributes applies the changed
        // attributes to the window.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(attributes);
        }
    }
}
