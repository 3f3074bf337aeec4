/*
 * Stand-in for androidx.databinding (data binding runtime), which no registry here serves:
 * an observable value.
 */
package androidx.databinding;

import java.util.Objects;

public class ObservableField<T> extends BaseObservable {
    private T value;

    public ObservableField() {
    }

    public ObservableField(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        // Uses equals here; androidx compares references.
        if (!Objects.equals(value, this.value)) {
            this.value = value;
            notifyChange();
        }
    }
}
