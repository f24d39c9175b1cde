package net.alrozo.spacebox.index.fragments

import android.util.Log
import com.b.a.m
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback

/**
 * Callback for requests whose result is not used; only errors are logged.
 */
class ReservationCallback : ApiCallback<m> {
    override fun onSuccess(result: m) {
        // The response needs no handling
    }

    override fun onError(throwable: Throwable) {
        Log.d("http error", "throwable==" + throwable)
    }
}
