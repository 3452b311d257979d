/*
 * Stand-in for the Facebook SDK's CallbackManager: hands an activity result to the SDK feature
 * that started that activity under the result's request code. Factory makes one.
 */

package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    /** False when no feature waits for this request code. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
