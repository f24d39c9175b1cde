/*
 * Turns a stream of Retrofit responses into a stream of Result values, so failures arrive as items
 * rather than as errors. Each response becomes Result.success. An upstream error becomes a single
 * Result.error item followed by completion.
 */
package net.alrozo.spacebox.wecashlibrary.rx

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.Exceptions
import io.reactivex.plugins.RxJavaPlugins
import retrofit2.Response

class ResultObservable<T> (private val upstream: Observable<Response<T>>)  : Observable<Result<T>>()
{

    protected override fun subscribeActual(observer : Observer<in Result<T>>) {
        upstream.subscribe(ResultObserver(observer))
    }

    private class ResultObserver<R> constructor ( private val downstream: Observer<in Result<R>>) : Observer<Response<R>>
    {
        override fun onSubscribe(disposable: Disposable) {
            downstream.onSubscribe(disposable)
        }

        override fun onNext(response : Response<R>) {
            downstream.onNext(Result.success(response))
        }

        override fun onError(throwable: Throwable)
        {
            try {
                downstream.onNext(Result.error(throwable))
            } catch (t: Throwable) {
                try {
                    downstream.onError(t)
                } catch (inner: Throwable) {
                    // Fatal errors are rethrown. Others are reported globally together with the
                    // exception that caused them.
                    Exceptions.throwIfFatal(inner)
                    RxJavaPlugins.onError(CompositeException(t, inner))
                }

                return
            }

            downstream.onComplete()
        }

        override fun onComplete() {
            downstream.onComplete()
        }
    }
}
