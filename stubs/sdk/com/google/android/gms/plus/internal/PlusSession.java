/*
 * Stand-in for Google+'s PlusSession: the account a Google+ client works for.
 */

package com.google.android.gms.plus.internal;

public class PlusSession {
    final String accountName;

    public PlusSession(String accountName, String[] scopes, String[] visibleActions, String[] requiredFeatures,
                       String packageNameForAuth, String callingPackageName, String applicationName, PlusCommonExtras extras) {
        this.accountName = accountName;
    }
}
