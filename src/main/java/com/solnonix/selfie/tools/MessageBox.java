/*
 * Shows one-button alert dialogs and remembers the latest one per context so they can be closed
 * later. Each show method builds, shows and records its dialog, then returns it. dismiss walks the
 * same static weak map. An entry goes away once its context or dialog is collected, so the map
 * itself does not keep an activity alive.
 */
package com.solnonix.selfie.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.solnonix.selfie.data.volley.DataManagerCallback.Result;
import com.solnonix.selfie.data.volley.DataManagerCallback.ResultType;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import mobileinfo.selfie.R;

public class MessageBox {

    /**
     * Keyed by context; a later dialog for the same context replaces the earlier entry. The dialog
     * is held weakly too: it refers to its context, and a strong value would keep the key alive.
     */
    private static WeakHashMap<Context, WeakReference<AlertDialog>> dialogs = new WeakHashMap<Context, WeakReference<AlertDialog>>();

    /**
     * An Ok button with a null listener just closes the dialog.
     */
    public static AlertDialog showMessage(Context context, String title, String message) {
        AlertDialog alert = new AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton("Ok", null).create();
        alert.show();

        dialogs.put(context, new WeakReference<AlertDialog>(alert));

        return alert;
    }

    /**
     * okListener runs when Ok is pressed, and the dialog still closes afterwards.
     */
    public static AlertDialog showMessage(Context context, String title, String message, DialogInterface.OnClickListener okListener) {
        AlertDialog alert = new AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton("Ok", okListener).create();
        alert.show();

        dialogs.put(context, new WeakReference<AlertDialog>(alert));

        return alert;
    }

    public static AlertDialog showMessageForResult(Context context, String title, Result result) {

        // Only the result type picks the text: NetworkError maps to the connection-check string,
        // and every other type maps to the server-error string.
        String message = context.getResources().getString(result.type == ResultType.NetworkError ? R.string.please_check_your_internet_connection : R.string.server_error_occurred);

        AlertDialog alert = new AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton("Ok", null).create();
        alert.show();

        dialogs.put(context, new WeakReference<AlertDialog>(alert));

        return alert;
    }

    /**
     * Closes every dialog still reachable through the map, whatever context it was shown for, and
     * skips cleared references. Entries stay in the map after they are dismissed.
     */
    public static void dismiss(Context context) {
        for(Map.Entry<Context, WeakReference<AlertDialog>> entry : dialogs.entrySet()) {
            AlertDialog dialog = entry.getValue().get();
            if (dialog != null)
                dialog.dismiss();
        }
    }
}
