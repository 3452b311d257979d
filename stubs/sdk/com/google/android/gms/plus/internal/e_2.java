/*
 * Stand-in for Google+'s PlusSession: the account a Google+ client works for.
 */

package com.google.android.gms.plus.internal;

public class e_2 {
    final String accountName;

    public e_2(String accountName, String[] scopes, String[] visibleActions, String[] requiredFeatures,
               String packageNameForAuth, String callingPackageName, String applicationName, PlusCommonExtras extras) {
        this.accountName = accountName;
    }
}
