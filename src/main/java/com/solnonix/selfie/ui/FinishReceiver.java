/*
 * Finishes its AdActivity on any broadcast it receives; AdActivity registers it for
 * "did_finish_process_selfie".
 */
package com.solnonix.selfie.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FinishReceiver extends BroadcastReceiver {
    final AdActivity activity;

    FinishReceiver(AdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
