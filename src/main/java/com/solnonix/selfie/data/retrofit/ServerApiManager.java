package com.solnonix.selfie.data.retrofit;

import c.ah;
import c.ai;
import c.b.b_2;

import com.solnonix.selfie.BuildConfig;
import com.solnonix.selfie.data.volley.model.RandomAttraction;

import e.a.a.a_2;
import e.au;
import e.i;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ServerApiManager {
    private static final Object LOCK = new Object();
    /**
     * Keyed by base URL. Weak references let an unused client be collected and rebuilt on the next
     * call.
     */
    private static Map<String, WeakReference<ServerApi>> servers;

    static {
        servers = new HashMap();
    }

    public static ServerApi getServerApi() {
        return getServerApi(ApiConfig.getSelfieServerUrl());
    }

    public static ServerApi getServerApi(String sURL) {
        WeakReference<ServerApi> keepServer = (WeakReference) servers.get(sURL);
        if (keepServer == null || keepServer.get() == null) {
            synchronized (LOCK) {
                if (keepServer == null || keepServer.get() == null) {
                    keepServer = new WeakReference(new au().a(sURL).a(a_2.a()).a(buildOkHttpClient()).a().a(ServerApi.class));
                    servers.put(sURL, keepServer);
                }
            }
        }
        return (ServerApi) ((WeakReference) servers.get(sURL)).get();
    }

    private static ah buildOkHttpClient() {
        c.b.a_2 interceptor = new c.b.a_2();
        // Body logging is on only when DEBUG is true; release builds use NONE.
        interceptor.a(BuildConfig.DEBUG ? b_2.BODY : b_2.NONE);
        return new ai().b(5, TimeUnit.MINUTES).a(1, TimeUnit.MINUTES).a(interceptor).a();
    }

    public static i<RandomAttraction> getRandomAttraction() {
        // Always goes to the default server URL from ApiConfig.
        return getServerApi().getRandomAttraction("get_random_attraction");
    }
}
