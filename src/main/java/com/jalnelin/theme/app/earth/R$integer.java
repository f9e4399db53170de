package com.jalnelin.theme.app.earth;

/**
 * Each field holds the ID of an integer resource, not the integer itself; read the value with
 * Resources.getInteger. The IDs are assigned at build time in name order, so adding a resource can
 * shift later numbers; never store or hardcode them.
 */
public final class R$integer {
    public static final int abc_config_activityDefaultDur = 2131361792;
    public static final int abc_config_activityShortDur = 2131361793;
    public static final int app_bar_elevation_anim_duration = 2131361794;
    public static final int bottom_sheet_slide_duration = 2131361795;
    public static final int cancel_button_image_alpha = 2131361796;
    public static final int cast_libraries_material_featurehighlight_pulse_base_alpha = 2131361797;
    public static final int config_tooltipAnimTime = 2131361798;
    public static final int design_snackbar_text_max_lines = 2131361799;
    public static final int design_tab_indicator_anim_duration_ms = 2131361800;
    public static final int google_play_services_version = 2131361801;
    public static final int hide_password_duration = 2131361802;
    public static final int mr_cast_volume_slider_layout_animation_duration_ms = 2131361803;
    public static final int mr_controller_volume_group_list_animation_duration_ms = 2131361804;
    public static final int mr_controller_volume_group_list_fade_in_duration_ms = 2131361805;
    public static final int mr_controller_volume_group_list_fade_out_duration_ms = 2131361806;
    public static final int mr_update_routes_delay_ms = 2131361807;
    public static final int mtrl_badge_max_character_count = 2131361808;
    public static final int mtrl_btn_anim_delay_ms = 2131361809;
    public static final int mtrl_btn_anim_duration_ms = 2131361810;
    public static final int mtrl_calendar_header_orientation = 2131361811;
    public static final int mtrl_calendar_selection_text_lines = 2131361812;
    public static final int mtrl_calendar_year_selector_span = 2131361813;
    public static final int mtrl_card_anim_delay_ms = 2131361814;
    public static final int mtrl_card_anim_duration_ms = 2131361815;
    public static final int mtrl_chip_anim_duration = 2131361816;
    public static final int mtrl_tab_indicator_anim_duration_ms = 2131361817;
    public static final int show_password_duration = 2131361818;
    public static final int status_bar_notification_info_maxnum = 2131361819;
    /**
     * The vtconfig_layout entries also hold only IDs; the layout choice they select comes from the
     * resolved integer value.
     */
    public static final int vtconfig_layout_browse_page_header = 2131361820;
    public static final int vtconfig_layout_default_header = 2131361821;
    public static final int vtconfig_layout_home_header = 2131361822;
    public static final int vtconfig_layout_live_video_page = 2131361823;
    public static final int vtconfig_layout_support_page = 2131361824;
    public static final int vtconfig_layout_support_page_header = 2131361825;
    public static final int vtconfig_layout_video_page_header = 2131361826;
    public static final int vtn_player_moveduration_int = 2131361827;
    /**
     * These three are resource IDs, not View.GONE, View.INVISIBLE or View.VISIBLE; resolve them
     * before passing the result to setVisibility.
     */
    public static final int vtn_visibility_gone = 2131361828;
    public static final int vtn_visibility_invisible = 2131361829;
    public static final int vtn_visibility_visible = 2131361830;
}
