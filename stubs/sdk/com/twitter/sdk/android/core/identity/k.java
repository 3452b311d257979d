/*
 * Stand-in for Twitter Kit's TwitterAuthClient. Authorizing starts the activity named by
 * ACTION_AUTHORIZE for result under REQUEST_CODE; the result handed back to a(int, int, Intent)
 * ends in success with a session made of its EXTRA_TOKEN and EXTRA_SECRET (RESULT_OK with a
 * token), which also becomes TwitterCore's active session, or else in failure.
 */

package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.aa;
import com.twitter.sdk.android.core.ab;
import com.twitter.sdk.android.core.ac;
import com.twitter.sdk.android.core.af;
import com.twitter.sdk.android.core.f;
import com.twitter.sdk.android.core.t;

public class k {
    public static final String ACTION_AUTHORIZE = "com.twitter.stub.AUTHORIZE";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_SECRET = "secret";
    public static final int REQUEST_CODE = 140;

    private f<af> callback;

    /** authorize */
    public void a(Activity activity, f<af> callback) {
        this.callback = callback;
        activity.startActivityForResult(new Intent(ACTION_AUTHORIZE), REQUEST_CODE);
    }

    /** getRequestCode */
    public int a() {
        return REQUEST_CODE;
    }

    /** onActivityResult */
    public void a(int requestCode, int resultCode, Intent data) {
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        if (resultCode != Activity.RESULT_OK || token == null) {
            callback.failure(new ac("Twitter authorization was not granted"));
            return;
        }
        af session = new af(new aa(token, data.getStringExtra(EXTRA_SECRET)));
        ab.a().getSessionManager().setActiveSession(session);
        callback.success(new t<>(session));
    }
}
