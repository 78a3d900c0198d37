package androidx.core;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int alpha = 2130903079;
        public static final int font = 2130903186;
        public static final int fontProviderAuthority = 2130903188;
        public static final int fontProviderCerts = 2130903189;
        public static final int fontProviderFetchStrategy = 2130903190;
        public static final int fontProviderFetchTimeout = 2130903191;
        public static final int fontProviderPackage = 2130903192;
        public static final int fontProviderQuery = 2130903193;
        public static final int fontStyle = 2130903194;
        public static final int fontVariationSettings = 2130903195;
        public static final int fontWeight = 2130903196;
        public static final int ttcIndex = 2130903483;

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034180;
        public static final int notification_icon_bg_color = 2131034181;
        public static final int ripple_material_light = 2131034200;
        public static final int secondary_text_default_material_light = 2131034202;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099723;
        public static final int compat_button_inset_vertical_material = 2131099724;
        public static final int compat_button_padding_horizontal_material = 2131099725;
        public static final int compat_button_padding_vertical_material = 2131099726;
        public static final int compat_control_corner_material = 2131099727;
        public static final int compat_notification_large_icon_max_height = 2131099728;
        public static final int compat_notification_large_icon_max_width = 2131099729;
        public static final int notification_action_icon_size = 2131099775;
        public static final int notification_action_text_size = 2131099776;
        public static final int notification_big_circle_margin = 2131099777;
        public static final int notification_content_margin_start = 2131099778;
        public static final int notification_large_icon_height = 2131099779;
        public static final int notification_large_icon_width = 2131099780;
        public static final int notification_main_column_padding_top = 2131099781;
        public static final int notification_media_narrow_margin = 2131099782;
        public static final int notification_right_icon_size = 2131099783;
        public static final int notification_right_side_padding_top = 2131099784;
        public static final int notification_small_icon_background_padding = 2131099785;
        public static final int notification_small_icon_size_as_large = 2131099786;
        public static final int notification_subtext_size = 2131099787;
        public static final int notification_top_pad = 2131099788;
        public static final int notification_top_pad_large_text = 2131099789;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165330;
        public static final int notification_bg = 2131165331;
        public static final int notification_bg_low = 2131165332;
        public static final int notification_bg_low_normal = 2131165333;
        public static final int notification_bg_low_pressed = 2131165334;
        public static final int notification_bg_normal = 2131165335;
        public static final int notification_bg_normal_pressed = 2131165336;
        public static final int notification_icon_background = 2131165337;
        public static final int notification_template_icon_bg = 2131165338;
        public static final int notification_template_icon_low_bg = 2131165339;
        public static final int notification_tile_bg = 2131165340;
        public static final int notify_panel_notification_icon_bg = 2131165341;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131230738;
        public static final int action_divider = 2131230740;
        public static final int action_image = 2131230741;
        public static final int action_text = 2131230747;
        public static final int actions = 2131230748;
        public static final int async = 2131230754;
        public static final int blocking = 2131230759;
        public static final int chronometer = 2131230783;
        public static final int forever = 2131230821;
        public static final int icon = 2131230884;
        public static final int icon_group = 2131230885;
        public static final int info = 2131230889;
        public static final int italic = 2131230891;
        public static final int line1 = 2131230912;
        public static final int line3 = 2131230913;
        public static final int normal = 2131230956;
        public static final int notification_background = 2131230957;
        public static final int notification_main_column = 2131230958;
        public static final int notification_main_column_container = 2131230959;
        public static final int right_icon = 2131230987;
        public static final int right_side = 2131230988;
        public static final int tag_transition_group = 2131231029;
        public static final int tag_unhandled_key_event_manager = 2131231030;
        public static final int tag_unhandled_key_listeners = 2131231031;
        public static final int text = 2131231032;
        public static final int text2 = 2131231033;
        public static final int time = 2131231036;
        public static final int title = 2131231038;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131296261;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131361873;
        public static final int notification_action_tombstone = 2131361874;
        public static final int notification_template_custom_big = 2131361875;
        public static final int notification_template_icon_group = 2131361876;
        public static final int notification_template_part_chronometer = 2131361877;
        public static final int notification_template_part_time = 2131361878;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131558473;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131624177;
        public static final int TextAppearance_Compat_Notification_Info = 2131624178;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131624179;
        public static final int TextAppearance_Compat_Notification_Time = 2131624180;
        public static final int TextAppearance_Compat_Notification_Title = 2131624181;
        public static final int Widget_Compat_NotificationActionContainer = 2131624286;
        public static final int Widget_Compat_NotificationActionText = 2131624287;

        private style() {
        }
    }

    public static final class styleable {
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        public static final int[] ColorStateListItem = new int[]{16843173, 16843551, R.attr.alpha};
        public static final int[] FontFamily = new int[]{R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, R.attr.font, R.attr.fontStyle, R.attr.fontVariationSettings, R.attr.fontWeight, R.attr.ttcIndex};
        public static final int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] GradientColorItem = new int[]{16843173, 16844052};

        private styleable() {
        }
    }
}
