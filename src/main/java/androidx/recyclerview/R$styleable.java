package androidx.recyclerview;

/**
 * Each RecyclerView_* index selects one slot of the RecyclerView array below, so index and array
 * order must change together.
 */
public final class R$styleable {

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
