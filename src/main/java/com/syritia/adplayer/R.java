package com.syritia.adplayer;

/** @noinspection ALL*/
public final class R {
    private R() {}

    public static final class attr {
        public static final int allow_floating_above = 0x7f04003a;
        public static final int floating_scope = 0x7f040223;
        public static final int fullscreenBackgroundColor = 0x7f040249;
        public static final int fullscreenTextColor = 0x7f04024a;
        public static final int label = 0x7f0402b2;
        public static final int player_tag = 0x7f0403e6;

        private attr() {}
    }

    public static final class bool {
        public static final int leak_canary_watcher_auto_install = 0x7f050009;

        private bool() {}
    }

    public static final class color {
        public static final int ad_player_light_blue = 0x7f060027;
        public static final int black_overlay = 0x7f060034;

        private color() {}
    }

    public static final class dimen {
        public static final int split_margin = 0x7f070308;

        private dimen() {}
    }

    public static final class drawable {
        public static final int dr_background_av = 0x7f0800cd;
        public static final int dr_progress_av = 0x7f0800ce;
        public static final int dr_thumb_av = 0x7f0800cf;
        public static final int ic_base_mute = 0x7f08013c;
        public static final int ic_base_unmute = 0x7f08013d;
        public static final int ic_baseline_fullscreen_24 = 0x7f08013e;
        public static final int ic_baseline_fullscreen_exit_24 = 0x7f08013f;
        public static final int ic_close_white_on_black = 0x7f08014a;
        public static final int ic_mute_empty = 0x7f08021d;
        public static final int ic_pause_av = 0x7f080224;
        public static final int ic_pause_empty = 0x7f080226;
        public static final int ic_play_av = 0x7f080228;
        public static final int ic_play_empty = 0x7f080229;
        public static final int ic_playlist_next = 0x7f08022a;
        public static final int ic_skip = 0x7f080231;
        public static final int ic_unmute_empty = 0x7f08023d;
        public static final int playlist_item_highlight = 0x7f0802a2;

        private drawable() {}
    }

    public static final class id {
        public static final int ad_fullscreen = 0x7f0a0071;
        public static final int ad_mute_av = 0x7f0a0075;
        public static final int ad_pause_av = 0x7f0a0076;
        public static final int ad_play_av = 0x7f0a0077;
        public static final int ad_player_floating_close_button_id = 0x7f0a0078;
        public static final int ad_player_floating_placement_id = 0x7f0a0079;
        public static final int ad_player_split_view_id = 0x7f0a007a;
        public static final int ad_seekbar_av = 0x7f0a007b;
        public static final int ad_ui_container_av = 0x7f0a007e;
        public static final int ad_unmute_av = 0x7f0a007f;
        public static final int adplayer_fullscreen_container = 0x7f0a0084;
        public static final int split_view_button_mute = 0x7f0a0524;
        public static final int split_view_button_mute_text = 0x7f0a0525;
        public static final int split_view_button_pause = 0x7f0a0526;
        public static final int split_view_button_pause_text = 0x7f0a0527;
        public static final int split_view_button_skip = 0x7f0a0528;
        public static final int split_view_button_skip_text = 0x7f0a0529;
        public static final int split_view_skip_placeholder = 0x7f0a052a;
        public static final int split_view_title = 0x7f0a052b;
        public static final int view_split = 0x7f0a0613;

        private id() {}
    }

    public static final class layout {
        public static final int activity_ad_player_fullscreen = 0x7f0d001c;
        public static final int simple_player_controls = 0x7f0d011b;
        public static final int view_split = 0x7f0d0134;
        public static final int view_split_small = 0x7f0d0135;

        private layout() {}
    }

    public static final class string {
        public static final int background_analytics_service_description = 0x7f12003e;
        public static final int mute = 0x7f1201b8;
        public static final int pause = 0x7f1201d7;
        public static final int play = 0x7f1201e0;
        public static final int skip = 0x7f12022e;
        public static final int unmute = 0x7f12026a;

        private string() {}
    }

    public static final class style {
        public static final int ThemeOverlay_Android_aniview_inapp_FullscreenContainer = 0x7f1302d4;
        public static final int Theme_Android_aniview_inapp = 0x7f130265;
        public static final int Theme_Android_aniview_inapp_Fullscreen = 0x7f130266;
        public static final int Widget_Theme_Android_aniview_inapp_ActionBar_Fullscreen = 0x7f130499;

        private style() {}
    }

    public static final class styleable {
        public static final int AdPlayerPlacementView_allow_floating_above = 0;
        public static final int AdPlayerPlacementView_floating_scope = 1;
        public static final int AdPlayerPlacementView_label = 2;
        public static final int AdPlayerPlacementView_player_tag = 3;
        public static final int[] AdPlayerPlacementView = {
                com.syritia.adplayer.R.attr.allow_floating_above,
                com.syritia.adplayer.R.attr.floating_scope,
                com.syritia.adplayer.R.attr.label,
                com.syritia.adplayer.R.attr.player_tag
        };
        public static final int FullscreenAttrs_fullscreenBackgroundColor = 0;
        public static final int FullscreenAttrs_fullscreenTextColor = 1;
        public static final int[] FullscreenAttrs = {
                com.syritia.adplayer.R.attr.fullscreenBackgroundColor,
                com.syritia.adplayer.R.attr.fullscreenTextColor
        };

        private styleable() {}
    }
}
