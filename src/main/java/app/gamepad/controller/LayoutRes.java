/*
 * Table of int ids, all between 2131296256 and 2131296317, which is above every IdRes value and
 * below every DrawableRes value. Inline fields are compile-time constants copied into readers,
 * while the six blank finals are assigned in the static block and read when LayoutRes initializes.
 */
package app.gamepad.controller;

public final class LayoutRes {
    /**
     * The abc_ entries run without gaps from 2131296256 to 2131296283, in declaration order.
     */
    public static final int abc_action_bar_title_item = 2131296256;
    public static final int abc_action_bar_up_container = 2131296257;
    public static final int abc_action_menu_item_layout = 2131296258;
    public static final int abc_action_menu_layout = 2131296259;
    public static final int abc_action_mode_bar = 2131296260;
    public static final int abc_action_mode_close_item_material = 2131296261;
    public static final int abc_activity_chooser_view = 2131296262;
    public static final int abc_activity_chooser_view_list_item = 2131296263;
    public static final int abc_alert_dialog_button_bar_material = 2131296264;
    public static final int abc_alert_dialog_material = 2131296265;
    public static final int abc_alert_dialog_title_material = 2131296266;
    public static final int abc_cascading_menu_item_layout = 2131296267;
    public static final int abc_dialog_title_material = 2131296268;
    public static final int abc_expanded_menu_layout = 2131296269;
    public static final int abc_list_menu_item_checkbox = 2131296270;
    public static final int abc_list_menu_item_icon = 2131296271;
    public static final int abc_list_menu_item_layout = 2131296272;
    public static final int abc_list_menu_item_radio = 2131296273;
    public static final int abc_popup_menu_header_item_layout = 2131296274;
    public static final int abc_popup_menu_item_layout = 2131296275;
    public static final int abc_screen_content_include = 2131296276;
    public static final int abc_screen_simple = 2131296277;
    public static final int abc_screen_simple_overlay_action_mode = 2131296278;
    public static final int abc_screen_toolbar = 2131296279;
    public static final int abc_search_dropdown_item_icons_2line = 2131296280;
    public static final int abc_search_view = 2131296281;
    public static final int abc_select_dialog_material = 2131296282;
    public static final int abc_tooltip = 2131296283;
    /**
     * add_handle_key_layout and delete_edit_key_layout get 2131296287 and 2131296290 in the static
     * block; the values between them, and those after abc_tooltip, have no name here.
     */
    public static final int add_handle_key_layout;
    public static final int delete_edit_key_layout;
    public static final int lp_edithandle;
    /**
     * Inline 2131296299 sits between the blank finals lp_edithandle (2131296298) and
     * lp_keyboard_layout (2131296300).
     */
    public static final int lp_keyboard = 2131296299;
    public static final int lp_keyboard_layout;
    public static final int notification_action = 2131296302;
    public static final int notification_action_tombstone = 2131296303;
    public static final int notification_template_custom_big = 2131296304;
    public static final int notification_template_icon_group = 2131296305;
    public static final int notification_template_part_chronometer = 2131296306;
    public static final int notification_template_part_time = 2131296307;
    public static final int pop_ralmevex_show;
    public static final int select_dialog_item_material = 2131296310;
    public static final int select_dialog_multichoice_material = 2131296311;
    public static final int select_dialog_singlechoice_material = 2131296312;
    public static final int support_simple_spinner_dropdown_item = 2131296313;
    public static final int ralmevex_input;

    /**
     * Same name as IdRes.zxing_barcode_scanner but a different value (2131296316 against
     * 2131165471), so the two fields cannot stand in for each other.
     */
    public static final int zxing_barcode_scanner = 2131296316;
    public static final int zxing_capture = 2131296317;

    static {
        // Assigns the six blank finals once on class initialization; ralmevex_input gets
        // 2131296315, one below zxing_barcode_scanner.
        add_handle_key_layout = 2131296287;
        delete_edit_key_layout = 2131296290;
        lp_edithandle = 2131296298;
        lp_keyboard_layout = 2131296300;
        pop_ralmevex_show = 2131296308;
        ralmevex_input = 2131296315;
    }
}
