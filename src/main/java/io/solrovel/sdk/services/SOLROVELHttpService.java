/*
 * Declares the two Retrofit endpoints. One is an ad delivery GET with the tag id in the path and
 * two query maps. The other is an event GET with token and name as query parameters.
 */
package io.solrovel.sdk.services;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Interface for Retrofit
 */
public interface SOLROVELHttpService {
    //requestGetAd
    @GET("delivery/{tagId}")
    Call<ResponseBody> getAdCall(
            @Path("tagId") int tagId,
            @QueryMap HashMap<String, String> params,
            @QueryMap HashMap<String, String> deviceData
    );

    @GET("e")
    Call<ResponseBody> sendEventTracking(
            @Query("token") String token,
            @Query("name") String name
    );
}
