/*
 * Declares named int values as public static final fields of one final class, sorted by name, with
 * values ascending in the same order and none used twice. Four fields are blank finals filled in
 * by the static block. They are read from this class at run time rather than copied into callers
 * as constants, and they cannot serve as switch case labels.
 */
package app.resources;

public final class StringResources {
    /**
     * The first run counts up by one from 2131755008 to abc_toolbar_collapse_description at
     * 2131755046, 39 fields. For example, abc_capital_on is 2131755008 + 7 = 2131755015.
     */
    public static final int abc_action_bar_home_description = 2131755008;
    public static final int abc_action_bar_up_description = 2131755009;
    public static final int abc_action_menu_overflow_description = 2131755010;
    public static final int abc_action_mode_done = 2131755011;
    public static final int abc_activity_chooser_view_see_all = 2131755012;
    public static final int abc_activitychooserview_choose_application = 2131755013;
    public static final int abc_capital_off = 2131755014;
    public static final int abc_capital_on = 2131755015;
    public static final int abc_font_family_body_1_material = 2131755016;
    public static final int abc_font_family_body_2_material = 2131755017;
    public static final int abc_font_family_button_material = 2131755018;
    public static final int abc_font_family_caption_material = 2131755019;
    public static final int abc_font_family_display_1_material = 2131755020;
    public static final int abc_font_family_display_2_material = 2131755021;
    public static final int abc_font_family_display_3_material = 2131755022;
    public static final int abc_font_family_display_4_material = 2131755023;
    public static final int abc_font_family_headline_material = 2131755024;
    public static final int abc_font_family_menu_material = 2131755025;
    public static final int abc_font_family_subhead_material = 2131755026;
    public static final int abc_font_family_title_material = 2131755027;
    public static final int abc_menu_alt_shortcut_label = 2131755028;
    public static final int abc_menu_ctrl_shortcut_label = 2131755029;
    public static final int abc_menu_delete_shortcut_label = 2131755030;
    public static final int abc_menu_enter_shortcut_label = 2131755031;
    public static final int abc_menu_function_shortcut_label = 2131755032;
    public static final int abc_menu_meta_shortcut_label = 2131755033;
    public static final int abc_menu_shift_shortcut_label = 2131755034;
    public static final int abc_menu_space_shortcut_label = 2131755035;
    public static final int abc_menu_sym_shortcut_label = 2131755036;
    public static final int abc_prepend_shortcut_label = 2131755037;
    public static final int abc_search_hint = 2131755038;
    public static final int abc_searchview_description_clear = 2131755039;
    public static final int abc_searchview_description_query = 2131755040;
    public static final int abc_searchview_description_search = 2131755041;
    public static final int abc_searchview_description_submit = 2131755042;
    public static final int abc_searchview_description_voice = 2131755043;
    public static final int abc_shareactionprovider_share_with = 2131755044;
    public static final int abc_shareactionprovider_share_with_application = 2131755045;
    public static final int abc_toolbar_collapse_description = 2131755046;
    /**
     * The numbering jumps to 2131755157 and then runs one apart through
     * mr_user_route_category_name at 2131755180, including the four blank finals.
     */
    public static final int mr_button_content_description = 2131755157;
    public static final int mr_cast_button_connected = 2131755158;
    public static final int mr_cast_button_connecting = 2131755159;
    public static final int mr_cast_button_disconnected = 2131755160;
    public static final int mr_cast_dialog_title_view_placeholder = 2131755161;
    public static final int mr_chooser_searching = 2131755162;
    public static final int mr_chooser_title = 2131755163;
    public static final int mr_controller_album_art = 2131755164;
    public static final int mr_controller_casting_screen = 2131755165;
    public static final int mr_controller_close_description = 2131755166;
    /**
     * This blank final and the three below it are not constant variables, so each must be assigned
     * exactly once in the static block or the class fails to compile.
     */
    public static final int mr_controller_collapse_group;
    public static final int mr_controller_disconnect = 2131755168;
    public static final int mr_controller_expand_group;
    public static final int mr_controller_no_info_available = 2131755170;
    public static final int mr_controller_no_media_selected = 2131755171;
    public static final int mr_controller_pause = 2131755172;
    public static final int mr_controller_play = 2131755173;
    public static final int mr_controller_stop = 2131755174;
    public static final int mr_controller_stop_casting = 2131755175;
    public static final int mr_controller_volume_slider = 2131755176;
    public static final int mr_dialog_device_header = 2131755177;
    public static final int mr_dialog_route_header = 2131755178;
    public static final int mr_system_route_name;
    public static final int mr_user_route_category_name;
    /**
     * Two separate jumps follow, to 2131755206 here and to 2131755213 for the last field, so
     * neither value can be derived by an offset from the block above.
     */
    public static final int search_menu_title = 2131755206;
    public static final int status_bar_notification_info_overflow = 2131755213;

    static {
        // The assignments keep each blank final in sequence with its neighbours. Collapse at
        // 2131755167 and expand at 2131755169 bracket disconnect at 2131755168, and the route name
        // at 2131755179 and category name at 2131755180 follow the route header at 2131755178.
        // This block runs once, when the class is first initialized, for example on the first read
        // of any of these four fields.
        mr_controller_collapse_group = 2131755167;
        mr_controller_expand_group = 2131755169;
        mr_system_route_name = 2131755179;
        mr_user_route_category_name = 2131755180;
    }
}
