package com.baoyz.swipemenulistview;

public final class R {

    private R() {
    }

    public static final class styleable {

        public final static int[] CoordinatorLayout = { R.attr.keylines, R.attr.statusBarBackground };
        public final static int CoordinatorLayout_keylines = 0;
        public final static int CoordinatorLayout_statusBarBackground = 1;
        public final static int[] CoordinatorLayout_Layout = { android.R.attr.layout_gravity,
                R.attr.layout_anchor, R.attr.layout_anchorGravity, R.attr.layout_behavior,
                R.attr.layout_dodgeInsetEdges, R.attr.layout_insetEdge, R.attr.layout_keyline };
        /**
         * @android:attr/layout_gravity
         */
        public final static int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public final static int CoordinatorLayout_Layout_layout_anchor = 1;
        public final static int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public final static int CoordinatorLayout_Layout_layout_behavior = 3;
        public final static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public final static int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public final static int CoordinatorLayout_Layout_layout_keyline = 6;

        public final static int[] FontFamily = { R.attr.fontProviderAuthority,
                R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy,
                R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery };
        public final static int FontFamily_fontProviderAuthority = 0;
        public final static int FontFamily_fontProviderCerts = 1;
        public final static int FontFamily_fontProviderFetchStrategy = 2;
        public final static int FontFamily_fontProviderFetchTimeout = 3;
        public final static int FontFamily_fontProviderPackage = 4;
        public final static int FontFamily_fontProviderQuery = 5;

        public final static int[] FontFamilyFont = { android.R.attr.font, android.R.attr.fontWeight,
                android.R.attr.fontStyle, R.attr.font, R.attr.fontStyle, R.attr.fontWeight };
        public final static int FontFamilyFont_android_font = 0;
        public final static int FontFamilyFont_android_fontWeight = 1;
        public final static int FontFamilyFont_android_fontStyle = 2;
        public final static int FontFamilyFont_font = 3;
        public final static int FontFamilyFont_fontStyle = 4;
        public final static int FontFamilyFont_fontWeight = 5;

        private styleable() {
        }
    }

    public static final class style {
        public final static int TextAppearance_Compat_Notification = 2131689745;

        public final static int TextAppearance_Compat_Notification_Info = 2131689746;

        public final static int TextAppearance_Compat_Notification_Info_Media = 2131689747;

        public final static int TextAppearance_Compat_Notification_Line2 = 2131689748;

        public final static int TextAppearance_Compat_Notification_Line2_Media = 2131689749;

        public final static int TextAppearance_Compat_Notification_Media = 2131689750;

        public final static int TextAppearance_Compat_Notification_Time = 2131689751;

        public final static int TextAppearance_Compat_Notification_Time_Media = 2131689752;

        public final static int TextAppearance_Compat_Notification_Title = 2131689753;

        public final static int TextAppearance_Compat_Notification_Title_Media = 2131689754;

        public final static int Widget_Compat_NotificationActionContainer = 2131689882;

        public final static int Widget_Compat_NotificationActionText = 2131689883;

        public final static int Widget_Support_CoordinatorLayout = 2131689896;

        private style() {
        }
    }

    public static final class string {
        public final static int status_bar_notification_info_overflow = 2131624346;

        private string() {
        }
    }

    public static final class layout {
        public final static int notification_action = 2131427424;
        public final static int notification_action_tombstone = 2131427425;
        public final static int notification_media_action = 2131427426;
        public final static int notification_media_cancel_action = 2131427427;
        public final static int notification_template_big_media = 2131427428;
        public final static int notification_template_big_media_custom = 2131427429;
        public final static int notification_template_big_media_narrow = 2131427430;
        public final static int notification_template_big_media_narrow_custom = 2131427431;
        public final static int notification_template_custom_big = 2131427432;
        public final static int notification_template_icon_group = 2131427433;
        public final static int notification_template_lines_media = 2131427434;
        public final static int notification_template_media = 2131427435;
        public final static int notification_template_media_custom = 2131427436;
        public final static int notification_template_part_chronometer = 2131427437;
        public final static int notification_template_part_time = 2131427438;

        private layout() {
        }
    }

    public static final class integer {
        public final static int cancel_button_image_alpha = 2131296261;
        public final static int status_bar_notification_info_maxnum = 2131296277;

        private integer() {
        }
    }

