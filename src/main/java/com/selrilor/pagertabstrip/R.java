package com.selrilor.pagertabstrip;

public final class R {
    public static final class attr {
        public static final int coordinatorLayoutStyle = 2130903156;
        public static final int font = 2130903192;
        public static final int fontProviderAuthority = 2130903194;
        public static final int fontProviderCerts = 2130903195;
        public static final int fontProviderFetchStrategy = 2130903196;
        public static final int fontProviderFetchTimeout = 2130903197;
        public static final int fontProviderPackage = 2130903198;
        public static final int fontProviderQuery = 2130903199;
        public static final int fontStyle = 2130903200;
        public static final int fontWeight = 2130903201;
        public static final int keylines = 2130903221;
        public static final int layout_anchor = 2130903224;
        public static final int layout_anchorGravity = 2130903225;
        public static final int layout_behavior = 2130903226;
        public static final int layout_dodgeInsetEdges = 2130903268;
        public static final int layout_insetEdge = 2130903277;
        public static final int layout_keyline = 2130903278;
        public static final int statusBarBackground = 2130903396;
        public static final int tabDividerColor = 2130903410;
        public static final int tabDividerPadding = 2130903411;
        public static final int tabIconHeight = 2130903412;
        public static final int tabIconToTextPadding = 2130903413;
        public static final int tabIconWidth = 2130903414;
        public static final int tabIndicatorColor = 2130903415;
        public static final int tabIndicatorHeight = 2130903416;
        public static final int tabIndicatorPadding = 2130903417;
        public static final int tabIndicatorScrollOffset = 2130903418;
        public static final int tabItemBackground = 2130903419;
        public static final int tabItemPaddingLeftRight = 2130903420;
        public static final int tabShouldExpand = 2130903421;
        public static final int tabStyle = 2130903422;
        public static final int tabTextAllCaps = 2130903423;
        public static final int tabTextColor = 2130903424;
        public static final int tabTextPaddingButtom = 2130903425;
        public static final int tabTextSelectedColor = 2130903426;
        public static final int tabTextSize = 2130903427;
        public static final int tabTextStyle = 2130903428;
        public static final int tabUnderlineColor = 2130903429;
        public static final int tabUnderlineHeight = 2130903430;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class color {
        public static final int background_tab_pressed = 2131034150;
        public static final int defalut = 2131034215;
        public static final int notification_action_color_filter = 2131034283;
        public static final int notification_icon_bg_color = 2131034284;
        public static final int notification_material_background_media_default_color = 2131034285;
        public static final int primary_text_default_material_dark = 2131034304;
        public static final int qqzone = 2131034315;
        public static final int ripple_material_light = 2131034319;
        public static final int secondary_text_default_material_dark = 2131034325;
        public static final int secondary_text_default_material_light = 2131034326;
        public static final int sina = 2131034336;
        public static final int wechat = 2131034408;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099730;
        public static final int activity_vertical_margin = 2131099731;
        public static final int compat_button_inset_horizontal_material = 2131099804;
        public static final int compat_button_inset_vertical_material = 2131099805;
        public static final int compat_button_padding_horizontal_material = 2131099806;
        public static final int compat_button_padding_vertical_material = 2131099807;
        public static final int compat_control_corner_material = 2131099808;
        public static final int notification_action_icon_size = 2131100049;
        public static final int notification_action_text_size = 2131100050;
        public static final int notification_big_circle_margin = 2131100051;
        public static final int notification_content_margin_start = 2131100052;
        public static final int notification_large_icon_height = 2131100053;
        public static final int notification_large_icon_width = 2131100054;
        public static final int notification_main_column_padding_top = 2131100055;
        public static final int notification_media_narrow_margin = 2131100056;
        public static final int notification_right_icon_size = 2131100057;
        public static final int notification_right_side_padding_top = 2131100058;
        public static final int notification_small_icon_background_padding = 2131100059;
        public static final int notification_small_icon_size_as_large = 2131100060;
        public static final int notification_subtext_size = 2131100061;
        public static final int notification_top_pad = 2131100062;
        public static final int notification_top_pad_large_text = 2131100063;
    }

    public static final class drawable {
        public static final int bg_tab_strip = 2131165386;
        public static final int notification_action_background = 2131166240;
        public static final int notification_bg = 2131166241;
        public static final int notification_bg_low = 2131166242;
        public static final int notification_bg_low_normal = 2131166243;
        public static final int notification_bg_low_pressed = 2131166244;
        public static final int notification_bg_normal = 2131166245;
        public static final int notification_bg_normal_pressed = 2131166246;
        public static final int notification_icon_background = 2131166247;
        public static final int notification_template_icon_bg = 2131166249;
        public static final int notification_template_icon_low_bg = 2131166250;
        public static final int notification_tile_bg = 2131166251;
        public static final int notify_panel_notification_icon_bg = 2131166252;
    }

