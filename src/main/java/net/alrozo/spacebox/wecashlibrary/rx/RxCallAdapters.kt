/*
 * Retrofit call adapter factory. get claims only RequestBuilder return types and builds a
 * BodyCallAdapter for the element type. Its adapt wraps each Call in CallObservable, then
 * BodyObservable, then RequestBuilder. Instances come from create().
 */
package net.alrozo.spacebox.wecashlibrary.rx

import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Lets Retrofit service methods return RequestBuilder<T>: the call is enqueued when the builder is
 * subscribed, and a non-2xx response arrives as an HttpException. Other return types (Call<T>) are
 * left to Retrofit's own adapter.
 */
class RxCallAdapters private constructor() : CallAdapter.Factory()
{
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != RequestBuilder::class.java) {
            // null tells Retrofit to ask the next registered factory.
            return null
        }
        if (returnType !is ParameterizedType) {
            throw IllegalStateException("RequestBuilder return type must be parameterized as RequestBuilder<Foo>")
        }
        // The upper bound of the first type argument is the body type Retrofit converts to, e.g.
        // User for RequestBuilder<User>.
        return BodyCallAdapter<Any>(getParameterUpperBound(0, returnType))
    }

    private class BodyCallAdapter<R>(private val responseType: Type) : CallAdapter<R, RequestBuilder<R>>
    {
        override fun responseType(): Type = responseType

        override fun adapt(call: Call<R>): RequestBuilder<R> = RequestBuilder(BodyObservable(CallObservable(call)))
    }

    companion object {
        fun create(): RxCallAdapters = RxCallAdapters()
    }
}
