/*
 * Turns an asynchronous Retrofit call into an Observable that emits one Response and then
 * completes. Each subscription clones the call, because a Retrofit call can run only once. The
 * clone is enqueued with a CallDisposable that serves as both the callback and the handle.
 * Disposing that handle cancels the HTTP call and suppresses every later event.
 */
package net.alrozo.spacebox.wecashlibrary.rx

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.Exceptions
import io.reactivex.plugins.RxJavaPlugins
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class CallObservable<T>(private val originalCall: Call<T>) : Observable<Response<T>>()
{
    protected override fun subscribeActual(observer: Observer<in Response<T>>) {
        val call = originalCall.clone()

        val disposable = CallDisposable(call, observer)
        observer.onSubscribe(disposable)
        call.enqueue(disposable)
    }

    private class CallDisposable<T>(private val call: Call<*>, private val observer: Observer<in Response<T>>) :
            Callback<T>, Disposable
    {
        @Volatile
        private var disposed: Boolean = false
        // Marks that onComplete has started, so an exception thrown from it goes to the global
        // handler rather than becoming a second terminal onError.
        private var terminated: Boolean = false

        override fun dispose() {
            disposed = true
            call.cancel()
        }

        override fun isDisposed(): Boolean = disposed

        override fun onResponse(call: Call<T>, response: Response<T>) {
            if (disposed) return

            try {
                observer.onNext(response)

                if (disposed) return
                terminated = true
                observer.onComplete()
            } catch (t: Throwable) {
                // An exception from onNext reaches the observer as onError, unless the observer
                // disposed in the meantime.
                if (terminated) {
                    RxJavaPlugins.onError(t)
                } else if (!disposed) {
                    try
                    {
                        observer.onError(t)
                    } catch (inner: Throwable) {
                        Exceptions.throwIfFatal(inner)
                        RxJavaPlugins.onError(CompositeException(t, inner))
                    }

                }
            }

        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            // A cancelled call fails here after dispose, and the observer that disposed it must
            // not be told.
            if (call.isCanceled) return

            try {
                observer.onError(t)
            } catch (inner: Throwable) {
                Exceptions.throwIfFatal(inner)
                RxJavaPlugins.onError(CompositeException(t, inner))
            }

        }
    }
}
