package androidx.recyclerview;

public final class R {
    /**
     * Attribute resource ids that RecyclerView reads; the value is the one aapt gives the merged
     * resources.
     */
    public static final class attr {

        public static final int recyclerViewStyle = com.welrario.shortx.web.g.R.attr.recyclerViewStyle;
    }

    /**
     * Dimension resource ids used by the fast scroller; the values come from resource merging and must
     * not be edited by hand.
     */
    public static final class dimen {

        /**
         * <p>Reference to the value of <code>@dimen fastscroll_default_thickness</code>.</p>
         */
        public static final int fastscroll_default_thickness = 2131165374;

        /**
         * <p>Reference to the value of <code>@dimen fastscroll_margin</code>.</p>
         */
        public static final int fastscroll_margin = 2131165375;

        /**
         * <p>Reference to the value of <code>@dimen fastscroll_minimum_range</code>.</p>
         */
        public static final int fastscroll_minimum_range = 2131165376;
    }

    /**
     * Each RecyclerView_* index selects one slot of the RecyclerView array below, so index and array
     * order must change together.
     */
    public static final class styleable {

        /**
         * <p>Reference to the styleable name for <code>android:clipToPadding</code>.</p>
         */
        public static final int RecyclerView_android_clipToPadding = 1;

        /**
         * <p>Reference to the styleable name for <code>android:descendantFocusability</code>.</p>
         */
        public static final int RecyclerView_android_descendantFocusability = 2;

        /**
         * <p>Reference to the styleable name for <code>android:orientation</code>.</p>
         */
        public static final int RecyclerView_android_orientation = 0;

        /**
         * <p>Reference to the styleable name for <code>fastScrollEnabled</code>.</p>
         */
        public static final int RecyclerView_fastScrollEnabled = 3;

        /**
         * <p>Reference to the styleable name for <code>fastScrollHorizontalThumbDrawable</code>.</p>
         */
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;

        /**
         * <p>Reference to the styleable name for <code>fastScrollHorizontalTrackDrawable</code>.</p>
         */
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;

        /**
         * <p>Reference to the styleable name for <code>fastScrollVerticalThumbDrawable</code>.</p>
         */
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;

        /**
         * <p>Reference to the styleable name for <code>fastScrollVerticalTrackDrawable</code>.</p>
         */
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;

        /**
         * <p>Reference to the styleable name for <code>layoutManager</code>.</p>
         */
        public static final int RecyclerView_layoutManager = 8;

        /**
         * <p>Reference to the styleable name for <code>reverseLayout</code>.</p>
         */
        public static final int RecyclerView_reverseLayout = 9;

        /**
         * <p>Reference to the styleable name for <code>spanCount</code>.</p>
         */
        public static final int RecyclerView_spanCount = 10;

        /**
         * <p>Reference to the styleable name for <code>stackFromEnd</code>.</p>
         */
        public static final int RecyclerView_stackFromEnd = 11;

        /**
         * Framework attributes come first, then library attributes, matching indices 0 to 2 and 3 to
         * 11 above.
         */
        public static final int[] RecyclerView = { 16842948, 16842987, 16842993, 2130969022, 2130969023, 2130969024, 2130969025, 2130969026, 2130969187, 2130969537, 2130969616, 2130969627 };
    }
}
