/*
 * Holds three consecutive drawable ids, 2131361799 to 2131361801, assigned in the static block so
 * they are read at runtime.
 */
package app.gamepad.controller;

public final class DrawableRes {
    public static final int lp_keyboard_delete;
    public static final int lp_keyboard_left_arrow;
    public static final int lp_keyboard_right_arrow;

    static {
        lp_keyboard_delete = 2131361799;
        lp_keyboard_left_arrow = 2131361800;
        lp_keyboard_right_arrow = 2131361801;
    }
}
