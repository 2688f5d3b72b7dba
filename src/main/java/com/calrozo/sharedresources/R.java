package com.calrozo.sharedresources;

public final class R {
    private R() {}

    public static final class dimen {
        private dimen() {}
        public static final int default_padding=2131099761;

        public static final int ldp_button_height=2131099835;

        public static final int ldp_font_body_1=2131099838;
        public static final int ldp_font_body_2=2131099839;
        public static final int ldp_font_button=2131099840;
        public static final int ldp_font_head_line=2131099841;
        public static final int ldp_font_subheader=2131099842;
        public static final int ldp_font_title=2131099843;

        public static final int ldp_video_play_button_height=2131099857;
        public static final int ldp_video_play_button_width=2131099858;
    }

    public static final class color {

        private color() {}
        public static final int dark_29=2131034198;
        public static final int dark_42=2131034199;
        public static final int dark_51=2131034200;

        public static final int ldp_black_transparent=2131034224;
        public static final int ldp_dp24_color_main_light=2131034225;
        public static final int ldp_main_background=2131034226;
        public static final int ldp_share_button_background=2131034227;
        public static final int ldp_share_button_background_light=2131034228;
        public static final int ldp_white=2131034233;
        public static final int ldp_white_alpha1=2131034234;
        public static final int text_grey=2131034311;
        public static final int text_pad_label=2131034313;
        public static final int white=2131034316;
        public static final int white_text_main=2131034317;
    }
    public static final class string {
        private string(){}

        public static final int pref_is_onboarding_shown=2131689666;

        public static final int onboarding_button_disableSound=2131689621;
        public static final int onboarding_button_enableSound=2131689622;

        public static final int onboarding_button_nextScreen=2131689623;

        public static final int onboarding_button_skip=2131689624;

        public static final int error_downloading_presets=2131689590;
        public static final int error_downloading_presets_try_again=2131689591;
    }
}
