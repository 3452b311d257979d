/*
 * Shows a live front-camera preview over a background scenic image and turns a tapped shot into a
 * cut-out of the person composited onto that background. Preview frames arrive on the main thread,
 * and one at a time they are handed to a low-priority worker thread. The worker converts each
 * frame to a bitmap, finds a face and builds outline paths around it. The newest frame with a face
 * and its paths are shared under the activity's lock. A tap sets a flag that the next frame acts
 * on: it freezes that pair, stops the camera, shows the clipped still, and runs the OpenCV
 * extraction on the worker. The main thread then writes the composite file, sets the result and
 * finishes.
 */
package com.solnonix.selfie.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.solnonix.selfie.data.preferences.FirstRunPreference;
import com.solnonix.selfie.data.preferences.RandomAttractionPreference;
import com.solnonix.selfie.data.retrofit.ServerApiManager;
import com.solnonix.selfie.data.volley.DataManager;
import com.solnonix.selfie.data.volley.model.Attraction;
import com.solnonix.selfie.data.volley.model.RandomAttraction;
import com.solnonix.selfie.tools.ImageLoader;
import com.solnonix.selfie.tools.Json;
import com.solnonix.selfie.tools.MessageBox;
import com.solnonix.selfie.tools.OpenCV;
import com.solnonix.selfie.tools.PaintUtils;
import com.solnonix.selfie.ui.hint.HintActivity;
import com.solnonix.selfie.utils.LogUtils;
import com.solnonix.selfie.view.CameraSurfaceView;
import com.solnonix.selfie.view.RationImageView;
import com.solnonix.selfie.view.TkImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import mobileinfo.selfie.R;

import org.opencv.android.OpenCVLoader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives preview frames as the camera's PreviewCallback and restarts the preview when the
 * surface is created or changed; onResume must run before any of these callbacks, since it opens
 * the camera and reads its parameters.
 */
