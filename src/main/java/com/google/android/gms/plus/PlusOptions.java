package com.google.android.gms.plus;

import java.util.HashSet;
import java.util.Set;

public final class PlusOptions implements com.google.android.gms.common.api.Api.ApiOptions.Optional {
    private String accountName = null;
    /**
     * Starts empty; PlusClientBuilder turns it into the scopes array when building a client.
     */
    final Set<String> scopes = new HashSet();

    /**
     * Package-private, so only code in this package can create these.
     */
    PlusOptions() {
    }
}
