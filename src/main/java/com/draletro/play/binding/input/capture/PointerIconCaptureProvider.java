/*
 * Shows or hides the mouse pointer over an activity's window by setting one pointer icon on the
 * decor view and on each of its direct children. enable sets a null icon, which returns those
 * views to the default pointer. disable sets the system TYPE_NULL icon, which draws no pointer at
 * all. isSupported checks for API 24 or later, where View.setPointerIcon exists; callers should
 * check it before using the class.
 */
package com.draletro.play.binding.input.capture;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.PointerIcon;
import android.view.ViewGroup;

@TargetApi(Build.VERSION_CODES.N)
public class PointerIconCaptureProvider extends CaptureProvider {

    private Context context;
    private ViewGroup decorView;

    public PointerIconCaptureProvider(Activity activity) {
        this.context = activity;
        this.decorView = (ViewGroup) activity.getWindow().getDecorView();
    }

    private void applyPointerIcon(PointerIcon icon) {
        for (int i = 0; i < decorView.getChildCount(); i++) {
            decorView.getChildAt(i).setPointerIcon(icon);
        }
        decorView.setPointerIcon(icon);
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    @Override
    public void enable() {
        super.enable();

        applyPointerIcon(null);
    }

    @Override
    public void disable() {
        super.disable();

        applyPointerIcon(PointerIcon.getSystemIcon(context, PointerIcon.TYPE_NULL));
    }

}
