/*
 * Declares the Retrofit call that fetches a random attraction.
 */
package com.solnonix.selfie.data.retrofit;

import com.solnonix.selfie.data.volley.model.RandomAttraction;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ServerApi {
    /**
     * The leading slash resolves against the host root, dropping any path in the base URL.
     */
    @GET("/api/{request}")
    Call<RandomAttraction> getRandomAttraction(@Path("request") String request);
}
