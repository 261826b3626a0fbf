package com.velberen;

public final class R {

    public final static class layout {
        public final static int notification_template_custom_big=2131362083;

        public final static int notification_template_icon_group=2131362084;

        public final static int notification_template_part_chronometer=2131362088;

        public final static int notification_template_part_time=2131362089;

        public final static int notification_action_tombstone=2131362074;

        public final static int notification_media_action=2131362076;

        public final static int notification_media_cancel_action=2131362077;

        public final static int notification_template_big_media=2131362079;

        public final static int notification_template_big_media_narrow=2131362081;

        public final static int notification_template_lines_media=2131362085;

        public final static int notification_template_media=2131362086;

        public final static int notification_action=2131362073;

        public final static int notification_template_big_media_narrow_custom=2131362082;

        public final static int notification_template_big_media_custom=2131362080;

        public final static int notification_template_media_custom=2131362087;
    }

    public final static class drawable {
        public final static int notification_bg_low_pressed=2131166244;

        public final static int notification_bg_normal_pressed=2131166246;

        public final static int notification_icon_background=2131166247;

        public final static int notification_template_icon_low_bg=2131166250;

        public final static int notification_tile_bg=2131166251;

        public final static int notify_panel_notification_icon_bg=2131166252;

        public final static int notification_template_icon_bg=2131166249;

        public final static int notification_action_background=2131166240;

        public final static int notification_bg=2131166241;

        public final static int notification_bg_low=2131166242;

        public final static int notification_bg_low_normal=2131166243;

        public final static int notification_bg_normal=2131166245;
    }

    public final static class attr {
        public final static int layout_keyline=2130903278;

        public final static int keylines=2130903221;

        public final static int layout_anchorGravity=2130903225;

        public final static int layout_dodgeInsetEdges=2130903268;

        public final static int statusBarBackground=2130903396;

        public final static int layout_anchor=2130903224;

        public final static int layout_insetEdge=2130903277;

        public final static int layout_behavior=2130903226;

        public final static int coordinatorLayoutStyle=2130903156;

        public final static int fontProviderAuthority=2130903194;

        public final static int fontStyle=2130903200;

        public final static int fontProviderCerts=2130903195;

        public final static int font=2130903192;

        public final static int fontProviderQuery=2130903199;

        public final static int fontProviderFetchTimeout=2130903197;

        public final static int fontWeight=2130903201;

        public final static int fontProviderPackage=2130903198;

        public final static int fontProviderFetchStrategy=2130903196;
    }

    public final static class style {
        public final static int Widget_Compat_NotificationActionContainer=2131624347;

        public final static int Widget_Support_CoordinatorLayout=2131624349;

        public final static int Widget_Compat_NotificationActionText=2131624348;

        public final static int TextAppearance_Compat_Notification_Info_Media=2131624226;

        public final static int TextAppearance_Compat_Notification_Line2=2131624227;

        public final static int TextAppearance_Compat_Notification_Time=2131624230;

        public final static int TextAppearance_Compat_Notification_Title_Media=2131624233;

        public final static int TextAppearance_Compat_Notification_Info=2131624225;

        public final static int TextAppearance_Compat_Notification_Line2_Media=2131624228;

        public final static int TextAppearance_Compat_Notification_Time_Media=2131624231;

        public final static int TextAppearance_Compat_Notification_Media=2131624229;

        public final static int TextAppearance_Compat_Notification_Title=2131624232;

        public final static int TextAppearance_Compat_Notification=2131624224;
    }

    public final static class color {
        public final static int notification_action_color_filter=2131034283;

        public final static int secondary_text_default_material_light=2131034326;

        public final static int tgl_normal_gray_border_color=2131034387;

        public final static int notification_icon_bg_color=2131034284;

        public final static int notification_material_background_media_default_color=2131034285;

        public final static int primary_text_default_material_dark=2131034304;

        public final static int ripple_material_light=2131034319;

        public final static int secondary_text_default_material_dark=2131034325;
    }

    public final static class dimen {
        public final static int notification_content_margin_start=2131100052;

        public final static int notification_large_icon_height=2131100053;

        public final static int notification_big_circle_margin=2131100051;

        public final static int compat_button_inset_vertical_material=2131099805;

        public final static int notification_right_side_padding_top=2131100058;

        public final static int compat_button_padding_vertical_material=2131099807;

        public final static int compat_button_inset_horizontal_material=2131099804;

        public final static int compat_control_corner_material=2131099808;

        public final static int notification_small_icon_size_as_large=2131100060;

        public final static int notification_subtext_size=2131100061;

        public final static int notification_action_icon_size=2131100049;

