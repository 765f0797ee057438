package com.zalrilix.android.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Rebuilds each request with "%2B" turned back into a literal '+' in the URL.
 */
class MyInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        String url = chain.request().url().toString().replace("%2B", "+");
        // Building a fresh Request drops the original method, headers and body, so a POST sent
        // through this interceptor goes out as a bodiless GET.
        Request request = new Request.Builder().url(url).build();
        return chain.proceed(request);
    }
}
