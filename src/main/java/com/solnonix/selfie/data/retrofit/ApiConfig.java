package com.solnonix.selfie.data.retrofit;

public class ApiConfig {
    /**
     * Base URL for every ServerApi returned by the no-argument getServerApi; the JVM property
     * selfie.server (an origin) points it at another server.
     */
    private static final String SELFIE_SERVER_URL = System.getProperty("selfie.server", "http://api.example") + "/";

    public static String getSelfieServerUrl() {
        return SELFIE_SERVER_URL;
    }
}
