/*
 * Wires the done button to a DataManager password recovery request and turns the callback's result
 * type into one of three outcomes. A success shows a toast and closes the screen. A missing email
 * or any other failure shows a message box and leaves the screen open for another try.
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
 * Asks the server to mail a password reset link to the given email. Returns RESULT_OK once sent.
 */
public class PasswordRecoveryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        // The field is read when the button is tapped, not here, so text typed after setup is what
        // gets sent.
        final EditText email = (EditText) findViewById(R.id.email);
        findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataManager.sharedInstance(PasswordRecoveryActivity.this).recoverPassword(email.getText().toString(),
                        new DataManagerCallback(PasswordRecoveryActivity.this) {
                    @Override
                    public void didSendRecoverPasswordRequestWithError(DataManager dataManager, DataManagerCallback.Result result) {
                        if (result.type == DataManagerCallback.ResultType.Ok) {
                            Toast.makeText(getApplicationContext(), "A link to reset your password was sent to your email", Toast.LENGTH_LONG).show();
                            // The result is set before finish so the calling activity receives
                            // RESULT_OK in its onActivityResult.
                            setResult(RESULT_OK);
                            finish();
                        } else if (result.type == DataManagerCallback.ResultType.NoSuchEmail) {
                            MessageBox.showMessage(PasswordRecoveryActivity.this, "Error", "There is no user with this email.");
                        } else {
                            MessageBox.showMessageForResult(PasswordRecoveryActivity.this, "Error", result);
                        }
                    }
                });
            }
        });
    }
}
