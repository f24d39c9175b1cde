package net.alrozo.spacebox.wecashlibrary.net.api

/**
 * Receives one request's outcome: either the decoded body or the failure.
 */
interface ApiCallback<D> {
    fun onSuccess(result: D)
    fun onError(throwable: Throwable)
}
