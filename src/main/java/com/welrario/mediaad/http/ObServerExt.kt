/*
 * Adapts an RxJava Observer to one callback: values pass through, errors arrive as null, and
 * completion and subscription are ignored.
 */
package com.welrario.mediaad.http

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

open class ObServerExt<T>(val onNNext: (T?) -> Unit) :Observer<T> {
    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: T) {
        onNNext.invoke(t)
    }

    override fun onError(e: Throwable) {
        onNNext.invoke(null)

    }
}