        public final static int notification_action_text_size=2131100050;

        public final static int notification_media_narrow_margin=2131100056;

        public final static int notification_small_icon_background_padding=2131100059;

        public final static int compat_button_padding_horizontal_material=2131099806;

        public final static int notification_large_icon_width=2131100054;

        public final static int notification_main_column_padding_top=2131100055;

        public final static int notification_top_pad_large_text=2131100063;

        public final static int notification_top_pad=2131100062;

        public final static int notification_right_icon_size=2131100057;
    }

    public final static class integer {
        public final static int cancel_button_image_alpha=2131296258;

        public final static int status_bar_notification_info_maxnum=2131296270;
    }

    public final static class string {
        public final static int status_bar_notification_info_overflow=2131558872;

        public final static int app_name=2131558448;
    }

    public final static class id {
        public final static int icon=2131231602;

        public final static int left=2131231702;

        public final static int italic=2131231633;

        public final static int time=2131232835;

        public final static int notification_main_column=2131232040;

        public final static int none=2131232036;

        public final static int action_container=2131230799;

        public final static int blocking=2131230965;

        public final static int cancel_action=2131231101;

        public final static int action_image=2131230804;

        public final static int right_side=2131232302;

        public final static int end_padder=2131231489;

        public final static int media_actions=2131231930;

        public final static int action_text=2131230811;

        public final static int end=2131231488;

        public final static int line1=2131231708;

        public final static int icon_group=2131231609;

        public final static int normal=2131232037;

        public final static int async=2131230875;

        public final static int text2=2131232828;

        public final static int actions=2131230817;

        public final static int text=2131232827;

        public final static int top=2131232896;

        public final static int right=2131232296;

        public final static int forever=2131231551;

        public final static int info=2131231631;

        public final static int notification_main_column_container=2131232041;

        public final static int action_divider=2131230801;

        public final static int bottom=2131230972;

        public final static int right_icon=2131232298;

        public final static int chronometer=2131231243;

        public final static int line3=2131231709;

        public final static int start=2131232790;

        public final static int action0=2131230771;

        public final static int notification_background=2131232039;

        public final static int status_bar_latest_event_content=2131232791;

        public final static int tag_transition_group=2131232826;

        public final static int title=2131232839;
    }

    public final static class anim {
        public final static int control_zt_anim_slide_out_left=2130771987;

        public final static int control_zt_anim_slide_in_right=2130771986;
    }

    public final static class bool {
        public final static int abc_action_bar_embed_tabs=2130968576;
    }

    public final static class raw {
        public final static int libframesequence_doutu=2131492871;
    }

    public final static class styleable {
        public final static int FontFamilyFont_font=0x00000003;

        public final static int FontFamilyFont_fontWeight=0x00000005;

        public final static int CoordinatorLayout_statusBarBackground=0x00000001;

        public final static int FontFamily_fontProviderPackage=0x00000004;

        public final static int CoordinatorLayout_Layout_layout_dodgeInsetEdges=0x00000004;

        public final static int CoordinatorLayout_Layout_android_layout_gravity=0x00000000;

        public final static int CoordinatorLayout_Layout_layout_anchor=0x00000001;

        public final static int FontFamilyFont_android_font=0x00000000;

        public final static int CoordinatorLayout_Layout_layout_keyline=0x00000006;

        public final static int FontFamily_fontProviderCerts=0x00000001;

        public final static int FontFamilyFont_android_fontStyle=0x00000002;

        public final static int FontFamily_fontProviderFetchStrategy=0x00000002;

        public final static int CoordinatorLayout_Layout_layout_anchorGravity=0x00000002;

        public final static int FontFamilyFont_fontStyle=0x00000004;

        public final static int FontFamily_fontProviderFetchTimeout=0x00000003;

        public final static int FontFamilyFont_android_fontWeight=0x00000001;

        public final static int FontFamily_fontProviderQuery=0x00000005;

        public final static int CoordinatorLayout_Layout_layout_insetEdge=0x00000005;

        public final static int CoordinatorLayout_Layout_layout_behavior=0x00000003;

        public final static int FontFamily_fontProviderAuthority=0x00000000;

        public final static int CoordinatorLayout_keylines=0x00000000;

        public final static int[] CoordinatorLayout_Layout={16842931
            ,2130903224,2130903225,2130903226,2130903268,2130903277,2130903278};

        public final static int[] CoordinatorLayout={2130903221,2130903396};

        public final static int[] FontFamily={2130903194,2130903195,2130903196,2130903197,2130903198
            ,2130903199};

        public final static int[] FontFamilyFont={16844082,16844083,16844095,2130903192,2130903200
            ,2130903201};
    }
}
