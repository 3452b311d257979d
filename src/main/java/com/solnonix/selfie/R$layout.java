package com.solnonix.selfie;

/**
 * Ids of layout resources, passed to inflation calls such as setContentView or
 * LayoutInflater.inflate. Adding or removing a layout can shift the numbers of later entries on
 * the next build, so never store these values outside the running app.
 */
public final class R$layout {
    /**
     * First layout: 2130968576 is 0x7F040000, entry 0.
     */
    public static final int abc_action_bar_title_item = 2130968576;
    public static final int abc_action_bar_up_container = 2130968577;
    public static final int abc_action_bar_view_list_nav_layout = 2130968578;
    public static final int abc_action_menu_item_layout = 2130968579;
    public static final int abc_action_menu_layout = 2130968580;
    public static final int abc_action_mode_bar = 2130968581;
    public static final int abc_action_mode_close_item_material = 2130968582;
    public static final int abc_activity_chooser_view = 2130968583;
    public static final int abc_activity_chooser_view_list_item = 2130968584;
    public static final int abc_alert_dialog_material = 2130968585;
    public static final int abc_dialog_title_material = 2130968586;
    public static final int abc_expanded_menu_layout = 2130968587;
    public static final int abc_list_menu_item_checkbox = 2130968588;
    public static final int abc_list_menu_item_icon = 2130968589;
    public static final int abc_list_menu_item_layout = 2130968590;
    public static final int abc_list_menu_item_radio = 2130968591;
    public static final int abc_popup_menu_item_layout = 2130968592;
    public static final int abc_screen_content_include = 2130968593;
    public static final int abc_screen_simple = 2130968594;
    public static final int abc_screen_simple_overlay_action_mode = 2130968595;
    public static final int abc_screen_toolbar = 2130968596;
    public static final int abc_search_dropdown_item_icons_2line = 2130968597;
    public static final int abc_search_view = 2130968598;
    public static final int abc_select_dialog_material = 2130968599;
    public static final int abc_simple_dropdown_hint = 2130968600;
    public static final int activity_ad = 2130968601;
    public static final int activity_attraction = 2130968602;
    public static final int activity_attractions = 2130968603;
    public static final int activity_attractions_list = 2130968604;
    public static final int activity_camera = 2130968605;
    public static final int activity_comment = 2130968606;
    public static final int activity_custom_bg = 2130968607;
    public static final int activity_edit_photo = 2130968608;
    public static final int activity_forgot_password = 2130968609;
    public static final int activity_help_slides = 2130968610;
    public static final int activity_hint = 2130968611;
    public static final int activity_launch = 2130968612;
    public static final int activity_login = 2130968613;
    public static final int activity_login_new = 2130968614;
    public static final int activity_main = 2130968615;
    public static final int activity_new_password = 2130968616;
    public static final int activity_registration = 2130968617;
    public static final int activity_result = 2130968618;
    public static final int activity_selfie = 2130968619;
    public static final int activity_selfie_editor = 2130968620;
    public static final int activity_settings = 2130968621;
    public static final int activity_web = 2130968622;
    public static final int activity_wiki = 2130968623;
    public static final int add_photo_layout = 2130968624;
    public static final int attraction_image_layout = 2130968625;
    public static final int com_facebook_activity_layout = 2130968626;
    public static final int com_facebook_login_fragment = 2130968627;
    public static final int com_facebook_tooltip_bubble = 2130968628;
    public static final int comment_list_item = 2130968629;
    public static final int design_navigation_item = 2130968630;
    public static final int design_navigation_item_header = 2130968631;
    public static final int design_navigation_item_separator = 2130968632;
    public static final int design_navigation_item_subheader = 2130968633;
    public static final int design_navigation_menu = 2130968634;
    public static final int dgts__activity_confirmation = 2130968635;
    public static final int dgts__activity_contacts = 2130968636;
    public static final int dgts__activity_failure = 2130968637;
    public static final int dgts__activity_phone_number = 2130968638;
    public static final int dgts__activity_pin_code = 2130968639;
    public static final int dgts__country_row = 2130968640;
    public static final int dgts__state_button = 2130968641;
    public static final int game_layout = 2130968642;
    public static final int help_slide_view = 2130968643;
    public static final int layout_snackbar = 2130968644;
    public static final int layout_snackbar_include = 2130968645;
    public static final int list_editable_item = 2130968646;
    public static final int list_image_item = 2130968647;
    public static final int list_item_activity_edit_photo = 2130968648;
    public static final int list_item_attractions_list = 2130968649;
    public static final int login_list_options_item = 2130968650;
    public static final int main_content = 2130968651;
    public static final int main_menu = 2130968652;
    public static final int messenger_button_send_blue_large = 2130968653;
    public static final int messenger_button_send_blue_round = 2130968654;
    public static final int messenger_button_send_blue_small = 2130968655;
    public static final int messenger_button_send_white_large = 2130968656;
    public static final int messenger_button_send_white_round = 2130968657;
    public static final int messenger_button_send_white_small = 2130968658;
    public static final int myselfies_layout = 2130968659;
    public static final int notification_media_action = 2130968660;
    public static final int notification_media_cancel_action = 2130968661;
    public static final int notification_template_big_media = 2130968662;
    public static final int notification_template_big_media_narrow = 2130968663;
    public static final int notification_template_lines = 2130968664;
    public static final int notification_template_media = 2130968665;
    public static final int notification_template_part_chronometer = 2130968666;
    public static final int notification_template_part_time = 2130968667;
    public static final int partial_navigation_buttons = 2130968668;
    public static final int select_dialog_item_material = 2130968669;
    public static final int select_dialog_multichoice_material = 2130968670;
    public static final int select_dialog_singlechoice_material = 2130968671;
    public static final int selfie_list_item = 2130968672;
    public static final int support_simple_spinner_dropdown_item = 2130968673;
    public static final int tw__activity_oauth = 2130968674;
    public static final int tw__activity_share_email = 2130968675;
    public static final int tw__tweet = 2130968676;
    public static final int tw__tweet_compact = 2130968677;
    /**
     * Last layout: 2130968678 − 2130968576 = 102, so the 103 fields fill entries 0 through 102 in
     * name order.
     */
    public static final int wait_layout = 2130968678;

    public R$layout() {
    }
}
