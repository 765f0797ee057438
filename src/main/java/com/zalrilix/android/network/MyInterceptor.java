package com.zalrilix.android.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends each request with "%2B" turned back into a literal '+' in the URL, keeping its method,
 * headers and body.
 */
class MyInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        String url = chain.request().url().toString().replace("%2B", "+");
        Request request = chain.request().newBuilder().url(url).build();
        return chain.proceed(request);
    }
}