    public static final class id {
        public final static int action0 = 2131230726;
        public final static int action_container = 2131230734;
        public final static int action_divider = 2131230737;
        public final static int action_image = 2131230738;
        public final static int action_text = 2131230746;
        public final static int actions = 2131230748;
        public final static int async = 2131230758;
        public final static int blocking = 2131230761;
        public final static int bottom = 2131230762;
        public final static int cancel_action = 2131230784;
        public final static int chronometer = 2131230792;
        public final static int end = 2131230852;
        public final static int end_padder = 2131230853;
        public final static int forever = 2131230868;
        public final static int icon = 2131230884;
        public final static int icon_group = 2131230885;
        public final static int info = 2131230907;
        public final static int italic = 2131230913;
        public final static int left = 2131230937;
        public final static int line1 = 2131230940;
        public final static int line3 = 2131230941;
        public final static int media_actions = 2131230962;
        public final static int none = 2131230977;
        public final static int normal = 2131230978;
        public final static int notification_background = 2131230979;
        public final static int notification_main_column = 2131230980;
        public final static int notification_main_column_container = 2131230981;
        public final static int right = 2131231015;
        public final static int right_icon = 2131231016;
        public final static int right_side = 2131231017;
        public final static int start = 2131231065;
        public final static int status_bar_latest_event_content = 2131231066;
        public final static int tag_transition_group = 2131231072;
        public final static int text = 2131231077;
        public final static int text2 = 2131231078;
        public final static int time = 2131231143;
        public final static int title = 2131231144;
        public final static int top = 2131231149;

        private id() {
        }
    }

    public static final class drawable {
        public final static int notification_action_background = 2131165385;
        public final static int notification_bg = 2131165386;
        public final static int notification_bg_low = 2131165387;
        public final static int notification_bg_low_normal = 2131165388;
        public final static int notification_bg_low_pressed = 2131165389;
        public final static int notification_bg_normal = 2131165390;
        public final static int notification_bg_normal_pressed = 2131165391;
        public final static int notification_icon_background = 2131165392;
        public final static int notification_template_icon_bg = 2131165393;
        public final static int notification_template_icon_low_bg = 2131165394;
        public final static int notification_tile_bg = 2131165395;
        public final static int notify_panel_notification_icon_bg = 2131165396;

        private drawable() {
        }
    }

    public static final class dimen {
        public final static int compat_button_inset_horizontal_material = 2131099734;

        public final static int compat_button_inset_vertical_material = 2131099735;

        public final static int compat_button_padding_horizontal_material = 2131099736;

        public final static int compat_button_padding_vertical_material = 2131099737;

        public final static int compat_control_corner_material = 2131099738;

        public final static int notification_action_icon_size = 2131099859;
        public final static int notification_action_text_size = 2131099860;
        public final static int notification_big_circle_margin = 2131099861;
        public final static int notification_content_margin_start = 2131099862;
        public final static int notification_large_icon_height = 2131099863;
        public final static int notification_large_icon_width = 2131099864;
        public final static int notification_main_column_padding_top = 2131099865;
        public final static int notification_media_narrow_margin = 2131099866;
        public final static int notification_right_icon_size = 2131099867;
        public final static int notification_right_side_padding_top = 2131099868;
        public final static int notification_small_icon_background_padding = 2131099869;
        public final static int notification_small_icon_size_as_large = 2131099870;
        public final static int notification_subtext_size = 2131099871;
        public final static int notification_top_pad = 2131099872;
        public final static int notification_top_pad_large_text = 2131099873;

        private dimen() {
        }
    }

    public static final class color {
        public final static int notification_action_color_filter = 2131034252;

        public final static int notification_icon_bg_color = 2131034253;

        public final static int notification_material_background_media_default_color = 2131034254;

        public final static int primary_text_default_material_dark = 2131034263;

        public final static int ripple_material_light = 2131034270;

        public final static int secondary_text_default_material_dark = 2131034271;

        public final static int secondary_text_default_material_light = 2131034272;

        private color() {
        }
    }

    public static final class bool {
        public final static int abc_action_bar_embed_tabs = 2130968576;

        private bool() {
        }
    }

    public static final class attr {
        public final static int coordinatorLayoutStyle = 2130903163;

        public final static int font = 2130903209;

        public final static int fontProviderAuthority = 2130903211;
        public final static int fontProviderCerts = 2130903212;
        public final static int fontProviderFetchStrategy = 2130903213;
        public final static int fontProviderFetchTimeout = 2130903214;
        public final static int fontProviderPackage = 2130903215;
        public final static int fontProviderQuery = 2130903216;
        public final static int fontStyle = 2130903217;
        public final static int fontWeight = 2130903218;

        public final static int keylines = 2130903254;

        public final static int layout_anchor = 2130903257;

        public final static int layout_anchorGravity = 2130903258;

        public final static int layout_behavior = 2130903259;

        public final static int layout_dodgeInsetEdges = 2130903262;

        public final static int layout_insetEdge = 2130903263;

        public final static int layout_keyline = 2130903264;

        public final static int statusBarBackground = 2130903350;

        private attr() {
        }
    }
}
