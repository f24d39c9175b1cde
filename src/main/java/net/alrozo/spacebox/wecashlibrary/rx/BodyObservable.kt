/*
 * Adapts a stream of Retrofit responses into a stream of their bodies. Each successful response
 * passes on its body. An unsuccessful one becomes an HttpException sent as the error, and the
 * terminated flag then drops the upstream completion that follows.
 */
package net.alrozo.spacebox.wecashlibrary.rx

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.Exceptions
import io.reactivex.plugins.RxJavaPlugins
import retrofit2.HttpException
import retrofit2.Response

internal class BodyObservable<T>(private val upstream: Observable<Response<T>>) : Observable<T>()
{
    protected override fun subscribeActual(observer: Observer<in T>) {
        upstream.subscribe(BodyObserver(observer))
    }

    private class BodyObserver<R>(private val downstream: Observer<in R>) : Observer<Response<R>>
    {
        /**
         * Set once an HttpException has been sent, because the downstream must receive no further
         * terminal event.
         */
        private var terminated: Boolean = false

        override fun onSubscribe(disposable: Disposable) {
            downstream.onSubscribe(disposable)
        }

        override fun onNext(response: Response<R>) {
            if (response.isSuccessful) {
                downstream.onNext(response.body()!!)
            } else {
                terminated = true
                val t = HttpException(response)
                try
                {
                    downstream.onError(t)
                } catch (inner: Throwable) {
                    // Fatal errors are rethrown. Others are combined with the original exception
                    // and sent to the global RxJava handler, since the downstream has already
                    // failed.
                    Exceptions.throwIfFatal(inner)
                    RxJavaPlugins.onError(CompositeException(t, inner))
                }
            }
        }

        override fun onComplete() {
            if (!terminated) {
                downstream.onComplete()
            }
        }

        override fun onError(throwable: Throwable) {
            if (!terminated) {
                downstream.onError(throwable)
            } else {
                // An upstream error arriving after this observer has terminated breaks the
                // one-terminal-event rule, so it is reported globally instead.
                val broken = AssertionError("This should never happen! Report as a bug with the full stacktrace.")
                broken.initCause(throwable)
                RxJavaPlugins.onError(broken)
            }
        }
    }
}
