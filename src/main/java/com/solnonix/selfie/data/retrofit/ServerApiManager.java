package com.solnonix.selfie.data.retrofit;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import com.solnonix.selfie.BuildConfig;
import com.solnonix.selfie.data.volley.model.RandomAttraction;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class ServerApiManager {
    private static final Object LOCK = new Object();
    /**
     * Keyed by base URL. Weak references let an unused client be collected and rebuilt on the next
     * call.
     */
    private static Map<String, WeakReference<ServerApi>> servers;

    static {
        // Read outside the lock, so a map that is safe for reads during puts.
        servers = new ConcurrentHashMap();
    }

    public static ServerApi getServerApi() {
        return getServerApi(ApiConfig.getSelfieServerUrl());
    }

    public static ServerApi getServerApi(String sURL) {
        WeakReference<ServerApi> keepServer = servers.get(sURL);
        // A strong local holds the client from here to the return, so it cannot be collected between.
        ServerApi server = keepServer == null ? null : keepServer.get();
        if (server == null) {
            synchronized (LOCK) {
                keepServer = servers.get(sURL);
                server = keepServer == null ? null : keepServer.get();
                if (server == null) {
                    server = new Retrofit.Builder().baseUrl(sURL).addConverterFactory(GsonConverterFactory.create()).client(buildOkHttpClient())
                            // Callbacks run on the main thread, as on a device, so they may set views.
                            .callbackExecutor(new Handler(Looper.getMainLooper())::post).build().create(ServerApi.class);
                    servers.put(sURL, new WeakReference(server));
                }
            }
        }
        return server;
    }

    private static OkHttpClient buildOkHttpClient() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Body logging is on only when DEBUG is true; release builds use NONE.
        interceptor.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        return new OkHttpClient.Builder().readTimeout(5, TimeUnit.MINUTES).connectTimeout(1, TimeUnit.MINUTES).addInterceptor(interceptor).build();
    }

    public static Call<RandomAttraction> getRandomAttraction() {
        // Always goes to the default server URL from ApiConfig.
        return getServerApi().getRandomAttraction("get_random_attraction");
    }
}
