/*
 * Builds the gateway's Retrofit with Gson conversion and an OkHttpClient that runs AuthInterceptor
 * on every request.
 */
package com.payment.paymentsdk.core.network

import com.payment.paymentsdk.http.AuthInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetworkClient {
    /** The gateway's base URL (ending in "/"); the system property paymentsdk.baseUrl replaces it. */
    private const val DEFAULT_BASE_URL = "https://gateway.example/"

    /**
     * Each call builds a new client and reads the base URL property again, so a changed property
     * applies to services created later.
     */
    fun retrofit(): Retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("paymentsdk.baseUrl", DEFAULT_BASE_URL))
        .client(OkHttpClient.Builder().addInterceptor(AuthInterceptor()).build())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
}
