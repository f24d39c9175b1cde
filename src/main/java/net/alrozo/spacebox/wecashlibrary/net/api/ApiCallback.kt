/*
 * Abstract callback pairing a success hook for a result of type D with an error hook.
 */
package net.alrozo.spacebox.wecashlibrary.net.api

abstract class ApiCallback<D> {
    abstract fun onSuccess(result: D)
    abstract fun onError(throwable: Throwable)
}
