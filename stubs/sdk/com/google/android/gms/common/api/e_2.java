/*
 * Stand-in for Google Play services' Api.ApiOptions.Optional: options a service may be given.
 */

package com.google.android.gms.common.api;

public interface e_2 {
}
