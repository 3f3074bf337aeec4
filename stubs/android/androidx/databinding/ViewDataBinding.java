/*
 * Stand-in for androidx.databinding (data binding runtime), which no registry here serves:
 * the base of a layout's binding.
 */
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding extends BaseObservable {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    /* Writes the bound values into the views now. */
    public abstract void executePendingBindings();
}
