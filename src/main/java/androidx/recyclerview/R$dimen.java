package androidx.recyclerview;

/**
 * Dimension resource ids used by the fast scroller; the values come from resource merging and must
 * not be edited by hand.
 */
public final class R$dimen {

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
