package com.solnonix.selfie.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.solnonix.selfie.data.preferences.RandomAttractionPreference;
import com.solnonix.selfie.data.volley.DataManager;
import com.solnonix.selfie.data.volley.DataManagerCallback;
import com.solnonix.selfie.data.volley.model.Attraction;
import com.solnonix.selfie.data.volley.model.Selfie;
import com.solnonix.selfie.tools.ImageLoader;
import com.solnonix.selfie.tools.Json;
import com.solnonix.selfie.tools.MessageBox;
import com.solnonix.selfie.ui.edit.EditPhotoActivity;
import com.solnonix.selfie.utils.FileUtils;

import java.io.File;
import java.io.IOException;

import mobileinfo.selfie.R;

/**
 * Shows the composed selfie and lets the user keep it (upload, RESULT_OK), retake it (53223),
 * edit it or share it. Back returns RESULT_CANCELED.
 */
public class ResultActivity extends Activity {
    static final int RESULT_RETAKE = 53223;
    static final int EDIT_PHOTO_REQUEST = 1;

    ImageView imageView;
    ProgressDialog progressDialog;

    /**
     * The picture this screen shows, edits, uploads (DataManager.uploadSelfie sends this file) and
     * shares through OutImageProvider.
     */
    public static File outFile(Context context) {
        return new File(ImageLoader.imagePath(context, "NewsSelfie.jpg"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        // Edits go to a copy, so a retake starts from the camera's own file again.
        try {
            FileUtils.copy(new File(CameraActivity.getOutImagePath(this)), outFile(this));
        } catch (IOException e) {
            e.printStackTrace();
        }

        imageView = (ImageView) findViewById(R.id.image_view);
        imageView.setImageBitmap(BitmapFactory.decodeFile(outFile(this).getPath()));

        findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });
        findViewById(R.id.btn_retake_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retake();
            }
        });
        findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditPhotoActivity.startActivityForResult(ResultActivity.this, outFile(ResultActivity.this).getPath(), EDIT_PHOTO_REQUEST);
            }
        });
        findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OutImageProvider serves outFile whatever the path.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://mobileinfo.selfie.outimage/" + outFile(ResultActivity.this).getName()));
                startActivity(Intent.createChooser(intent, "Share"));
            }
        });
    }

    /**
     * The place is the random attraction CameraActivity fetched and stored, when it fetched one,
     * else the attraction's id.
     */
    final void upload() {
        Attraction attraction = Json.fromJson(getIntent().getStringExtra(CameraActivity.EXTRA_ATTRACTION), Attraction.class);
        String location = new RandomAttractionPreference(this).getAttrId();
        if (location == null && attraction != null) {
            location = attraction.id;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        DataManager.sharedInstance(this).uploadSelfie(location, new DataManagerCallback(this) {
            @Override
            public void didUploadedSelfie(DataManager dataManager, Selfie selfie, DataManagerCallback.Result result) {
                progressDialog.dismiss();
                if (result.type == DataManagerCallback.ResultType.Ok) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    MessageBox.showMessageForResult(ResultActivity.this, "Failed to upload selfie", result);
                }
            }
        });
    }

    /**
     * MainActivity takes no data as a retake on the custom background, and otherwise reopens the
     * camera on the attraction and image index given back.
     */
    final void retake() {
        Intent data = null;
        if (!getIntent().getBooleanExtra("use_image_file", false)) {
            data = new Intent();
            data.putExtra(CameraActivity.EXTRA_ATTRACTION, getIntent().getStringExtra(CameraActivity.EXTRA_ATTRACTION));
            data.putExtra("index", getIntent().getIntExtra("index", 0));
        }
        setResult(RESULT_RETAKE, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor writes the edited picture back over outFile.
        if (requestCode == EDIT_PHOTO_REQUEST && resultCode == RESULT_OK) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(data.getStringExtra(EditPhotoActivity.EXTRA_PHOTO_PATH)));
        }
    }
}
