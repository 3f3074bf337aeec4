package com.quanebex.ad;

/**
 * String resource ids for ad labels and remote control key names; the text itself lives in the
 * string resources.
 */
public final class R$string {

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
