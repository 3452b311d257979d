/*
 * Stand-in for Twitter Kit's TwitterAuthClient. Authorizing starts the activity named by
 * ACTION_AUTHORIZE for result under REQUEST_CODE; the result handed back to onActivityResult
 * ends in success with a session made of its EXTRA_TOKEN and EXTRA_SECRET (RESULT_OK with a
 * token), which also becomes TwitterCore's active session, or else in failure.
 */

package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    public static final String ACTION_AUTHORIZE = "com.twitter.stub.AUTHORIZE";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_SECRET = "secret";
    public static final int REQUEST_CODE = 140;

    private Callback<TwitterSession> callback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        this.callback = callback;
        activity.startActivityForResult(new Intent(ACTION_AUTHORIZE), REQUEST_CODE);
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        if (resultCode != Activity.RESULT_OK || token == null) {
            callback.failure(new TwitterException("Twitter authorization was not granted"));
            return;
        }
        TwitterSession session = new TwitterSession(new TwitterAuthToken(token, data.getStringExtra(EXTRA_SECRET)));
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session));
    }
}
