/*
 * Plain int constants with no behavior; other code refers to them by name. Each is a static final
 * int set from a literal, so the compiler copies its value into every class that reads it. A
 * changed value here therefore only reaches callers once they are recompiled.
 */
package app.res;

public final class LayoutIds {
	/**
	 * Decimal and hexadecimal literals give the same kind of value: 2131296291 is 0x7f090023. The
	 * decimal entries in this group work out to 0x7f090020 through 0x7f090035, none matches a hex
	 * entry below, and every value in the class is distinct.
	 */
	public static final int dialog_alert_content = 2131296291;
	public static final int dialog_base_layout = 2131296292;
	public static final int auth_dialog = 2131296288;
	public static final int dialog_loading = 2131296293;
    public static final int loading_layout = 2131296297;
    public static final int prefs_singlecheck_layout = 2131296309;
    public static final int dialog_singlecheck_content = 2131296294;
    public static final int name_cert_layout = 2131296301;
    public static final int investigate_dialog = 2131296296;
    public static final int cloud_game_flow_btn_layout = 2131296289;

    /**
     * These run one per line from 0x7f090000 to 0x7f09001b; activity_test_layout then jumps to
     * 0x7f09001e.
     */
    public static final int abc_action_bar_title_item = 0x7f090000;
    public static final int abc_action_bar_up_container = 0x7f090001;
    public static final int abc_action_menu_item_layout = 0x7f090002;
    public static final int abc_action_menu_layout = 0x7f090003;
    public static final int abc_action_mode_bar = 0x7f090004;
    public static final int abc_action_mode_close_item_material = 0x7f090005;
    public static final int abc_activity_chooser_view = 0x7f090006;
    public static final int abc_activity_chooser_view_list_item = 0x7f090007;
    public static final int abc_alert_dialog_button_bar_material = 0x7f090008;
    public static final int abc_alert_dialog_material = 0x7f090009;
    public static final int abc_alert_dialog_title_material = 0x7f09000a;
    public static final int abc_cascading_menu_item_layout = 0x7f09000b;
    public static final int abc_dialog_title_material = 0x7f09000c;
    public static final int abc_expanded_menu_layout = 0x7f09000d;
    public static final int abc_list_menu_item_checkbox = 0x7f09000e;
    public static final int abc_list_menu_item_icon = 0x7f09000f;
    public static final int abc_list_menu_item_layout = 0x7f090010;
    public static final int abc_list_menu_item_radio = 0x7f090011;
    public static final int abc_popup_menu_header_item_layout = 0x7f090012;
    public static final int abc_popup_menu_item_layout = 0x7f090013;
    public static final int abc_screen_content_include = 0x7f090014;
    public static final int abc_screen_simple = 0x7f090015;
    public static final int abc_screen_simple_overlay_action_mode = 0x7f090016;
    public static final int abc_screen_toolbar = 0x7f090017;
    public static final int abc_search_dropdown_item_icons_2line = 0x7f090018;
    public static final int abc_search_view = 0x7f090019;
    public static final int abc_select_dialog_material = 0x7f09001a;
    public static final int abc_tooltip = 0x7f09001b;
    public static final int activity_test_layout = 0x7f09001e;


    /**
     * 0x7f09002e to 0x7f090033, one per line. The value 0x7f090035, just past this run, is
     * prefs_singlecheck_layout, written in decimal above, so the two styles interleave and a new
     * value must be checked against both.
     */
    public static final int notification_action = 0x7f09002e;
    public static final int notification_action_tombstone = 0x7f09002f;
    public static final int notification_template_custom_big = 0x7f090030;
    public static final int notification_template_icon_group = 0x7f090031;
    public static final int notification_template_part_chronometer = 0x7f090032;
    public static final int notification_template_part_time = 0x7f090033;

    /**
     * 0x7f090036 to 0x7f090039, one per line, the highest values in the class.
     */
    public static final int select_dialog_item_material = 0x7f090036;
    public static final int select_dialog_multichoice_material = 0x7f090037;
    public static final int select_dialog_singlechoice_material = 0x7f090038;
    public static final int support_simple_spinner_dropdown_item = 0x7f090039;


}
