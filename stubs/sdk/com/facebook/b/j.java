/*
 * Stand-in for the Facebook SDK's CallbackManagerImpl.RequestCodeOffset: the request codes its
 * features start activities with.
 */

package com.facebook.b;

public enum j {
    Login;

    /** toRequestCode */
    public int a() {
        return 0xface + ordinal();
    }
}
