/*
 * Runs a sign-up screen that collects a name, email and password, plus an optional avatar picture.
 * Done checks the fields, then registers through the shared DataManager. On success it logs in and
 * fetches the profile, and only then finishes with RESULT_OK. The avatar comes from a pop-up menu
 * shown over a blurred snapshot of the form, offering camera, gallery or removal. Every avatar
 * flow writes or deletes the single file at profilePath, and one progress dialog stays up across
 * the nested asynchronous callbacks until the chain ends.
 */
package com.solnonix.selfie.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solnonix.selfie.data.volley.DataManager;
import com.solnonix.selfie.data.volley.DataManagerCallback;
import com.solnonix.selfie.data.volley.model.User;
import com.solnonix.selfie.tools.MessageBox;
import com.solnonix.selfie.view.ListEditableItemView;
import com.solnonix.selfie.view.RoundClipImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import mobileinfo.selfie.R;

public class RegistrationActivity extends Activity {
    /**
     * These request codes tell onActivityResult which picker returned; any two distinct values
     * work.
     */
    private static final int REQUEST_GALLERY = 1111;
    private static final int REQUEST_CAMERA = 1112;
    DataManager dataManager;
    RoundClipImageView profileImageView;
    /**
     * Absolute path of the avatar file, taken from the DataManager in onCreate; the camera,
     * gallery, remove and back paths all act on this one file.
     */
    String profilePath;
    /**
     * Created lazily and set back to null when dismissed, so the next show builds a fresh dialog.
     */
    private ProgressDialog mProgressDialog;

