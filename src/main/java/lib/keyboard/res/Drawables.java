/*
 * Exposes four drawable resource ids from the R class as constants, so keyboard code can name its
 * key backgrounds and spacers in one place.
 */
package lib.keyboard.res;

import com.lp.miniside.R;

/**
 * The soft keyboard's backgrounds and key spacers (res/drawable).
 */
public final class Drawables {
    public static final int lp_space_horizontal = R.drawable.lp_space_horizontal;
    public static final int lp_space_horizontal_narrow = R.drawable.lp_space_horizontal_narrow;
    public static final int lp_keyboard_key_func_bg = R.drawable.lp_keyboard_key_func_bg;
    public static final int lp_keyboard_key_general_bg = R.drawable.lp_keyboard_key_general_bg;
}