    public static final class id {
        public static final int action0 = 2131230771;
        public static final int action_container = 2131230799;
        public static final int action_divider = 2131230801;
        public static final int action_image = 2131230804;
        public static final int action_text = 2131230811;
        public static final int actions = 2131230817;
        public static final int async = 2131230875;
        public static final int blocking = 2131230965;
        public static final int boldText = 2131230968;
        public static final int bottom = 2131230972;
        public static final int cancel_action = 2131231101;
        public static final int chronometer = 2131231243;
        public static final int defaultText = 2131231407;
        public static final int end = 2131231488;
        public static final int end_padder = 2131231489;
        public static final int forever = 2131231551;
        public static final int icon = 2131231602;
        public static final int iconAboveToTextStyle = 2131231603;
        public static final int iconLeftToTextStyle = 2131231604;
        public static final int iconStyle = 2131231605;
        public static final int icon_group = 2131231609;
        public static final int info = 2131231631;
        public static final int italic = 2131231633;
        public static final int left = 2131231702;
        public static final int line1 = 2131231708;
        public static final int line3 = 2131231709;
        public static final int media_actions = 2131231930;
        public static final int none = 2131232036;
        public static final int normal = 2131232037;
        public static final int notification_background = 2131232039;
        public static final int notification_main_column = 2131232040;
        public static final int notification_main_column_container = 2131232041;
        public static final int right = 2131232296;
        public static final int right_icon = 2131232298;
        public static final int right_side = 2131232302;
        public static final int start = 2131232790;
        public static final int status_bar_latest_event_content = 2131232791;
        public static final int tag_transition_group = 2131232826;
        public static final int text = 2131232827;
        public static final int text2 = 2131232828;
        public static final int textStyle = 2131232831;
        public static final int time = 2131232835;
        public static final int title = 2131232839;
        public static final int top = 2131232896;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131296258;
        public static final int status_bar_notification_info_maxnum = 2131296270;
    }

    public static final class layout {
        public static final int notification_action = 2131362073;
        public static final int notification_action_tombstone = 2131362074;
        public static final int notification_media_action = 2131362076;
        public static final int notification_media_cancel_action = 2131362077;
        public static final int notification_template_big_media = 2131362079;
        public static final int notification_template_big_media_custom = 2131362080;
        public static final int notification_template_big_media_narrow = 2131362081;
        public static final int notification_template_big_media_narrow_custom = 2131362082;
        public static final int notification_template_custom_big = 2131362083;
        public static final int notification_template_icon_group = 2131362084;
        public static final int notification_template_lines_media = 2131362085;
        public static final int notification_template_media = 2131362086;
        public static final int notification_template_media_custom = 2131362087;
        public static final int notification_template_part_chronometer = 2131362088;
        public static final int notification_template_part_time = 2131362089;
    }

    public static final class string {
        public static final int action_settings = 2131558435;
        public static final int app_name = 2131558448;
        public static final int hello_world = 2131558611;
        public static final int status_bar_notification_info_overflow = 2131558872;
    }

    public static final class style {
        public static final int AppTheme = 2131623949;
        public static final int TextAppearance_Compat_Notification = 2131624224;
        public static final int TextAppearance_Compat_Notification_Info = 2131624225;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131624226;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131624227;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131624228;
        public static final int TextAppearance_Compat_Notification_Media = 2131624229;
        public static final int TextAppearance_Compat_Notification_Time = 2131624230;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131624231;
        public static final int TextAppearance_Compat_Notification_Title = 2131624232;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131624233;
        public static final int Widget_Compat_NotificationActionContainer = 2131624347;
        public static final int Widget_Compat_NotificationActionText = 2131624348;
        public static final int Widget_Support_CoordinatorLayout = 2131624349;
    }

    public static final class styleable {
        public static final int[] CoordinatorLayout = {2130903221, 2130903396};
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] CoordinatorLayout_Layout = {16842931, 2130903224, 2130903225, 2130903226, 2130903268, 2130903277, 2130903278};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int[] FontFamily = {2130903194, 2130903195, 2130903196, 2130903197, 2130903198, 2130903199};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130903192, 2130903200, 2130903201};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int[] PagerSlidingTabStrip = {2130903410, 2130903411, 2130903412, 2130903413, 2130903414, 2130903415, 2130903416, 2130903417, 2130903418, 2130903419, 2130903420, 2130903421, 2130903422, 2130903423, 2130903424, 2130903425, 2130903426, 2130903427, 2130903428, 2130903429, 2130903430};
        public static final int PagerSlidingTabStrip_tabDividerColor = 0;
        public static final int PagerSlidingTabStrip_tabDividerPadding = 1;
        public static final int PagerSlidingTabStrip_tabIconHeight = 2;
        public static final int PagerSlidingTabStrip_tabIconToTextPadding = 3;
        public static final int PagerSlidingTabStrip_tabIconWidth = 4;
        public static final int PagerSlidingTabStrip_tabIndicatorColor = 5;
        public static final int PagerSlidingTabStrip_tabIndicatorHeight = 6;
        public static final int PagerSlidingTabStrip_tabIndicatorPadding = 7;
        public static final int PagerSlidingTabStrip_tabIndicatorScrollOffset = 8;
        public static final int PagerSlidingTabStrip_tabItemBackground = 9;
        public static final int PagerSlidingTabStrip_tabItemPaddingLeftRight = 10;
        public static final int PagerSlidingTabStrip_tabShouldExpand = 11;
        public static final int PagerSlidingTabStrip_tabStyle = 12;
        public static final int PagerSlidingTabStrip_tabTextAllCaps = 13;
        public static final int PagerSlidingTabStrip_tabTextColor = 14;
        public static final int PagerSlidingTabStrip_tabTextPaddingButtom = 15;
        public static final int PagerSlidingTabStrip_tabTextSelectedColor = 16;
        public static final int PagerSlidingTabStrip_tabTextSize = 17;
        public static final int PagerSlidingTabStrip_tabTextStyle = 18;
        public static final int PagerSlidingTabStrip_tabUnderlineColor = 19;
        public static final int PagerSlidingTabStrip_tabUnderlineHeight = 20;
    }
}