    /**
     * A dialog already on screen is left alone, so a second call while it shows does not stack
     * another one; it cannot be cancelled by the user, so only hideProgressDialog closes it.
     */
    final void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Please wait...");
        } else if (mProgressDialog.isShowing()) {
            return;
        }

        //show dialog
        mProgressDialog.show();
    }

    /**
     * Does nothing when no dialog is showing, so every failure branch can call it without checking
     * state.
     */
    final void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Returns false after showing an error when a field is empty, and true once the registration
     * request has been sent; the keyboard Done listener relies on this value.
     */
    final boolean actionDone() {
        // Messages are indexed in step with resourceIds below: 0 is name, 1 is email, 2 is
        // password.
        String[] errorMessages = {"Please enter your name", "Please enter email", "Please enter password"};
        final String[] values = new String[3];
        {
            int[] resourceIds = {R.id.name, R.id.email, R.id.password};
            EditText editText;
            for (int i = 0; i < values.length; i++) {
                editText = ((ListEditableItemView) findViewById(resourceIds[i])).getEditText();
                // Text is trimmed, so a field holding only spaces counts as empty.
                values[i] = editText.getText() == null ? null : editText.getText().toString().trim();
            }

            // Only the first empty field is reported; with the name filled but email and password
            // empty, the user sees only "Please enter email".
            for (int i = 0; i < values.length; i++) {
                if (values[i].length() == 0) {
                    MessageBox.showMessage(RegistrationActivity.this, "Error", errorMessages[i]);
                    return false;
                }
            }
        }


        //register
        showProgressDialog();

        // Defined before the register call so that both the Ok branch and the AlreadyRegistered
        // dialog can start the same login, using email values[1] and password values[2].
        final Runnable loginRunnable = new Runnable() {
            @Override
            public void run() {
                dataManager.login(values[1], values[2], new DataManagerCallback(RegistrationActivity.this) {
                    @Override
                    public void didFinishLogin(DataManager dataManager, String userId, Result result) {
                        switch (result.type) {
                            case Ok:
                                // The progress dialog stays up through this profile fetch and is
                                // hidden only in didGetUser.
                                dataManager.getUser(userId, new DataManagerCallback(RegistrationActivity.this) {
                                    @Override
                                    public void didGetUser(DataManager dataManager, User user, String userId, Result result) {
                                        hideProgressDialog();
                                        switch (result.type) {
                                            case Ok:
                                                // This is the only path that reports RESULT_OK to
                                                // the caller.
                                                RegistrationActivity.this.setResult(RESULT_OK);
                                                RegistrationActivity.this.finish();
                                                break;
                                            default:
                                                MessageBox.showMessageForResult(RegistrationActivity.this, "Failed to get profile data", result);
                                                break;
                                        }
                                    }
                                });
                                break;
                            // A LoginFailed result gets a fixed message; any other failure passes
                            // its result on to showMessageForResult.
                            case LoginFailed:
                                MessageBox.showMessage(RegistrationActivity.this, "Error", "Failed to login");
                                hideProgressDialog();
                                break;
                            default:
                                MessageBox.showMessageForResult(RegistrationActivity.this, "Failed to login", result);
                                hideProgressDialog();
                                break;
                        }

                    }
                });
            }
        };

        // The callback fires later, so actionDone returns true before the outcome is known.
        dataManager.register(values[0], values[1], values[2], new DataManagerCallback(RegistrationActivity.this) {
            @Override
            public void didFinishRegistration(DataManager dataManager, String userId, Result result) {
                // On Ok the dialog stays up through the login and profile fetch that follow.
                if (result.type != ResultType.Ok) {
                    hideProgressDialog();
                }
                switch (result.type) {
                    case Ok:
                        loginRunnable.run();
                        break;
                    // The dialog was already hidden above for this result type, so the click
                    // handler shows it again before retrying the login with the same credentials.
                    case AlreadyRegistered:
                        MessageBox.showMessage(RegistrationActivity.this, "Failed to register", "You already registered! Lets try to login...", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showProgressDialog();
                                loginRunnable.run();
                            }
                        });
                        break;
                    default:
                        MessageBox.showMessageForResult(RegistrationActivity.this, "Failed to register", result);
                        break;
                }
            }
        });
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = DataManager.sharedInstance(this);
        profilePath = dataManager.avatarImagePath();
        {
            // Each visit starts with no avatar file; the parent folders are created so the
            // FileOutputStream in onActivityResult can create the file later.
            File file = new File(profilePath);
            file.getParentFile().mkdirs();
            file.delete();
        }
        setContentView(R.layout.activity_registration);

        EditText editText = ((ListEditableItemView) findViewById(R.id.password)).getEditText();
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the action. Empty fields make actionDone return false,
                // so the action is consumed and the keyboard stays. Once registration starts,
                // false is returned and default handling goes on. Other action ids short-circuit
                // and never call actionDone.
                return actionId == EditorInfo.IME_ACTION_DONE && !actionDone();
            }
        });

        final View doneButton = findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionDone();
            }
        });

        final ImageButton backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the back button throws away any avatar picked during this visit.
                new File(profilePath).delete();
                finish();
            }
        });

        final View blurView = findViewById(R.id.blur_view);
        final View scrollView = findViewById(R.id.scrollview);
        final View popupMenuView = findViewById(R.id.pop_up_menu);
        final View cancelButton = findViewById(R.id.btn_cancel);

        // Undoes the visibility changes made by the add-photo click; the menu items call it with a
        // null view, which is fine because it never reads its argument.
        final View.OnClickListener popupDismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blurView.setVisibility(View.GONE);
                popupMenuView.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.VISIBLE);
            }
        };

        blurView.setOnClickListener(popupDismissListener);
        cancelButton.setOnClickListener(popupDismissListener);

        View view = findViewById(R.id.add_photo);
        view.findViewById(R.id.add_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //hide keyboard
                View currentFocus = getCurrentFocus();
                // The keyboard is hidden only when an EditText has focus, and clearing the focus
                // keeps it from reopening under the pop-up.
                if (currentFocus instanceof EditText) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                    currentFocus.clearFocus();
                }

                backButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.GONE);
                blurView.setVisibility(View.VISIBLE);

                // applyBlur only registers a one-shot listener; the snapshot and blur happen on
                // the next pre-draw pass, after the visibility changes made here.
                applyBlur();

                scrollView.setVisibility(View.GONE);
                // Posting the animation defers showing the menu to a later main-thread message,
                // after this click handler returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        popupMenuView.setAnimation(AnimationUtils.loadAnimation(RegistrationActivity.this, R.anim.down_up_activity));
                        popupMenuView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        view = findViewById(R.id.take_from_camera);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDismissListener.onClick(null);

                // The camera app is asked to write its picture to CameraActivity's output path;
                // onActivityResult then moves that file onto profilePath.
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                intent.putExtra("android.intent.extras.FLASH_MODE_ON", 1);
                intent.putExtra("android.intent.extras.QUALITY_HIGH", 1);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.parse("file://" + CameraActivity.getOutImagePath(RegistrationActivity.this)));

                startActivityForResult(intent, REQUEST_CAMERA);
            }
        });
        view = findViewById(R.id.take_from_picutre_library);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the menu first, then asks for any image; the chosen content is copied
                // into profilePath when the result comes back.
                popupDismissListener.onClick(null);

                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, REQUEST_GALLERY);

            }
        });
        view = findViewById(R.id.remove_avatar);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDismissListener.onClick(null);
                // This uses the same two-step image reset as onActivityResult, and the file is
                // deleted so the avatar no longer exists on disk.
                profileImageView.setImage(null);
                profileImageView.setImage("profile_photo.jpeg");
                new File(profilePath).delete();
            }
        });

        profileImageView = (RoundClipImageView) findViewById(R.id.profile_image);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed pickers leave the avatar file and image untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_GALLERY:
                    // The old avatar is removed first, so if opening or copying fails no earlier
                    // picture stays behind.
                    new File(profilePath).delete();
                    InputStream inputStream = null;
                    try {
                        inputStream = this.getContentResolver().openInputStream(data.getData());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (inputStream == null) {
                        Toast.makeText(this, "Failed to read image", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    OutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(profilePath);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (outputStream == null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(this, "Failed to write image", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int readBytes;
                    // The copy uses a 200 KB buffer and stops when read returns 0 or -1; a 450 KB
                    // picture takes three reads of 200, 200 and 50 KB.
                    byte[] buffer = new byte[200 * 1024];
                    try {
                        while ((readBytes = inputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, readBytes);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A part-copied picture is not kept as the avatar.
                        new File(profilePath).delete();
                        Toast.makeText(this, "Failed to read image", Toast.LENGTH_SHORT).show();
                    }
                    // Each stream is closed in its own try, so a failure closing the input still
                    // lets the output be closed.
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_CAMERA: {
                    // Moves the camera's output file onto the avatar path.
                    new File(CameraActivity.getOutImagePath(this)).renameTo(new File(profilePath));
                    break;
                }
            }
            // This is also reached after a failed copy loop; only the two early returns in the
            // gallery case skip marking the avatar updated and reloading the image.
            dataManager.setAvatarImageWasUpdated();
            profileImageView.setImage(null);
            profileImageView.setImage("profile_photo.jpeg");
        }
    }

    /**
     * The listener removes itself before doing any work, so the blur runs once per call. Returning
     * true lets that frame draw.
     */
    final void applyBlur() {
        final View scrollView = findViewById(R.id.scrollview);
        final View blurView = findViewById(R.id.blur_view);
        scrollView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    public boolean onPreDraw() {
                        scrollView.getViewTreeObserver().removeOnPreDrawListener(this);
                        scrollView.buildDrawingCache();
                        Bitmap bitmap = scrollView.getDrawingCache();
                        blur(bitmap, blurView);
                        return true;
                    }
                });
    }

    final void blur(Bitmap bkg, View view) {
        // The overlay matches blurView's measured size. Shifting the canvas by blurView's left and
        // top offsets places that part of the snapshot at the overlay's origin; with blurView at
        // top 100, snapshot row 100 lands on overlay row 0.
        Bitmap overlay = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(overlay);
        canvas.translate(-view.getLeft(), -view.getTop());
        canvas.drawBitmap(bkg, 0, 0, null);

        RenderScript rs = RenderScript.create(this);

        Allocation overlayAlloc = Allocation.createFromBitmap(rs, overlay);

        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, overlayAlloc.getElement());

        blur.setInput(overlayAlloc);

        // 25 is the largest radius ScriptIntrinsicBlur accepts.
        blur.setRadius(25);

        // One allocation serves as both input and output, and the result is copied back into
        // overlay below.
        blur.forEach(overlayAlloc);

        overlayAlloc.copyTo(overlay);

        // setBackground exists only from Jelly Bean on, so older versions use the deprecated
        // setter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            view.setBackgroundDrawable(new BitmapDrawable(getResources(), overlay));
        } else {
            view.setBackground(new BitmapDrawable(getResources(), overlay));
        }

        // Each blur creates and destroys its own RenderScript context.
        rs.destroy();
    }

    @Override
    protected void onStop() {
        // Each time the screen stops, the shared DataManager is asked to clear requests made with
        // this activity as their context.
        DataManager.sharedInstance(this).clearContextRequests(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Message boxes shown for this activity are dismissed before it is destroyed.
        MessageBox.dismiss(this);
        super.onDestroy();
    }
}
