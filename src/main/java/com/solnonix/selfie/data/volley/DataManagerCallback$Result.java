package com.solnonix.selfie.data.volley;

public class DataManagerCallback$Result {
    public final Throwable error;
    public final DataManagerCallback$ResultType type;

    /**
     * Holds the outcome category together with the Throwable given for it.
     */
    public DataManagerCallback$Result(Throwable error, DataManagerCallback$ResultType type) {
        this.error = error;
        this.type = type;
    }
}
