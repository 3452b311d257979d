/*
 * Stand-in for the Facebook SDK's LoginManager. Logging in starts the activity named by
 * ACTION_LOGIN for result under j.Login's request code; the result handed back to the callback
 * manager ends in onSuccess with the EXTRA_TOKEN it carries (RESULT_OK), in onError when it
 * carries none, or in onCancel (any other result code).
 */

package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.b.j;
import com.facebook.i;
import com.facebook.m;
import com.facebook.o;

import java.util.ArrayList;
import java.util.Collection;

public class n {
    public static final String ACTION_LOGIN = "com.facebook.stub.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_TOKEN = "token";

    private static final n instance = new n();

    /** getInstance */
    public static n a() {
        return instance;
    }

    /** registerCallback */
    public void a(i callbackManager, final m<r> callback) {
        callbackManager.registerCallback(j.Login.a(), (resultCode, data) -> {
            String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (token == null) {
                callback.onError(new o("No access token in the login result"));
            } else {
                callback.onSuccess(new r(new AccessToken(token)));
            }
        });
    }

    /** logInWithReadPermissions */
    public void a(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, j.Login.a());
    }
}
