package com.solnonix.selfie.data.retrofit;

public class ApiConfig {
    /**
     * Base URL for every ServerApi returned by the no-argument getServerApi.
     */
    private static final String SELFIE_SERVER_URL = "http://api.example/";

    public static String getSelfieServerUrl() {
        return SELFIE_SERVER_URL;
    }
}
