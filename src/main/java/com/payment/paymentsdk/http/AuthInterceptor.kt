package com.payment.paymentsdk.http

import com.payment.paymentsdk.session.SessionStore
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AuthInterceptor : Interceptor {

    private fun addAuthHeader(requestBuilder: Request.Builder) {
        requestBuilder.addHeader("Authorization", SessionStore.sessionKey)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // A new builder copies the incoming request, so headers added here never change
        // chain.request() itself; each call keeps its own builder.
        val requestBuilder = chain.request().newBuilder()
        requestBuilder.addHeader("Content-Type", "application/octet-stream")
        addAuthHeader(requestBuilder)
        return chain.proceed(requestBuilder.build())
    }
}
