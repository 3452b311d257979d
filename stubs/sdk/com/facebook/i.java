/*
 * Stand-in for the Facebook SDK's CallbackManager: hands an activity result to the SDK feature
 * that started that activity under the result's request code.
 */

package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class i {

    /** What a feature does with the result of the activity it started. */
    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    /** onActivityResult: false when no feature waits for this request code. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(resultCode, data);
        return true;
    }
}