public class CameraActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    /**
     * Written with the raw mirrored frame at the moment of capture; saveBitmap picks JPEG because
     * the name does not end in "png".
     */
    public static final String SELFIE_PHOTO_FILE="selfie_photo.jpg";
    /**
     * The ".png" suffix makes saveBitmap write PNG, so transparency around the extracted person
     * survives.
     */
    public static final String EXTRACTED_SELFIE_FILE="extracted_selfie_photo.png";
    /**
     * Loaded as the background instead of a URL when the "use_image_file" extra is true.
     */
    public static final String BACKGROUND_FILE="selfie_background.jpg";
    /**
     * The final composite, written as JPEG by saveResultBitmap; callers locate it through
     * getOutImagePath.
     */
    public static final String OUT_IMAGE_FILE_NAME = "shot_image.jpg";
    public static final String EXTRA_ATTRACTION = "extra_attraction";
    public static final String EXTRA_ATTR_ID = "extra_attr_id";
    public static final String EXTRA_ENABLE_PULL_DOWN = "extra_enable_pull_down";
    /**
     * When true, the background button replaces the back button and a random attraction is
     * requested on start.
     */
    private static final String EXTRA_DID_SELECTED_MANUAL = "extra_did_selected_manual";
    private static final int REQUEST_CODE_HINT_ACTIVITY = 1;

    static {
        // Loads OpenCV's native code when the class is first used; if that fails, class
        // initialization throws and the activity cannot be created.
        if (!OpenCVLoader.initDebug()) {
            throw new RuntimeException();
        }
    }

    private SurfaceHolder mHolder;
    /**
     * Opened in onResume and released in onPause.
     */
    Camera mCamera;
    /**
     * Read in onResume; bitmapFromCameraData takes the frame size from it, so it must match the
     * camera that delivers the frames.
     */
    private Camera.Parameters parameters;
    /**
     * Preview pixel format handed to YuvImage; that class accepts only NV21 or YUY2 data.
     */
    private int format;
    /**
     * Newest frame in which a face was found. The worker recycles the previous one when it
     * replaces it, so the field owns it until a shot freezes it. Guarded by the activity's
     * monitor.
     */
    Bitmap lastBitmap;
    /**
     * Outline paths built for lastBitmap, replaced together with it under the same lock.
     */
    Path[] lastPaths;
    ProgressDialog progressDialog;
    private boolean mEnablePullDown = false;
    SwipeRefreshLayout mSwipeContainer;
    private FirstRunPreference mFirstRunPreference;

    private static Activity sActivity;

    private DataManager mDataManager;

    RandomAttractionPreference attrPreference;

    Attraction attraction;

    /**
     * Id of the last random attraction received; stays null if none arrived, and is returned in
     * the result intent.
     */
    String mAttractionId = null;

    TkImageView bgImageView;

    /**
     * Set by the shot button and cleared by the next preview frame; it is set again when no face
     * frame exists yet, so the capture waits for one.
     */
    boolean pendingBitmap;
    /**
     * Set once a shot freezes the frame. After that the worker stops replacing lastBitmap, and
     * onResume no longer reopens the camera.
     */
    boolean bitmapIsLocked;
    /**
     * Set in onDestroy and checked by the extraction job before it saves the cut-out and posts the
     * result.
     */
    boolean destroyed;

    CameraSurfaceView surfaceView;
    private RationImageView imageView;
    /**
     * Posts to fdThread's looper, so detection and extraction jobs run one after another in
     * posting order.
     */
    private Handler fdHandler;
    private HandlerThread fdThread;
    ImageButton shotButton;
    /**
     * Position in attraction.images of the background shown; read from the "index" extra and
     * passed on to the result.
     */
    int imageIndex;
    boolean useImageFile;
    /**
     * True when no detection job is outstanding. onPreviewFrame posts a job only while it is true
     * and clears it at once; the job's main-thread follow-up sets it true again, so at most one
     * detection job is queued.
     */
    boolean fdReady = true;

    private boolean didSelectedRandom = false;

    /**
     * Same path that saveResultBitmap writes to.
     */
    public static String getOutImagePath(Context context) {
        return ImageLoader.imagePath(context, OUT_IMAGE_FILE_NAME);
    }

    /**
     * Sends no "index" or "use_image_file" extra, so such launches use image 0 of the attraction
     * and load the background from its URL.
     */
    public static void startActivityForResult(Activity activity, String json_attraction, int requestCode, boolean enablePullDown, boolean didSelectedManual) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(EXTRA_ATTRACTION, json_attraction);
        intent.putExtra(EXTRA_ENABLE_PULL_DOWN, enablePullDown);
        intent.putExtra(EXTRA_DID_SELECTED_MANUAL, didSelectedManual);
        activity.startActivityForResult(intent, requestCode);
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, hence before the layout is set
        // below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        sActivity = this;

        mDataManager = DataManager.sharedInstance(this);

        attrPreference = new RandomAttractionPreference(this);
        // Clears the stored attraction id; only a successful random-attraction response stores a
        // new one.
        attrPreference.setAttrId(null);

        mFirstRunPreference = new FirstRunPreference(this);

        // imageIndex is read only when an attraction was passed; otherwise it stays 0.
        if (getIntent().getStringExtra(EXTRA_ATTRACTION) != null) {
            attraction = Json.fromJson(getIntent().getStringExtra(EXTRA_ATTRACTION), Attraction.class);
            imageIndex = getIntent().getIntExtra("index", 0);
        }

        if (getIntent() != null) {
            didSelectedRandom = getIntent().getBooleanExtra(EXTRA_DID_SELECTED_MANUAL, false);
        }

        mSwipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        getWindow().setBackgroundDrawable(new ColorDrawable(0xff000000));

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));

        // The background comes from the saved file, else from the passed attraction's image at
        // imageIndex, else from a random attraction fetched from the server.
        bgImageView = (TkImageView) findViewById(R.id.bg);
        useImageFile = getIntent().getBooleanExtra("use_image_file", false);
        if (useImageFile) {
            bgImageView.setBitmap("", BACKGROUND_FILE, null);
        } else {
            if (attraction != null) {
                bgImageView.setBitmap(attraction.images[imageIndex].getFullUrl(), null, null);
            } else {
                requestRandomAttraction();
            }
        }

        surfaceView = (CameraSurfaceView) findViewById(R.id.surface_view);
        mHolder = surfaceView.getHolder();
        // Push buffers are what the camera preview needs on older Android versions; newer ones
        // ignore this setting.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        imageView = (RationImageView) findViewById(R.id.imgview);
        // Minimum priority keeps face detection and extraction from competing with the UI thread.
        fdThread = new HandlerThread("fdthread");
        fdThread.setPriority(Thread.MIN_PRIORITY);
        fdThread.start();
        fdHandler = new Handler(fdThread.getLooper());

        shotButton = (ImageButton) findViewById(R.id.shot_button);
        // Off until a frame with a face; a layout's android:enabled is read by TextViews only.
        shotButton.setEnabled(false);
        // The click only raises a flag, so the capture happens in the next onPreviewFrame call
        // with the newest face frame.
        shotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingBitmap = true;
            }
        });

        final ImageButton backBtn = (ImageButton) findViewById(R.id.back);
        backBtn.setImageDrawable(PaintUtils.paintView(this, R.drawable.ic_navigate_before_white_24dp, R.color.tint_color));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set on this path, so the caller receives RESULT_CANCELED.
                finish();
            }
        });

        final ImageButton backgroundBtn = (ImageButton) findViewById(R.id.btn_background);
        backgroundBtn.setImageDrawable(PaintUtils.paintView(this, R.drawable.ic_collections_white_24dp, R.color.tint_color));
        backgroundBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves like the back button, again with RESULT_CANCELED.
                finish();
            }
        });

        if (didSelectedRandom) {
            backgroundBtn.setVisibility(View.VISIBLE);
            backBtn.setVisibility(View.GONE);
            requestRandomAttraction();
        } else {
            backgroundBtn.setVisibility(View.GONE);
            backBtn.setVisibility(View.VISIBLE);
        }

        mEnablePullDown = getIntent().getBooleanExtra(EXTRA_ENABLE_PULL_DOWN, false);
        if (mEnablePullDown) {
            // A pull-down shows the dialog and fetches another random background; the response
            // callbacks hide both again.
            mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    progressDialog.show();
                    requestRandomAttraction();
                }
            });
        } else {
            mSwipeContainer.setEnabled(false);
        }

        // The hint screen opens over the camera on first run, with REQUEST_CODE_HINT_ACTIVITY as
        // its request code.
        if (mFirstRunPreference.isFirstRun()) {
            HintActivity.startActivityForResult(this, REQUEST_CODE_HINT_ACTIVITY);
        }

    }

    final void requestRandomAttraction() {
        // Retrofit runs the request asynchronously and delivers both callbacks on the main thread,
        // so they can touch views directly.
        ServerApiManager.getRandomAttraction().enqueue(new Callback<RandomAttraction>() {
            @Override
            public void onResponse(Call<RandomAttraction> call, Response<RandomAttraction> response) {
                // Every response ends the dialog and refresh indicator. Only one with every part
                // present updates the background and stored id.
                progressDialog.hide();
                mSwipeContainer.setRefreshing(false);
                if (response != null && response.body() != null && response.body().data != null && response.body().data.getFullUrl() != null) {
                    LogUtils.error(TAG, "" + response.body().data.getFullUrl());
                    bgImageView.setBitmap(response.body().data.getFullUrl(), null, null);
                    mAttractionId = response.body().data.id;
                    // Stores the id so it can be read later from preferences as well as from the
                    // result intent.
                    attrPreference.setAttrId(mAttractionId);
                }
            }

            @Override
            public void onFailure(Call<RandomAttraction> call, Throwable t) {
                LogUtils.error(TAG, t.getMessage());
                progressDialog.hide();
                mSwipeContainer.setRefreshing(false);
                // A finishing activity can no longer show a dialog, so the message is skipped
                // then.
                if (!isFinishing()) {
                    MessageBox.showMessage(CameraActivity.this, "Error", "Failed to get attractions");
                }
            }
        });
    }

    @Override
    public void finish() {
        // Runs before every exit path: back, background button, busy camera and completed shot.
        MainActivity.setDidShowCameraAfterStart(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Set before quitting the thread so an extraction job that is still running sees it.
        destroyed = true;
        // Ends the detection thread once its current job, if any, is done.
        fdThread.quit();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Removing the callback first keeps later surface events from calling into the camera that
        // is about to be released.
        mHolder.removeCallback(this);
        if (mCamera != null) {
            // Frames stop and the callback is cleared before release, so no frame is delivered to
            // a released camera.
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a shot the camera is not reopened, which keeps the frozen still on screen while
        // extraction finishes.
        if (!bitmapIsLocked) {
            // Re-armed because the job that would have reset it may have been cut off by the
            // pause.
            fdReady = true;
            mCamera = getFrontCameraOrAny();
            if (mCamera != null) {
                // Builds whose product name contains "sdk" keep the default orientation; on others
                // the preview is turned 90 degrees for portrait.
                if (!Build.PRODUCT.contains("sdk")) {
                    mCamera.setDisplayOrientation(90);
                }
            } else {
                Toast.makeText(this, "\u0421amera is used by another application", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            parameters = mCamera.getParameters();
            format = parameters.getPreviewFormat();
            Camera.Size size = parameters.getPreviewSize();
            int width = size.width;
            int height = size.height;
            float aspectRation = 0;
            // on a device the preview is rotated by 90 degrees, so width and height swap
            if (Build.PRODUCT.contains("sdk")) {
                aspectRation = ((float) (height)) / width;
            } else {
                // For example, a 640x480 preview gives 640/480 = 1.333 here, and 480/640 = 0.75 on
                // "sdk" builds.
                aspectRation = ((float) (width)) / height;
            }
            surfaceView.setAspectRation(aspectRation);

            // Added before setPreviewDisplay so a surface created later still gets the preview
            // through surfaceCreated.
            mHolder.addCallback(this);
            try {
                mCamera.setPreviewDisplay(mHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();

            // Gives the still the same proportions as the preview, so it lines up with the live
            // image.
            imageView.setAspectRation(aspectRation);
        }
    }

    /**
     * With one camera it opens that camera, whatever way it faces. With several, it tries only
     * front-facing ones, so it returns null if none is front-facing or none opens. A null result
     * makes onResume finish the activity.
     */
    private Camera getFrontCameraOrAny() {
        Camera cam;
        int cameras = Camera.getNumberOfCameras();
        if (cameras == 1) {
            cam = null;
            try {
                cam = Camera.open(0);
            } catch (RuntimeException e) {
                // In use by another application: null, as for the front cameras below.
            }
        } else {
            cam = null;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < cameras; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    try {
                        cam = Camera.open(i);
                    } catch (RuntimeException e) {
                        Log.e(getClass().getName(), "Camera failed to open: " + e.getLocalizedMessage());
                    }
                }

            }
        }
        return cam;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Covers a surface created after onResume, when the earlier setPreviewDisplay had no
            // surface to use.
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        if (mCamera != null) {
            try {
                holder.setFixedSize(width, height);
                holder.setFormat(format);
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        if (mCamera != null) {
            mCamera.stopPreview();
        }

    }

    /**
     * On devices, frames taller than 256 pixels are scaled down before detection. For example, a
     * 480x640 frame scales by 0.4 to 192x256. The paths are built in the scaled size, and
     * screenwidth divided by that scaled width maps them to view pixels. FaceDetector needs
     * RGB_565 input, which bitmapFromCameraData decodes to.
     */
    final Path[] clipPathsForFace(Bitmap frame, int screenwidth) {
        Bitmap bitmap;
        float ratio = 1;
        boolean recycle = false;
        if (!Build.PRODUCT.contains("sdk") && frame.getHeight() > 256) {
            Matrix m = new Matrix();
            ratio = 256f / frame.getHeight();
            m.preScale(ratio, ratio);
            bitmap = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), m, true);
            recycle = true;
        } else {
            bitmap = frame;
        }

        Path[] paths;
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // A limit of one face; only the first face found shapes the outlines.
        FaceDetector fd = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), 1);
        FaceDetector.Face[] fds = new FaceDetector.Face[1];
        fds[0] = null;
        int found = fd.findFaces(bitmap, fds);
        // Only the scaled copy is recycled; the frame belongs to the caller.
        if (recycle) {
            bitmap.recycle();
        }
        if (found > 0) {
            FaceDetector.Face f = fds[0];
            PointF pf = new PointF();
            f.getMidPoint(pf);
            paths = clipPathsForFacePoint(pf, f.eyesDistance(), width, height, screenwidth);
        } else {
            // Callers test paths[0] for null to tell that no face was found.
            paths = new Path[]{null, null, null};
        }
        return paths;
    }

    /**
     * Each outline joins a rounded head box around the eye midpoint with a wide body box that
     * starts below the chin. The body box ends at 2h - pf.y - dlin. For example, with h = 256,
     * pf.y = 100 and eyes 27 apart, dlin = 20 and the box ends at y = 392, past the frame. Index 0
     * is medium, index 1 is narrow with a neck strip, and index 2 is wide. All three are scaled by
     * the same matrix into view coordinates.
     */
    private Path[] clipPathsForFacePoint(PointF pf, float dist, int w, int h, int screenwidth) {
        Path[] clipPaths = new Path[3];
        int dlin = (int) (dist / 1.35f);
        Path mediumOutline = new Path();
        // With dlin = 20, the head box spans x from -40 to +40 and y from -54 to +70 around the
        // midpoint.
        mediumOutline.addRoundRect(new RectF(pf.x - 2 * dlin, pf.y - 2.7f * dlin, pf.x + 2 * dlin, pf.y + 3.5f * dlin), 2 * dlin, 2 * dlin, Path.Direction.CW);
        mediumOutline.addRoundRect(new RectF(pf.x - 6 * dlin, pf.y + 2 * dlin, pf.x + 6 * dlin, 2 * h - pf.y - 1 * dlin), 5 * dlin, 5 * dlin, Path.Direction.CW);
        Matrix m = new Matrix();
        float scale = screenwidth / (float) w;
        m.postScale(scale, scale);
        Path mediumPath = new Path();
        mediumPath.addPath(mediumOutline, m);
        clipPaths[0] = mediumPath;
        Path wideOutline = new Path();
        wideOutline.addRoundRect(new RectF(pf.x - 2.1f * dlin, pf.y - 2.8f * dlin, pf.x + 2.1f * dlin, pf.y + 3.5f * dlin), 2.2f * dlin, 2.2f * dlin, Path.Direction.CW);
        wideOutline.addRoundRect(new RectF(pf.x - 7 * dlin, pf.y + 1.8f * dlin, pf.x + 7 * dlin, 2 * h - pf.y - 1 * dlin), 5 * dlin, 5 * dlin, Path.Direction.CW);
        Path widePath = new Path();
        widePath.addPath(wideOutline, m);
        clipPaths[2] = widePath;
        Path narrowOutline = new Path();
        narrowOutline.addRoundRect(new RectF(pf.x - 1.1f * dlin, pf.y - 1.6f * dlin, pf.x + 1.1f * dlin, pf.y + 2 * dlin), 1.2f * dlin, 1.2f * dlin, Path.Direction.CW);
        narrowOutline.addRect(new RectF(pf.x - 0.5f * dlin, pf.y, pf.x + 0.5f * dlin, pf.y + 5 * dlin), Path.Direction.CW);
        narrowOutline.addRoundRect(new RectF(pf.x - 3 * dlin, pf.y + 4 * dlin, pf.x + 3 * dlin, 2 * h - pf.y - 1 * dlin), 4 * dlin, 4 * dlin, Path.Direction.CW);
        Path narrowPath = new Path();
        narrowPath.addPath(narrowOutline, m);
        clipPaths[1] = narrowPath;
        return clipPaths;
    }

    /**
     * Converts the preview bytes to JPEG at quality 100 and decodes them as RGB_565 for
     * FaceDetector. On devices it then caps the height at 640, mirrors the image and turns it
     * upright. A 1280x720 frame scales by 0.889 to 1138x640, is mirrored, and rotated to 640x1138.
     * A 640x480 frame is not scaled and ends as 480x640.
     */
    final Bitmap bitmapFromCameraData(byte[] data) {
        int width = parameters.getPreviewSize().width;
        int height = parameters.getPreviewSize().height;
        ByteArrayOutputStream baos;
        YuvImage yuvimage = new YuvImage(
                data,
                this.format,
                width,
                height,
                null);
        baos = new ByteArrayOutputStream();

        Rect rectangle = new Rect(0, 0, width, height);
        yuvimage.compressToJpeg(rectangle, 100, baos);
        byte[] jdata = baos.toByteArray();
        BitmapFactory.Options bitmapFatoryOptions = new BitmapFactory.Options();
        bitmapFatoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmapFatoryOptions.inScaled = false;
        bitmapFatoryOptions.inDither = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(jdata, 0, jdata.length, bitmapFatoryOptions);
        if (!Build.PRODUCT.contains("sdk")) {
            Matrix m = new Matrix();
            if (bitmap.getHeight() > 640) {
                float ratio = 640f / bitmap.getHeight();
                m.preScale(ratio, ratio);
            }
            // postScale and postRotate run after the downscale, so the mirror and turn act on the
            // already reduced image.
            m.postScale(-1, 1);
            m.postRotate(90);
            Bitmap original = bitmap;
            bitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), m, true);
            // The decoded bitmap is released here; only the transformed copy is returned.
            original.recycle();
        }
        return bitmap;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (pendingBitmap) {
            pendingBitmap = false;
            final Bitmap bitmap;
            final Path[] paths;
            // Taking the pair under the lock and setting bitmapIsLocked keeps the worker from
            // recycling this bitmap, which the extraction job still needs.
            synchronized (this) {
                fdReady = false;
                bitmapIsLocked = true;
                bitmap = lastBitmap;
                paths = lastPaths;
            }
            if (mCamera != null) {
                if (bitmap != null) {
                    // The lock stops the worker from replacing lastPaths, so this test sees the
                    // same paths as the snapshot.
                    if (lastPaths != null && lastPaths[0] != null) {
                        // Stopping frames here means no further onPreviewFrame call can start a
                        // second capture.
                        mCamera.setPreviewCallback(null);
                        mCamera.stopPreview();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                surfaceView.setVisibility(View.INVISIBLE);
                            }
                        }, 500);
                        // The image view is shown at once, covering the preview that is hidden
                        // half a second later.
                        imageView.setImageBitmap(null);
                        imageView.setVisibility(View.VISIBLE);

                        // Sized to the surface's measured size so the still covers exactly the
                        // preview area.
                        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                        lp.width = surfaceView.getMeasuredWidth();
                        lp.height = surfaceView.getMeasuredHeight();
                        imageView.setLayoutParams(lp);
                        Bitmap clippedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(clippedBitmap);
                        Path clipPath = new Path();
                        Matrix m = new Matrix();
                        // The paths are in view pixels; dividing bitmap width by view width maps
                        // them back. For example, 480 / 1080 = 0.444.
                        float ratio = bitmap.getWidth() / (float) (surfaceView.getWidth());
                        m.preScale(ratio, ratio);
                        clipPath.addPath(paths[0], m);
                        canvas.clipPath(clipPath);
                        // Drawing through the medium outline onto a transparent ARGB bitmap leaves
                        // only head and body visible.
                        canvas.drawBitmap(bitmap, 0, 0, null);
                        imageView.setImageBitmap(clippedBitmap);
                        progressDialog.show();
                        // Runs on the worker after any detection job already queued there. It
                        // saves the frame, extracts the person with all three outlines, then frees
                        // the frame before handing the cut-out to the main thread.
                        fdHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                CameraActivity.saveBitmap(bitmap, ImageLoader.imagePath(getApplicationContext(), SELFIE_PHOTO_FILE));
                                final Bitmap personBitmap = OpenCV.extractPersonFromBitmap(bitmap, paths, surfaceView.getMeasuredWidth(), null, null);
                                bitmap.recycle();
                                if (!destroyed) {
                                    CameraActivity.saveBitmap(personBitmap, ImageLoader.imagePath(getApplicationContext(), EXTRACTED_SELFIE_FILE));
                                    new Handler(getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Reads bgImageView's drawing cache, which is why
                                            // compositing happens on the main thread.
                                            CameraActivity.saveResultBitmap(personBitmap, bgImageView);
                                            progressDialog.dismiss();
                                            Intent intent = new Intent(CameraActivity.this, ResultActivity.class);
                                            intent.putExtra(EXTRA_ATTRACTION, Json.toJson(attraction));
                                            intent.putExtra("index", imageIndex);
                                            intent.putExtra("use_image_file", useImageFile);
                                            // The same id goes under both keys; it is null if no
                                            // random attraction arrived.
                                            intent.putExtra("attraction_idd", mAttractionId);
                                            intent.putExtra(EXTRA_ATTR_ID, mAttractionId);
                                            CameraActivity.this.setResult(RESULT_OK, intent);
                                            // A local broadcast that reaches only receivers inside
                                            // this app.
                                            LocalBroadcastManager.getInstance(CameraActivity.this).sendBroadcast(new Intent("did_finish_process_selfie"));
                                            finish();
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        // No paths for the frozen frame yet; the flag stays up so the next frame
                        // checks again.
                        pendingBitmap = true; // try again
                    }
                } else {
                    // No face frame yet; the flag stays up and the preview keeps running until one
                    // arrives.
                    pendingBitmap = true; // try again
                }
            }
        } else {
            if (fdReady) {
                fdReady = false;
                fdHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The frame decode and face detection run here on the worker, off the main
                        // thread.
                        Bitmap bitmap = bitmapFromCameraData(data);
                        final Path[] paths = clipPathsForFace(bitmap, surfaceView.getWidth());
                        if (paths[0] != null) {
                            // Shows the medium outline on the live preview; the invalidate posted
                            // below redraws it.
                            surfaceView.setClipPath(paths[0]);
                            synchronized (CameraActivity.this) {
                                // Once a shot has frozen a frame, the new result is dropped and
                                // fdReady stays false, so detection stops posting jobs.
                                if (bitmapIsLocked) {
                                    lastBitmap = null;
                                    return;
                                } else {
                                    if (lastBitmap != null) {
                                        lastBitmap.recycle();
                                    }
                                    lastBitmap = bitmap;
                                    lastPaths = paths;
                                }
                            }
                            if (mCamera != null) {
                                // The button is enabled, detection is re-armed and the preview
                                // redrawn on the main thread, which owns these views.
                                new Handler(getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        if (mCamera != null) {
                                            shotButton.setEnabled(true);
                                            fdReady = true;
                                            surfaceView.invalidate();
                                        }
                                    }
                                });
                            }
                        } else {
                            // A frame without a face is freed at once, and the shot button turns
                            // off until a face returns.
                            bitmap.recycle();
                            new Handler(getMainLooper()).post(new Runnable() {
                                public void run() {
                                    shotButton.setEnabled(false);
                                    fdReady = true;
                                }
                            });
                        }
                    }
                });
            }
        }
    }


    /**
     * Deletes any old file first and throws if that fails. It then creates the parent folders and
     * writes PNG for names ending in "png", else JPEG, both at quality 100. File errors are
     * logged, not thrown.
     */
    static void saveBitmap(Bitmap bitmap, String fileName) {
        File f = new File(fileName);
        if (f.exists()) {
            if (!f.delete()) {
                throw new RuntimeException();
            }
        }
        FileOutputStream fos;
        try {
            if (!f.exists()) {
                f.getParentFile().mkdirs();
                f.createNewFile();
            }
            fos = new FileOutputStream(f);
            if (fileName.endsWith("png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d(TAG, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
        }
    }

    /**
     * Draws the view's drawing cache as the background, then the person scaled to cover the view
     * and centred on it.
     */
    public static void saveResultBitmap(Bitmap bitmap, View view) {
        Bitmap result = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        view.buildDrawingCache();
        canvas.drawBitmap(view.getDrawingCache(), 0, 0, null);

        Rect src, dst;
        int width = result.getWidth();
        // Scales the person to cover the view. For a 1080x1920 view and a 480x640 person, height =
        // 1440, which is less than 1920, so height becomes 1920 and width 1440.
        int height = (int) (width * (float) bitmap.getHeight() / bitmap.getWidth());
        if (height < result.getHeight()) {
            height = result.getHeight();
            width = (int) (height * (float) bitmap.getWidth() / bitmap.getHeight());
        }
        src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // In that example (1080 - 1440) / 2 = -180, so dst is (-180, 0, 1260, 1920) and the
        // overflow is cut equally on both sides.
        if ((result.getWidth() - width) / 2 < 0) {
            dst = new Rect((result.getWidth() - width) / 2, (result.getHeight() - height) / 2,
                    width + (result.getWidth() - width) / 2, height);
        } else if ((result.getWidth() - width) / 2 > 0) {
            dst = new Rect((result.getWidth() - width) / 2, (result.getHeight() - height) / 2,
                    width - (result.getWidth() - width) / 2, height);
        } else if ((result.getWidth() - width) / 2 == 0) {
            dst = new Rect((result.getWidth() - width) / 2, (result.getHeight() - height) / 2,
                    width, height + (result.getHeight() - height) / 2);
        } else {
            dst = null;
        }
        canvas.drawBitmap(bitmap, src, dst, null);

        // Written as JPEG at quality 100 to the path returned by getOutImagePath, with the same
        // delete-first rule as saveBitmap.
        File f = new File(getOutImagePath(view.getContext().getApplicationContext()));
        if (f.exists()) {
            if (!f.delete()) {
                throw new RuntimeException();
            }
        }
        FileOutputStream fos;
        try {
            if (!f.exists()) {
                f.getParentFile().mkdirs();
                f.createNewFile();
            }
            fos = new FileOutputStream(f);
            result.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d(TAG, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
        }
    }

    /**
     * Log tag for the file and network messages.
     */
    static final String TAG = CameraActivity.class.getName();
}
