package androidx.drawerlayout;

public final class R {
    /**
     * Resource constants for this library; each value is an attribute id the build assigns.
     */
    public static final class attr {

        public static final int drawerLayoutStyle = 2130968959;
    }

    /**
     * Styleable tables list attribute ids in a fixed order, and the index constants such as
     * DrawerLayout_elevation point into those arrays, so entries must never be reordered.
     */
    public static final class styleable {

        public static final int DrawerLayout_elevation = 0;

        public static final int[] ColorStateListItem = { 16843173, 16843551, 16844359, 2130968627, 2130969177 };

        public static final int[] DrawerLayout = { 2130968969 };

        public static final int[] FontFamily = { 2130969065, 2130969066, 2130969067, 2130969068, 2130969069, 2130969070, 2130969071 };

        public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969063, 2130969072, 2130969073, 2130969074, 2130969850 };

        public static final int[] GradientColor = { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };

        public static final int[] GradientColorItem = { 16843173, 16844052 };
    }
}
