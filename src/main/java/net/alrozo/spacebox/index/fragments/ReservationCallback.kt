/*
 * Callback for the cancel-reservation call that ignores a successful response and only logs a
 * failure.
 */
package net.alrozo.spacebox.index.fragments

import android.util.Log
import com.google.gson.JsonObject
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback

class ReservationCallback : ApiCallback<JsonObject>() {
    override fun onSuccess(result: JsonObject) {
        // The response needs no handling
    }

    override fun onError(throwable: Throwable) {
        Log.d("http error", "throwable==" + throwable)
    }
}
