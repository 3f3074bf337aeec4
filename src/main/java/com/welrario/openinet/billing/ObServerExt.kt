/*
 * Adapts a lambda to an RxJava Observer: only onNext values reach it, and errors are printed.
 */
package com.welrario.openinet.billing

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

open class ObServerExt<T>(val onNNext: (T) -> Unit) : Observer<T> {
    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: T) {
        onNNext.invoke(t)
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
    }

    override fun onComplete() {
    }

}
