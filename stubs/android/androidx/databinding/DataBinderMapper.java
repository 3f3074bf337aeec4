/*
 * Stand-in for androidx.databinding (data binding runtime), which no registry here serves:
 * makes the binding of an inflated layout.
 */
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(View view, int layoutId);
}
