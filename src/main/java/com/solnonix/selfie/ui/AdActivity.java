/*
 * Closes itself as soon as it is created. It also listens for a local "did_finish_process_selfie"
 * broadcast, which FinishReceiver answers by finishing it.
 */
package com.solnonix.selfie.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

public class AdActivity extends Activity {
    BroadcastReceiver receiver = new FinishReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("did_finish_process_selfie"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the receiver registered in onCreate so the broadcast no longer reaches this
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}
