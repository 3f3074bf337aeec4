package com.quanebex.ad;

/**
 * Layout ids for the ad screens; each value refers to one layout resource file.
 */
public final class R$layout {

    /**
     * <p>Reference to the layout name for <code>act_land</code>.</p>
     */
    public static final int act_land = 2131558428;

    /**
     * <p>Reference to the layout name for <code>ad_player</code>.</p>
     */
    public static final int ad_player = 2131558432;
}
