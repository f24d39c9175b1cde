/*
 * Holds the outcome of a Retrofit call as either a response or an error.
 */
package net.alrozo.spacebox.wecashlibrary.rx

import retrofit2.Response

/**
 * The private constructor leaves the two factories as the only way to build one, and each factory
 * rejects null, so exactly one of response and error is non-null.
 */
class Result<T> private constructor(val response: Response<T>?, val error: Throwable?)
{

    companion object {
        /** Creates a [Result] wrapping a successful [response]. */
        fun <T> success(response: Response<T>?)   :Result<T>
        {
            if (response == null) {
                throw NullPointerException("response == null")
            }
            return Result(response, null)
        }

        /**
         * Creates a [Result] wrapping an error.
         */
        fun <T> error( error: Throwable?)  :Result<T>
        {
            if (error == null) {
                throw NullPointerException("error == null")
            }
            return Result(null, error)
        }
    }

}
