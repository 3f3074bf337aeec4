package com.welrario.upgrade2;

public final class R {
    public static final class color {
    }

    public static final class drawable {
    }

    public static final class id {
        public static final int player_view = 2131362285;
        public static final int tv_time = 2131362454;
    }

    public static final class layout {
        public static final int view_ad = 2131558588;
    }

    public static final class mipmap {
    }

    public static final class string {
    }
}
