/*
 * Callback for a result that arrives later: the data, or an error code with a non-null message.
 */
package com.calrerex.ad.listener;

import androidx.annotation.NonNull;

public interface DataResultListener<T> {
    void onResult(T data);

    void onError(int code, @NonNull String msg);
}
