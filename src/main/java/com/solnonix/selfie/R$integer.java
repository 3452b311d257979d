package com.solnonix.selfie;

/**
 * Each field is the id of an integer resource, not the integer itself. Read the configured value
 * at runtime with Resources.getInteger(id).
 */
public final class R$integer {
    public static final int abc_config_activityDefaultDur = 2131492866;
    public static final int abc_config_activityShortDur = 2131492867;
    /**
     * Entry 0: 2131492864 is 0x7F0C0000.
     */
    public static final int abc_max_action_buttons = 2131492864;
    public static final int cancel_button_image_alpha = 2131492868;
    public static final int google_play_services_version = 2131492869;
    public static final int snackbar_text_max_lines = 2131492865;
    public static final int status_bar_notification_info_maxnum = 2131492870;

    public R$integer() {
    }
}
