package com.evrovan.udp.push;

public final class R {
    public static final class attr {
        public static final int font = 0x7f030098;
        public static final int fontProviderAuthority = 0x7f03009a;
        public static final int fontProviderCerts = 0x7f03009b;
        public static final int fontProviderFetchStrategy = 0x7f03009c;
        public static final int fontProviderFetchTimeout = 0x7f03009d;
        public static final int fontProviderPackage = 0x7f03009e;
        public static final int fontProviderQuery = 0x7f03009f;
        public static final int fontStyle = 0x7f0300a0;
        public static final int fontWeight = 0x7f0300a1;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f040000;
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f0500ab;
        public static final int notification_icon_bg_color = 0x7f0500ac;
        public static final int ripple_material_light = 0x7f0500cf;
        public static final int secondary_text_default_material_light = 0x7f0500d6;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f06009c;
        public static final int compat_button_inset_vertical_material = 0x7f06009d;
        public static final int compat_button_padding_horizontal_material = 0x7f06009e;
        public static final int compat_button_padding_vertical_material = 0x7f06009f;
        public static final int compat_control_corner_material = 0x7f0600a0;
        public static final int notification_action_icon_size = 0x7f060191;
        public static final int notification_action_text_size = 0x7f060192;
        public static final int notification_big_circle_margin = 0x7f060193;
        public static final int notification_content_margin_start = 0x7f060194;
        public static final int notification_large_icon_height = 0x7f060195;
        public static final int notification_large_icon_width = 0x7f060196;
        public static final int notification_main_column_padding_top = 0x7f060197;
        public static final int notification_media_narrow_margin = 0x7f060198;
        public static final int notification_right_icon_size = 0x7f060199;
        public static final int notification_right_side_padding_top = 0x7f06019a;
        public static final int notification_small_icon_background_padding = 0x7f06019b;
        public static final int notification_small_icon_size_as_large = 0x7f06019c;
        public static final int notification_subtext_size = 0x7f06019d;
        public static final int notification_top_pad = 0x7f06019e;
        public static final int notification_top_pad_large_text = 0x7f06019f;
    }

    public static final class drawable {
        public static final int notification_action_background = 0x7f070420;
        public static final int notification_bg = 0x7f070421;
        public static final int notification_bg_low = 0x7f070422;
        public static final int notification_bg_low_normal = 0x7f070423;
        public static final int notification_bg_low_pressed = 0x7f070424;
        public static final int notification_bg_normal = 0x7f070425;
        public static final int notification_bg_normal_pressed = 0x7f070426;
        public static final int notification_icon_background = 0x7f070427;
        public static final int notification_template_icon_bg = 0x7f070429;
        public static final int notification_template_icon_low_bg = 0x7f07042a;
        public static final int notification_tile_bg = 0x7f07042b;
        public static final int notify_panel_notification_icon_bg = 0x7f07042c;
        public static final int sg_push_default_big_icon = 0x7f07056f;
        public static final int sg_push_default_small_icon = 0x7f070570;
    }

    public static final class id {
        public static final int action_container = 0x7f08004f;
        public static final int action_divider = 0x7f080051;
        public static final int action_image = 0x7f080054;
        public static final int action_text = 0x7f08005b;
        public static final int actions = 0x7f080061;
        public static final int async = 0x7f08009b;
        public static final int blocking = 0x7f0800f5;
        public static final int chronometer = 0x7f08020b;
        public static final int forever = 0x7f08033f;
        public static final int icon = 0x7f080372;
        public static final int icon_group = 0x7f080379;
        public static final int info = 0x7f08038f;
        public static final int italic = 0x7f080391;
        public static final int line1 = 0x7f0803dc;
        public static final int line3 = 0x7f0803dd;
        public static final int normal = 0x7f080525;
        public static final int notification_background = 0x7f080527;
        public static final int notification_main_column = 0x7f080528;
        public static final int notification_main_column_container = 0x7f080529;
        public static final int right_icon = 0x7f08062a;
        public static final int right_side = 0x7f08062e;
        public static final int sg_push_big_icon = 0x7f08070d;
        public static final int sg_push_big_pic = 0x7f08070e;
        public static final int sg_push_content = 0x7f08070f;
        public static final int sg_push_info = 0x7f080710;
        public static final int sg_push_small_icon = 0x7f080711;
        public static final int sg_push_time = 0x7f080712;
        public static final int sg_push_title = 0x7f080713;
        public static final int text = 0x7f08083b;
        public static final int text2 = 0x7f08083c;
        public static final int time = 0x7f080843;
        public static final int title = 0x7f080847;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 0x7f09000e;
    }

    public static final class layout {
        public static final int notification_action = 0x7f0a0119;
        public static final int notification_action_tombstone = 0x7f0a011a;
        public static final int notification_template_custom_big = 0x7f0a0123;
        public static final int notification_template_icon_group = 0x7f0a0124;
        public static final int notification_template_part_chronometer = 0x7f0a0128;
        public static final int notification_template_part_time = 0x7f0a0129;
        public static final int sg_push_bigpic_notification = 0x7f0a018f;
        public static final int sg_push_custom_notifition = 0x7f0a0190;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 0x7f0d01d8;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f0e0120;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0e0121;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0e0123;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0e0126;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0e0128;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0e019b;
        public static final int Widget_Compat_NotificationActionText = 0x7f0e019c;
        public static final int sg_push_notification_text = 0x7f0e01d0;
        public static final int sg_push_notification_title = 0x7f0e01d1;
    }

    public static final class styleable {
        public static final int[] FontFamily = {
            0x7f03009a, 0x7f03009b, 0x7f03009c, 0x7f03009d,
            0x7f03009e, 0x7f03009f
        };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int[] FontFamilyFont = {
            0x01010532, 0x01010533, 0x0101053f, 0x7f030098,
            0x7f0300a0, 0x7f0300a1
        };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }
}
