package com.quanebex.ad;

/**
 * View ids looked up in the ad layouts; they must match the ids declared in those layout files.
 */
public final class R$id {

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
