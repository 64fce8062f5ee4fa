package com.qualcomm.vuforia.samples.VideoPlayback;

public final class R {
  public static final class style {
    public static final int SampleAppsTheme = 2131492900;
  }
  
  public static final class string {
    public static final int INIT_ERROR = 2131231001;
    public static final int INIT_ERROR_DEVICE_NOT_SUPPORTED = 2131231002;
    public static final int INIT_ERROR_NO_CAMERA_ACCESS = 2131231003;
    public static final int INIT_LICENSE_ERROR_CANCELED_KEY = 2131231004;
    public static final int INIT_LICENSE_ERROR_INVALID_KEY = 2131231005;
    public static final int INIT_LICENSE_ERROR_MISMATCH_KEY = 2131231006;
    public static final int INIT_LICENSE_ERROR_MISSING_KEY = 2131231007;
    public static final int INIT_LICENSE_ERROR_NO_NETWORK_PERMANENT = 2131231008;
    public static final int INIT_LICENSE_ERROR_NO_NETWORK_TRANSIENT = 2131231009;
    public static final int INIT_LICENSE_ERROR_UNKNOWN_ERROR = 2131231010;
    public static final int app_description = 2131231050;
    public static final int app_name = 2131231051;
    public static final int button_start = 2131231089;
    public static final int menu_back = 2131231234;
    public static final int menu_camera = 2131231235;
    public static final int menu_camera_back = 2131231236;
    public static final int menu_camera_front = 2131231237;
    public static final int menu_contAutofocus = 2131231238;
    public static final int menu_contAutofocus_error_off = 2131231239;
    public static final int menu_contAutofocus_error_on = 2131231240;
    public static final int menu_extended_tracking = 2131231241;
    public static final int menu_flash = 2131231242;
    public static final int menu_flash_error_off = 2131231243;
    public static final int menu_flash_error_on = 2131231244;
    public static final int menu_playFullscreenVideo = 2131231245;
    public static final int splash_screen_description = 2131231298;
  }
  
  public static final class layout {
    public static final int about_screen = 2130968601;
    public static final int camera_overlay = 2130968636;
    public static final int fullscreen_layout = 2130968698;
    public static final int sample_app_menu_group = 2130968796;
    public static final int sample_app_menu_group_divider = 2130968797;
    public static final int sample_app_menu_group_radio_button = 2130968798;
    public static final int sample_app_menu_layer = 2130968799;
    public static final int splash_screen = 2130968807;
  }
  
  public static final class id {
    public static final int about_html_text = 2131755154;
    public static final int about_text_title = 2131755152;
    public static final int button_start = 2131755153;
    public static final int camera_overlay_layout = 2131755269;
    public static final int loading_indicator = 2131755270;
    public static final int logo_image = 2131755604;
    public static final int menu_group_title = 2131755597;
    public static final int menu_group_title_divider = 2131755598;
    public static final int settings_menu = 2131755599;
    public static final int settings_menu_title = 2131755600;
    public static final int splash_image = 2131755603;
    public static final int surface_view = 2131755397;
  }
  
  public static final class drawable {
    public static final int icon = 2130837733;
    public static final int logo = 2130837936;
    public static final int vuforia_splash = 2130838037;
  }
  
  public static final class dimen {
    public static final int menu_entries_sides_padding = 2131427489;
    public static final int menu_entries_text = 2131427329;
    public static final int menu_entries_title = 2131427330;
    public static final int menu_entries_top_down_padding = 2131427490;
    public static final int menu_entries_top_down_radio_padding = 2131427491;
    public static final int menu_title = 2131427492;
    public static final int menu_title_padding = 2131427493;
  }
  
  public static final class color {
    public static final int black = 2131689499;
    public static final int gray = 2131689593;
    public static final int holo_light_blue = 2131689610;
    public static final int light_gray = 2131689619;
    public static final int semi_transparent_black = 2131689663;
    public static final int white = 2131689703;
  }
}
