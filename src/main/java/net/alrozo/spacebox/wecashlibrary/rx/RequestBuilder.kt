/*
 * Wraps an Observable so a screen can run it with an optional loading indicator and callback
 * delivery. subscribe posts a show LoadingEvent on the default EventBus and runs the source on the
 * io scheduler, with results delivered on the main thread. Each item goes to ApiCallback.onSuccess
 * and any error to onError, and a hide event is posted on error or completion. Both show and hide
 * events carry the tag ApiClient derives from the activity or fragment. Delivery and the hide
 * event are skipped once the owning activity is finishing.
 */
package net.alrozo.spacebox.wecashlibrary.rx

import android.app.Activity
import android.support.v4.app.Fragment
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient
import net.alrozo.spacebox.wecashlibrary.net.api.LoadingEvent
import org.greenrobot.eventbus.EventBus

class RequestBuilder<T> constructor(private var observable: Observable<T>)
{
    /**
     * Read when subscribe starts and again in the terminal callbacks, so set it before subscribe
     * and leave it unchanged until the request ends.
     */
    private var showLoading: Boolean = true

    /**
     * Returns this so calls can be chained before subscribe.
     */
    fun setShowLoading( showLoading: Boolean) :RequestBuilder<T> {
        this.showLoading = showLoading
        return this
    }

    /**
     * With no activity, no finishing check applies and every event is delivered.
     */
    fun subscribe( callback: ApiCallback<in T>) {
        subscribe(null, callback)
    }

    fun subscribe(activity: Activity?,  callback: ApiCallback<in T>) {
        val loadingTag = ApiClient.getActivityTag(activity)
        if (showLoading) {

            EventBus.getDefault().post(LoadingEvent(true, loadingTag))
        }
        observable.compose(RxSchedulers.getIoMainTransformer<T>())
                .subscribe(object : Observer<T> {
                    override fun onSubscribe(d: Disposable) {
                        if (activity != null && activity.isFinishing) {
                            return
                        }
                    }

                    override fun onNext(t: T) {
                        if (activity != null && activity.isFinishing) {
                            return
                        }
                        callback.onSuccess(t)

                    }

                    override fun onError(e: Throwable) {
                        // When the activity is finishing, both the callback and the hide event are
                        // skipped.
                        if (activity != null && activity.isFinishing) {
                            return
                        }
                        if (showLoading) {
                            EventBus.getDefault().post(LoadingEvent(false, loadingTag))
                        }
                        callback.onError(e)
                    }

                    override fun onComplete() {
                        if (activity != null && activity.isFinishing) {
                            return
                        }
                        if (showLoading) {
                            EventBus.getDefault().post(LoadingEvent(false, loadingTag))
                        }

                    }
                })
    }

    /**
     * Follows the same flow as the activity variant, taking the tag from the fragment and the
     * finishing state from its context.
     */
    fun subscribe(fragment: Fragment, callback: ApiCallback<in T>) {
        val loadingTag = ApiClient.getFragmentTag(fragment)
        if (showLoading) {

            EventBus.getDefault().post(LoadingEvent(true, loadingTag))
        }
        observable.compose(RxSchedulers.getIoMainTransformer<T>())
                .subscribe(object : Observer<T> {
                    override fun onSubscribe(d: Disposable) {
                        if (fragment.context != null && fragment.context is Activity && (fragment.context as Activity).isFinishing) {
                            return
                        }
                    }

                    override fun onNext(t: T) {
                        // A fragment without a context, such as one not attached to an activity,
                        // gets no callback and no hide event. Otherwise the finishing check
                        // matches the activity variant.
                        if (fragment.context != null) {
                            if (fragment.context is Activity && (fragment.context as Activity).isFinishing) {
                                return
                            }
                            callback.onSuccess(t)

                        }
                    }

                    override fun onError(e: Throwable) {
                        if (fragment.context != null) {

                            if (fragment.context is Activity && (fragment.context as Activity).isFinishing) {
                                return
                            }
                            if (showLoading) {
                                EventBus.getDefault().post(LoadingEvent(false, loadingTag))
                            }

                            callback.onError(e)

                        }
                    }

                    override fun onComplete() {
                        if (fragment.context != null) {
                            if (fragment.context is Activity && (fragment.context as Activity).isFinishing) {
                                return
                            }
                            if (showLoading) {
                                EventBus.getDefault().post(LoadingEvent(false, loadingTag))
                            }

                        }

                    }
                })
    }


}
