/*
 * Stand-in for Google Play services' Api.Client: a service's client inside a GoogleApiClient.
 */

package com.google.android.gms.common.api;

public interface j {
}
