package androidx.fragment;

public final class R {
  private R() {
  }

  public static final class anim {
    public static int fragment_fast_out_extra_slow_in = 2130771968;

    private anim() {
    }
  }

  public static final class animator {
    public static int fragment_close_enter = 2130837504;

    public static int fragment_close_exit = 2130837505;

    public static int fragment_fade_enter = 2130837506;

    public static int fragment_fade_exit = 2130837507;

    public static int fragment_open_enter = 2130837508;

    public static int fragment_open_exit = 2130837509;

    private animator() {
    }
  }

  public static final class attr {
    public static int alpha = 2130968578;

    public static int font = 2130968594;

    public static int fontProviderAuthority = 2130968595;

    public static int fontProviderCerts = 2130968596;

    public static int fontProviderFetchStrategy = 2130968597;

    public static int fontProviderFetchTimeout = 2130968598;

    public static int fontProviderPackage = 2130968599;

    public static int fontProviderQuery = 2130968600;

    public static int fontStyle = 2130968602;

    public static int fontVariationSettings = 2130968603;

    public static int fontWeight = 2130968604;

    public static int ttcIndex = 2130968655;

    private attr() {
    }
  }

  public static final class color {
    public static int notification_action_color_filter = 2131034123;

    public static int notification_icon_bg_color = 2131034124;

    private color() {
    }
  }

  public static final class dimen {
    public static int compat_button_inset_horizontal_material = 2131099648;

    public static int compat_button_inset_vertical_material = 2131099649;

    public static int compat_button_padding_horizontal_material = 2131099650;

    public static int compat_button_padding_vertical_material = 2131099651;

    public static int compat_control_corner_material = 2131099652;

    public static int compat_notification_large_icon_max_height = 2131099653;

    public static int compat_notification_large_icon_max_width = 2131099654;

    public static int notification_action_icon_size = 2131099696;

    public static int notification_action_text_size = 2131099697;

    public static int notification_big_circle_margin = 2131099698;

    public static int notification_content_margin_start = 2131099699;

    public static int notification_large_icon_height = 2131099700;

    public static int notification_large_icon_width = 2131099701;

    public static int notification_main_column_padding_top = 2131099702;

    public static int notification_media_narrow_margin = 2131099703;

    public static int notification_right_icon_size = 2131099704;

    public static int notification_right_side_padding_top = 2131099705;

    public static int notification_small_icon_background_padding = 2131099706;

    public static int notification_small_icon_size_as_large = 2131099707;

    public static int notification_subtext_size = 2131099708;

    public static int notification_top_pad = 2131099709;

    public static int notification_top_pad_large_text = 2131099710;

    private dimen() {
    }
  }

  public static final class drawable {
    public static int notification_action_background = 2131165297;

    public static int notification_bg = 2131165298;

    public static int notification_bg_low = 2131165299;

    public static int notification_bg_low_normal = 2131165300;

    public static int notification_bg_low_pressed = 2131165301;

    public static int notification_bg_normal = 2131165302;

    public static int notification_bg_normal_pressed = 2131165303;

    public static int notification_icon_background = 2131165304;

    public static int notification_template_icon_bg = 2131165305;

    public static int notification_template_icon_low_bg = 2131165306;

    public static int notification_tile_bg = 2131165307;

    public static int notify_panel_notification_icon_bg = 2131165308;

    private drawable() {
    }
  }

  public static final class id {
    public static int accessibility_action_clickable_span = 2131296256;

    public static int accessibility_custom_action_0 = 2131296257;

    public static int accessibility_custom_action_1 = 2131296258;

    public static int accessibility_custom_action_10 = 2131296259;

    public static int accessibility_custom_action_11 = 2131296260;

    public static int accessibility_custom_action_12 = 2131296261;

    public static int accessibility_custom_action_13 = 2131296262;

    public static int accessibility_custom_action_14 = 2131296263;

    public static int accessibility_custom_action_15 = 2131296264;

    public static int accessibility_custom_action_16 = 2131296265;

    public static int accessibility_custom_action_17 = 2131296266;

    public static int accessibility_custom_action_18 = 2131296267;

    public static int accessibility_custom_action_19 = 2131296268;

    public static int accessibility_custom_action_2 = 2131296269;

    public static int accessibility_custom_action_20 = 2131296270;

    public static int accessibility_custom_action_21 = 2131296271;

    public static int accessibility_custom_action_22 = 2131296272;

    public static int accessibility_custom_action_23 = 2131296273;

    public static int accessibility_custom_action_24 = 2131296274;

    public static int accessibility_custom_action_25 = 2131296275;

    public static int accessibility_custom_action_26 = 2131296276;

    public static int accessibility_custom_action_27 = 2131296277;

    public static int accessibility_custom_action_28 = 2131296278;

    public static int accessibility_custom_action_29 = 2131296279;

    public static int accessibility_custom_action_3 = 2131296280;

    public static int accessibility_custom_action_30 = 2131296281;

    public static int accessibility_custom_action_31 = 2131296282;

    public static int accessibility_custom_action_4 = 2131296283;

    public static int accessibility_custom_action_5 = 2131296284;

    public static int accessibility_custom_action_6 = 2131296285;

    public static int accessibility_custom_action_7 = 2131296286;

    public static int accessibility_custom_action_8 = 2131296287;

    public static int accessibility_custom_action_9 = 2131296288;

    public static int action_container = 2131296291;

    public static int action_divider = 2131296292;

    public static int action_image = 2131296293;

    public static int action_text = 2131296294;

    public static int actions = 2131296295;

    public static int async = 2131296299;

