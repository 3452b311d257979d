package com.google.android.gms.plus;

import java.util.HashSet;
import java.util.Set;

public final class d_2 implements com.google.android.gms.common.api.e_2 {
    private String accountName = null;
    /**
     * Starts empty; i turns it into the scopes array when building a client.
     */
    final Set<String> scopes = new HashSet();

    /**
     * Package-private, so only code in this package can create these.
     */
    d_2() {
    }
}
