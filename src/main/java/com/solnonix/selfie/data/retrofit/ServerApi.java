package com.solnonix.selfie.data.retrofit;

import com.solnonix.selfie.data.volley.model.RandomAttraction;

import e.b.f;
import e.b.r;
import e.i;

/**
 * ServerApiManager calls this with request set to "get_random_attraction".
 */
public interface ServerApi {
    @f(a = "/api/{request}")
    i<RandomAttraction> getRandomAttraction(@r(a = "request") String request);
}
