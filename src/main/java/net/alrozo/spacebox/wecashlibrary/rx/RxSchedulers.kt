/*
 * Supplies one shared transformer that subscribes upstream on the io scheduler and delivers
 * results on the Android main thread.
 */
package net.alrozo.spacebox.wecashlibrary.rx

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxSchedulers
{
    fun <T> getIoMainTransformer() : ObservableTransformer<T,T>
    {
        // The single Any-typed instance is cast to the requested type. The transformer only moves
        // work between threads and never touches items, so the same object serves every T.
        return IoMainTransformer.instance as ObservableTransformer<T, T>
    }

    private class IoMainTransformer<Upstream, Downstream>() : ObservableTransformer<Upstream, Downstream>
    {
        companion object
        {
            @JvmField
            val instance = IoMainTransformer<Any, Any>()
        }

        override fun apply(upstream: Observable<Upstream>): ObservableSource<Downstream> {
            return applySchedulers(upstream) as ObservableSource<Downstream>
        }

        fun applySchedulers(upstream: Observable<Upstream>): Observable<Upstream> {
            return upstream
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }
}
