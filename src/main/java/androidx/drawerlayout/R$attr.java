package androidx.drawerlayout;

/**
 * Resource constants for this library; each value is an attribute id the build assigns.
 */
public final class R$attr {

    public static final int drawerLayoutStyle = 2130968959;
}