    public static int blocking = 2131296301;

    public static int chronometer = 2131296311;

    public static int dialog_button = 2131296316;

    public static int forever = 2131296379;

    public static int fragment_container_view_tag = 2131296382;

    public static int icon = 2131296386;

    public static int icon_group = 2131296387;

    public static int info = 2131296389;

    public static int italic = 2131296392;

    public static int line1 = 2131296394;

    public static int line3 = 2131296395;

    public static int normal = 2131296415;

    public static int notification_background = 2131296416;

    public static int notification_main_column = 2131296417;

    public static int notification_main_column_container = 2131296418;

    public static int right_icon = 2131296433;

    public static int right_side = 2131296434;

    public static int special_effects_controller_view_tag = 2131296437;

    public static int tag_accessibility_actions = 2131296447;

    public static int tag_accessibility_clickable_spans = 2131296448;

    public static int tag_accessibility_heading = 2131296449;

    public static int tag_accessibility_pane_title = 2131296450;

    public static int tag_screen_reader_focusable = 2131296454;

    public static int tag_transition_group = 2131296456;

    public static int tag_unhandled_key_event_manager = 2131296457;

    public static int tag_unhandled_key_listeners = 2131296458;

    public static int text = 2131296460;

    public static int text2 = 2131296461;

    public static int time = 2131296463;

    public static int title = 2131296464;

    public static int view_tree_lifecycle_owner = 2131296472;

    public static int view_tree_saved_state_registry_owner = 2131296473;

    public static int view_tree_view_model_store_owner = 2131296474;

    public static int visible_removing_fragment_view_tag = 2131296475;

    private id() {
    }
  }

  public static final class integer {
    public static int status_bar_notification_info_maxnum = 2131361795;

    private integer() {
    }
  }

  public static final class layout {
    public static int custom_dialog = 2131427333;

    public static int notification_action = 2131427349;

    public static int notification_action_tombstone = 2131427350;

    public static int notification_template_custom_big = 2131427357;

    public static int notification_template_icon_group = 2131427358;

    public static int notification_template_part_chronometer = 2131427362;

    public static int notification_template_part_time = 2131427363;

    private layout() {
    }
  }

  public static final class string {
    public static int status_bar_notification_info_overflow = 2131623988;

    private string() {
    }
  }

  public static final class style {
    public static int TextAppearance_Compat_Notification = 2131689510;

    public static int TextAppearance_Compat_Notification_Info = 2131689511;

    public static int TextAppearance_Compat_Notification_Line2 = 2131689513;

    public static int TextAppearance_Compat_Notification_Time = 2131689516;

    public static int TextAppearance_Compat_Notification_Title = 2131689518;

    public static int Widget_Compat_NotificationActionContainer = 2131689520;

    public static int Widget_Compat_NotificationActionText = 2131689521;

    private style() {
    }
  }

  public static final class styleable {
    public static int []ColorStateListItem = {16843173, 16843551, 16844359, 2130968578, 2130968611};

    public static int ColorStateListItem_alpha = 3;

    public static int ColorStateListItem_android_alpha = 1;

    public static int ColorStateListItem_android_color;

    public static int ColorStateListItem_android_lStar = 2;

    public static int ColorStateListItem_lStar = 4;

    public static int []FontFamily = {2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
        2130968601};

    public static int []FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968594, 2130968602,
        2130968603, 2130968604, 2130968655};

    public static int FontFamilyFont_android_font;

    public static int FontFamilyFont_android_fontStyle = 2;

    public static int FontFamilyFont_android_fontVariationSettings = 4;

    public static int FontFamilyFont_android_fontWeight = 1;

    public static int FontFamilyFont_android_ttcIndex = 3;

    public static int FontFamilyFont_font = 5;

    public static int FontFamilyFont_fontStyle = 6;

    public static int FontFamilyFont_fontVariationSettings = 7;

    public static int FontFamilyFont_fontWeight = 8;

    public static int FontFamilyFont_ttcIndex = 9;

    public static int FontFamily_fontProviderAuthority;

    public static int FontFamily_fontProviderCerts = 1;

    public static int FontFamily_fontProviderFetchStrategy = 2;

    public static int FontFamily_fontProviderFetchTimeout = 3;

    public static int FontFamily_fontProviderPackage = 4;

    public static int FontFamily_fontProviderQuery = 5;

    public static int FontFamily_fontProviderSystemFontFamily = 6;

    public static int []Fragment = {16842755, 16842960, 16842961};

    public static int Fragment_android_id = 1;

    public static int Fragment_android_name;

    public static int Fragment_android_tag = 2;

    public static int []FragmentContainerView = {16842755, 16842961};

    public static int FragmentContainerView_android_name;

    public static int FragmentContainerView_android_tag = 1;

    public static int []GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
        16843275, 16844048, 16844049, 16844050, 16844051};

    public static int []GradientColorItem = {16843173, 16844052};

    public static int GradientColorItem_android_color;

    public static int GradientColorItem_android_offset = 1;

    public static int GradientColor_android_centerColor = 7;

    public static int GradientColor_android_centerX = 3;

    public static int GradientColor_android_centerY = 4;

    public static int GradientColor_android_endColor = 1;

    public static int GradientColor_android_endX = 10;

    public static int GradientColor_android_endY = 11;

    public static int GradientColor_android_gradientRadius = 5;

    public static int GradientColor_android_startColor;

    public static int GradientColor_android_startX = 8;

    public static int GradientColor_android_startY = 9;

    public static int GradientColor_android_tileMode = 6;

    public static int GradientColor_android_type = 2;

    private styleable() {
    }
  }
}
