/*
 * Stand-in for Google Play services' Api: a service a GoogleApiClient can connect to, with the
 * builder of the client it needs (null when it needs none).
 */

package com.google.android.gms.common.api;

public class Api<O> {
    final f clientBuilder;

    public Api(f clientBuilder) {
        this.clientBuilder = clientBuilder;
    }
}
