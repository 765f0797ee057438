package com.zalrilix.android.network;

import android.content.Context;

import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;
import retrofit2.HttpException;

/**
 * Runs one API call off the main thread and reports it on the main thread, once: onSuccess with
 * the parsed body, or onFailure. A non-2xx reply with a JSON object body (such as an auth-token
 * error) goes to onSuccess too, where the screens read its status, error_type and message.
 */
public class RestCaller {

    public RestCaller(Context context, ResponseHandler handler, Observable<Object> call, int requestCode) {
        // The error body is swapped in before firstOrError, so only the first item is reported. A
        // call that completes with no item goes to onFailure with NoSuchElementException.
        call.subscribeOn(Schedulers.io())
                .onErrorResumeNext((Throwable t) -> {
                    Object body = errorBody(t);
                    // Only a parsed JSON object takes the place of the error; otherwise the
                    // original error reaches onFailure.
                    return body != null ? Observable.just(body) : Observable.error(t);
                })
                .firstOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> handler.onSuccess(response, requestCode),
                        throwable -> handler.onFailure(throwable, requestCode));
    }

    // The parsed JSON object of an HTTP error reply, else null
    private static Object errorBody(Throwable t) {
        // Network failures and timeouts are not HttpException, so they always go to onFailure.
        if (!(t instanceof HttpException) || ((HttpException) t).response() == null) return null;
        try {
            // An OkHttp body can be read only once; string() consumes it.
            ResponseBody body = ((HttpException) t).response().errorBody();
            Object parsed = body != null ? RetrofitClient.gson.fromJson(body.string(), Object.class) : null;
            // With this gson a JSON object parses to a Map. An array or a plain value does not, so
            // such a reply still fails.
            return parsed instanceof Map ? parsed : null;
        } catch (Exception e) {
            // An unreadable or non-JSON body falls back to the original error.
            return null;
        }
    }
}
