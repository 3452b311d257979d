/*
 * Stand-in for Google Play services' Api: a service a GoogleApiClient can connect to, with the
 * builder of the client it needs (null when it needs none). Nested: ApiOptions (with Optional),
 * AbstractClientBuilder and Client.
 */

package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.ClientSettings;

public class Api<O> {

    /** Options a service is given. */
    public interface ApiOptions {

        /** Options a service may be given. */
        interface Optional extends ApiOptions {
        }
    }

    /** A service's client inside a GoogleApiClient. */
    public interface Client {
    }

    /** Builds a service's client when a GoogleApiClient connects. */
    public abstract static class AbstractClientBuilder {

        public abstract int getPriority();

        public abstract Client buildClient(Context context, Looper looper, ClientSettings settings, Object options,
                                           GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                           GoogleApiClient.OnConnectionFailedListener failedListener);
    }

    final AbstractClientBuilder clientBuilder;

    public Api(AbstractClientBuilder clientBuilder) {
        this.clientBuilder = clientBuilder;
    }
}
