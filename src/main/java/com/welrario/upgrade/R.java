package com.welrario.upgrade;

public final class R {
    /**
     * Resource ids for the upgrade dialog views; the values are generated and must match the built
     * resources, so they are not edited by hand.
     */
    public static final class id {
        public static final int upgrade_btn_no = 2131362460;
        public static final int upgrade_btn_yes = 2131362461;
        public static final int upgrade_description = 2131362462;
        public static final int upgrade_dl_cancell = 2131362463;
        public static final int upgrade_logo = 2131362464;
        public static final int upgrade_progress = 2131362465;
        public static final int upgrade_size = 2131362466;
        public static final int upgrade_space = 2131362467;
        public static final int upgrade_start = 2131362468;
        public static final int upgrade_title = 2131362469;
        public static final int upgrade_version = 2131362470;
    }

    /**
     * Layout resource id for the upgrade dialog, generated with the resources and kept in step with
     * them.
     */
    public static final class layout {
        public static final int dialog_upgrade = 2131558456;
    }
}
