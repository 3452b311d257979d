/*
 * Reads a new password from one field and sends it, with the token string from the launching
 * intent, through the shared DataManager. The callback either shows a toast and finishes, or shows
 * the error and keeps the screen open for another try.
 */
package com.solnonix.selfie.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solnonix.selfie.data.volley.DataManager;
import com.solnonix.selfie.data.volley.DataManagerCallback;
import com.solnonix.selfie.tools.MessageBox;

import mobileinfo.selfie.R;

/**
 * Sets a new password with the "token" of the reset link. On success it finishes, back to the
 * sign-in screen that opened it.
 */
public class NewPasswordActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);

        final EditText password = (EditText) findViewById(R.id.password);
        findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is read from the intent on each tap, and getStringExtra gives null
                // when the extra is absent. The password text is sent as typed.
                DataManager.sharedInstance(NewPasswordActivity.this).resetPassword(getIntent().getStringExtra("token"),
                        password.getText().toString(), new DataManagerCallback(NewPasswordActivity.this) {
                    @Override
                    public void didResetPassword(DataManager dataManager, DataManagerCallback.Result result) {
                        // Only an Ok result finishes. Any other type keeps the screen, so the user
                        // can edit the password and tap done again.
                        if (result.type == DataManagerCallback.ResultType.Ok) {
                            // The application context is used because this activity finishes right
                            // after the toast is shown.
                            Toast.makeText(getApplicationContext(), "Your password was changed", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            MessageBox.showMessageForResult(NewPasswordActivity.this, "Failed to change password", result);
                        }
                    }
                });
            }
        });
    }
}
