/*
 * Declares the backend's HTTP endpoints for Retrofit, each returning an RxJava Observable that
 * emits the parsed response as a plain Object. Reads use GET with a QueryMap, so each map entry
 * becomes a query parameter. Writes use multipart POST with a PartMap, so each entry becomes a
 * named form part whose RequestBody the caller builds. Paths are relative and resolve against the
 * Retrofit base URL, and no call declares its result type, so callers must convert the Object
 * themselves. As usual for Retrofit Observables, nothing is sent until the Observable is
 * subscribed.
 */
package com.zalrilix.android.network;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;

public interface ApiCall {
    /**
     * Retrofit URL-encodes the query values and rejects a null map when the call is built.
     */
    @GET("api/getAppConfig")
    Observable<Object> getAppConfig(@QueryMap Map<String, String> queryData);

    /**
     * Each PartMap entry is sent as a part named by its key, and the keys must not be null.
     */
    @Multipart
    @POST("api/login")
    Observable<Object> login(@PartMap Map<String, RequestBody> data);
    @Multipart
    @POST("api/logout")
    Observable<Object> logout(@PartMap Map<String, RequestBody> data);
    @Multipart
    @POST("api/sendOTP")
    Observable<Object> sendOTPCode(@PartMap Map<String, RequestBody> data);
    @Multipart
    @POST("api/verifyOTP")
    Observable<Object> verifyOTP(@PartMap Map<String, RequestBody> data);

    @GET("api/getBanners")
    Observable<Object> getBanners(@QueryMap Map<String, String> queryData);
    @GET("api/getCategories")
    Observable<Object> getCategories(@QueryMap Map<String, String> queryData);

    @GET("api/getCities")
    Observable<Object> getCities(@QueryMap Map<String, String> queryData);
    @GET("api/getAreas")
    Observable<Object> getAreas(@QueryMap Map<String, String> queryData);

    @GET("api/getMenues")
    Observable<Object> getMenues(@QueryMap Map<String, String> queryData);
    @GET("api/getMenuItemDetail")
    Observable<Object> getMenuItemDetail(@QueryMap Map<String, String> queryData);

    @GET("api/getBranchWorkTimings")
    Observable<Object> getBranchWorkTimings(@QueryMap Map<String, String> queryData);
    @GET("api/getBranches")
    Observable<Object> getBranches(@QueryMap Map<String, String> queryData);

    @Multipart
    @POST("api/createOrder")
    Observable<Object> createOrder(@PartMap Map<String, RequestBody> data);
    @GET("api/getMyOrders")
    Observable<Object> getMyOrders(@QueryMap Map<String, String> queryData);
    @GET("api/getOrderDetails")
    Observable<Object> getOrderDetails(@QueryMap Map<String, String> queryData);
    @Multipart
    @POST("api/updateOrder")
    Observable<Object> updateOrder(@PartMap Map<String, RequestBody> data);

    /**
     * Uses the same path as the overload below. This form adds one file part next to the map
     * fields; the other form is for requests that send no file.
     */
    @Multipart
    @POST("api/updateProfile")
    Observable<Object> updateProfile(@PartMap Map<String, RequestBody> data, @Part MultipartBody.Part file);
    @Multipart
    @POST("api/updateProfile")
    Observable<Object> updateProfile(@PartMap Map<String, RequestBody> data);
    @Multipart
    @POST("api/forgotPassword")
    Observable<Object> forgotPassword(@PartMap Map<String, RequestBody> data);

    @Multipart
    @POST("api/saveAddress")
    Observable<Object> saveAddress(@PartMap Map<String, RequestBody> data);
    @Multipart
    @POST("api/deleteAddress")
    Observable<Object> deleteAddress(@PartMap Map<String, RequestBody> data);
    @Multipart
    @POST("api/cancelOrder")
    Observable<Object> cancelOrder(@PartMap Map<String, RequestBody> data);
    @Multipart
    @POST("api/markFavoriteUnFavorite")
    Observable<Object> markFavoriteUnFavorite(@PartMap Map<String, RequestBody> data);
    @Multipart
    @POST("api/editAddress")
    Observable<Object> editAddress(@PartMap Map<String, RequestBody> data);
    @Multipart
    @POST("api/addReview")
    Observable<Object> addReview(@PartMap Map<String, RequestBody> data);
    @GET("api/getMyAddresses")
    Observable<Object> getMyAddresses(@QueryMap Map<String, String> queryData);
    @GET("api/getDiscountsPromoList")
    Observable<Object> getDiscountsPromoList(@QueryMap Map<String, String> queryData);
    /**
     * The path and the method name both start with a capital letter here, and the path is sent
     * exactly as written.
     */
    @Multipart
    @POST("api/ApplyDiscountCode")
    Observable<Object> ApplyDiscountCode(@PartMap Map<String, RequestBody> data);


    @GET("api/getMyFavMenus")
    Observable<Object> getMyFavMenus(@QueryMap Map<String, String> queryData);
}
