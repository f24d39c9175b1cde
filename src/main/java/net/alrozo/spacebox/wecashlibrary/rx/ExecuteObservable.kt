/*
 * Synchronous counterpart of CallObservable. Each subscription clones the call, runs execute on
 * the subscribing thread, emits the Response and then completes. The DisposableCall handed to
 * onSubscribe cancels the clone, and the disposal checks between steps stop any later events.
 */
package net.alrozo.spacebox.wecashlibrary.rx

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.Exceptions
import io.reactivex.plugins.RxJavaPlugins
import retrofit2.Call
import retrofit2.Response

internal class ExecuteObservable<T>(private val originalCall: Call<T>) : Observable<Response<T>>()
{
    override fun subscribeActual(observer: Observer<in Response<T>>) {
        val call = originalCall.clone()

        val disposable = DisposableCall(call)
        observer.onSubscribe(disposable)

        // Separates an exception thrown by onComplete, which goes to the global handler, from one
        // thrown by execute or onNext, which becomes onError.
        var terminated = false
        try {
            val response = call.execute()

            if (!disposable.isDisposed()) {
                observer.onNext(response)
            }

            if (!disposable.isDisposed()) {
                terminated = true
                observer.onComplete()
            }
        } catch (t: Throwable) {
            // Fatal errors are rethrown at once rather than delivered.
            Exceptions.throwIfFatal(t)
            if (terminated) {
                RxJavaPlugins.onError(t)
            } else if (!disposable.isDisposed()) {
                try {
                    observer.onError(t)
                } catch (inner: Throwable) {
                    Exceptions.throwIfFatal(inner)
                    RxJavaPlugins.onError(CompositeException(t, inner))
                }

            }
        }

    }

    private class DisposableCall internal constructor(private val call: Call<*>) : Disposable
    {
        // Volatile because dispose may run on another thread while execute blocks the subscribing
        // thread.
        @Volatile
        private var disposed: Boolean = false

        override fun isDisposed(): Boolean = disposed

        override fun dispose() {
            disposed = true
            call.cancel()
        }
    }
}
