/*
 * Declares one deprecated lookup of an account name through a GoogleApiClient.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

@Deprecated
public interface Account {
    @Deprecated
    String getAccountName(GoogleApiClient googleApiClient);
}
