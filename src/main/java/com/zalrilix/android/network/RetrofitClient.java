package com.zalrilix.android.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.zalrilix.android.global.Constants;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the ApiCall client. The base URL is the system property "zalrilix.baseUrl", else
 * Constants.BASE_URL.
 */
public class RetrofitClient {

    /**
     * Replies are parsed to plain maps and lists; numbers stay as sent (5 stays 5, not 5.0).
     */
    static final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static ApiCall apiCall;
    private static String baseUrl;

    public static synchronized ApiCall getInstance() {
        // The property is read on every call, so setting it switches servers for later calls.
        // Retrofit rejects a base URL that does not end in "/".
        String url = System.getProperty("zalrilix.baseUrl", Constants.BASE_URL);
        // A changed URL replaces the client. Callers that kept the old ApiCall still reach the old
        // URL.
        if (apiCall == null || !url.equals(baseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new MyInterceptor()).build();
            // Uses the same gson as RestCaller's error parsing, so success and error bodies give
            // the same number types, for example 5 as Long 5 and 2.5 as Double 2.5.
            apiCall = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiCall.class);
            baseUrl = url;
        }
        return apiCall;
    }
}
