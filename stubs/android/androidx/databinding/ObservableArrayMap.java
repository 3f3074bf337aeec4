/*
 * Stand-in for androidx.databinding (data binding runtime), which no registry here serves:
 * an ArrayMap that tells its callbacks of each key put or removed.
 */
package androidx.databinding;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Only put and removeAt tell the callbacks here; unlike the data binding library's map, clear and
 * setValueAt change entries without a callback.
 */
public class ObservableArrayMap<K, V> extends ArrayMap<K, V> implements ObservableMap<K, V> {
    private final List<OnMapChangedCallback> callbacks = new ArrayList<>();

    @Override
    public synchronized void addOnMapChangedCallback(OnMapChangedCallback<? extends ObservableMap<K, V>, K, V> callback) {
        callbacks.add(callback);
    }

    @Override
    public synchronized void removeOnMapChangedCallback(OnMapChangedCallback<? extends ObservableMap<K, V>, K, V> callback) {
        callbacks.remove(callback);
    }

    @Override
    public V put(K key, V value) {
        V old = super.put(key, value);
        notifyChange(key);
        return old;
    }

    @Override
    public V removeAt(int index) {
        K key = keyAt(index);
        V old = super.removeAt(index);
        notifyChange(key);
        return old;
    }

    @SuppressWarnings("unchecked")
    private void notifyChange(Object key) {
        List<OnMapChangedCallback> copy;
        synchronized (this) {
            copy = new ArrayList<>(callbacks);
        }
        for (OnMapChangedCallback callback : copy) {
            callback.onMapChanged(this, key);
        }
    }
}
