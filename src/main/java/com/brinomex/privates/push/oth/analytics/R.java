package com.brinomex.privates.push.oth.analytics;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int jpush_btn_blue_bg = 2131165422;
        public static final int jpush_btn_grey_bg = 2131165423;
        public static final int jpush_cancel_btn_bg = 2131165424;
        public static final int jpush_close = 2131165425;
        public static final int jpush_interstitial_bg = 2131165426;

        private drawable() {}
    }

    public static final class id {
        public static final int banner = 2131230799;
        public static final int banner_content = 2131230800;
        public static final int bg_view = 2131230805;
        public static final int btn_countdown = 2131230817;
        public static final int btn_one = 2131230821;
        public static final int btn_parent_view = 2131230822;
        public static final int btn_two = 2131230826;
        public static final int container = 2131230864;
        public static final int content_view = 2131230868;
        public static final int countdown_container = 2131230869;
        public static final int frame = 2131230948;
        public static final int image = 2131230965;
        public static final int image_close = 2131230968;
        public static final int image_only = 2131230970;
        public static final int image_small = 2131230972;
        public static final int img_bottom_close = 2131230973;
        public static final int img_top_close = 2131230974;
        public static final int margeview = 2131231009;
        public static final int parent = 2131231031;
        public static final int text_content = 2131231132;
        public static final int text_title = 2131231133;
        public static final int view1 = 2131231168;
        public static final int view2 = 2131231169;

        private id() {}
    }

    public static final class layout {
        public static final int jpush_banner = 2131427417;
        public static final int jpush_full = 2131427418;
        public static final int jpush_interstitial = 2131427419;

        private layout() {}
    }

    public static final class string {
        public static final int BRINOMEX_PRIVATES_CHANNEL_high = 2131689472;
        public static final int BRINOMEX_PRIVATES_CHANNEL_low = 2131689473;
        public static final int BRINOMEX_PRIVATES_CHANNEL_normal = 2131689474;
        public static final int BRINOMEX_PRIVATES_CHANNEL_silence = 2131689475;

        private string() {}
    }
}
