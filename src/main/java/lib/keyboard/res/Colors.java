/*
 * Republishes three colour resource ids from the R class as constants, giving keyboard code one
 * place to reference them.
 */
package lib.keyboard.res;

import com.lp.miniside.R;

/**
 * The soft keyboard's colours (res/values/colors.xml).
 */
public final class Colors {
    public static final int lp_keyboard_key_ok_tint_color = R.color.lp_keyboard_key_ok_tint_color;
    public static final int lp_keyboard_key_text = R.color.lp_keyboard_key_text;
    public static final int lp_transparent = R.color.lp_transparent;
}
