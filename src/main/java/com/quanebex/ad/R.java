package com.quanebex.ad;

public final class R {
    /**
     * View ids looked up in the ad layouts; they must match the ids declared in those layout files.
     */
    public static final class id {

        /**
         * <p>Reference to the id name for <code>ad_videoview</code>.</p>
         */
        public static final int ad_videoview = 2131361864;

        /**
         * <p>Reference to the id name for <code>fl_content</code>.</p>
         */
        public static final int fl_content = 2131362088;

        /**
         * <p>Reference to the id name for <code>iv_barcode</code>.</p>
         */
        public static final int iv_barcode = 2131362140;

        /**
         * <p>Reference to the id name for <code>tv_ad</code>.</p>
         */
        public static final int tv_ad = 2131362448;

        /**
         * <p>Reference to the id name for <code>tv_count_down</code>.</p>
         */
        public static final int tv_count_down = 2131362449;

        /**
         * <p>Reference to the id name for <code>tv_hint</code>.</p>
         */
        public static final int tv_hint = 2131362450;

        /**
         * <p>Reference to the id name for <code>tv_land</code>.</p>
         */
        public static final int tv_land = 2131362451;

        /**
         * <p>Reference to the id name for <code>tv_skip</code>.</p>
         */
        public static final int tv_skip = 2131362453;
    }

    /**
     * Layout ids for the ad screens; each value refers to one layout resource file.
     */
    public static final class layout {

        /**
         * <p>Reference to the layout name for <code>act_land</code>.</p>
         */
        public static final int act_land = 2131558428;

        /**
         * <p>Reference to the layout name for <code>ad_player</code>.</p>
         */
        public static final int ad_player = 2131558432;
    }

    /**
     * String resource ids for ad labels and remote control key names; the text itself lives in the
     * string resources.
     */
    public static final class string {

        /**
         * <p>Reference to the string name for <code>ad_land_text</code>.</p>
         */
        public static final int ad_land_text = 2131886131;

        /**
         * <p>Reference to the string name for <code>ad_skip_text</code>.</p>
         */
        public static final int ad_skip_text = 2131886136;

        /**
         * <p>Reference to the string name for <code>ad_text</code>.</p>
         */
        public static final int ad_text = 2131886137;

        /**
         * <p>Reference to the string name for <code>remote_control_back</code>.</p>
         */
        public static final int remote_control_back = 2131886354;

        /**
         * <p>Reference to the string name for <code>remote_control_down</code>.</p>
         */
        public static final int remote_control_down = 2131886355;

        /**
         * <p>Reference to the string name for <code>remote_control_exit</code>.</p>
         */
        public static final int remote_control_exit = 2131886356;

        /**
         * <p>Reference to the string name for <code>remote_control_left</code>.</p>
         */
        public static final int remote_control_left = 2131886358;

        /**
         * <p>Reference to the string name for <code>remote_control_ok</code>.</p>
         */
        public static final int remote_control_ok = 2131886359;

        /**
         * <p>Reference to the string name for <code>remote_control_right</code>.</p>
         */
        public static final int remote_control_right = 2131886360;

        /**
         * <p>Reference to the string name for <code>remote_control_up</code>.</p>
         */
        public static final int remote_control_up = 2131886361;
    }
}
