package androidx.recyclerview;

/**
 * Attribute resource ids that RecyclerView reads; the value is the one aapt gives the merged
 * resources.
 */
public final class R$attr {

    public static final int recyclerViewStyle = com.welrario.shortx.web.g.R.attr.recyclerViewStyle;
}
