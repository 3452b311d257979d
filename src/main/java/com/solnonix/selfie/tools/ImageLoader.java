/*
 * Loads images into ImageViews from a cached file, an app resource or a URL fetched over the
 * network, decoding them off the main thread at a size fitted to the view. viewsUrls maps each
 * view to the key of the image it should currently show; every load records that key first, and a
 * decoded bitmap is applied only if the key still matches, otherwise it is recycled. Decoding runs
 * on one low-priority looper thread created by getHandler; that thread asks the main thread for
 * the view's measured size and waits for the answer before calling getBitmap. When the file is
 * missing, a network request is sent and its 200 result queues the same loader. Listener callbacks
 * go through OnLoadOnUIListener, which holds the listener weakly and can forward to the main
 * thread.
 */
package com.solnonix.selfie.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.WeakHashMap;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpResponse;

public class ImageLoader {
    /**
     * Returned by setImage: storage when a resource id is given or the file already exists, net
     * when a download request was sent; setImage returns null when neither happens.
     */
    public enum ImageSource {
        storage,
        net
    };

    /**
     * Called through OnLoadOnUIListener: onError on a non-200 result or a failed decode, onLoad
     * after the bitmap is set or, for view-less calls, after the download succeeds.
     */
    public interface OnLoadListener {
        void onLoad();

        void onError();
    }

    private static final String CACHE_PATH = "image_loader_cache";

    /**
     * Maps each view to the key (rpath) of the image it should show; weak keys let views that are
     * no longer referenced drop out. The posted runnables read it on the main thread to reject
     * stale results, and setImageBitmap scans it to find shared bitmaps.
     */
    static WeakHashMap<View, String> viewsUrls = new WeakHashMap<>();

    /**
     * Set once by the loader thread inside getHandler and then reused for every load.
     */
    static Handler mHandler;

    /**
     * Synchronized so concurrent first calls cannot start two loader threads; later calls return
     * the stored handler at once.
     */
    static synchronized Handler getHandler() {
        if (mHandler != null) {
            return mHandler;
        }

        final Lock lock = new ReentrantLock();
        final Condition condition = lock.newCondition();

        // The caller takes the lock before starting the thread, so the thread blocks at its own
        // lock() until await() releases it; the signal therefore cannot fire before this thread is
        // waiting.
        lock.lock();
        Thread thread = new Thread() {
            @Override
            public void run() {
                // prepare() must come before new Handler(), which binds to the current thread's
                // looper.
                Looper.prepare();
                lock.lock();
                mHandler = new Handler();
                condition.signal();
                lock.unlock();

                // Runs the loop indefinitely; every runnable posted to mHandler executes here.
                Looper.loop();
            }
        };

        thread.setPriority(Thread.MIN_PRIORITY);

        thread.start();


        try {
            condition.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        lock.unlock();
        return mHandler;
    }

    /**
     * Replaces the view's bitmap and recycles the previous one, unless another tracked view still
     * shows it (found) or it is the same bitmap being set again.
     */
    static void setImageBitmap(ImageView view, Bitmap bitmap) {
        if (view.getContext() == null) return;

        Drawable dr = view.getDrawable();
        if (dr instanceof BitmapDrawable) {
            Bitmap deleteBm = ((BitmapDrawable) dr).getBitmap();
            boolean found = false;
            for (View view1 : viewsUrls.keySet()) {
                // found is overwritten on each pass, but the break on the first match keeps it
                // true.
                found = view1 != view
                        && view1 instanceof ImageView
                        && ((ImageView) view1).getDrawable() instanceof BitmapDrawable
                        && deleteBm == ((BitmapDrawable) ((ImageView) view1).getDrawable()).getBitmap();
                if (found) {
                    break;
                }
            }

            // Passing null, as setNullImage does, still recycles the old bitmap unless another
            // tracked view shows it.
            if (deleteBm != null && !found && deleteBm != bitmap) {
                deleteBm.recycle();
            }
        }

        view.setImageBitmap(bitmap);
    }

    /**
     * Removing the key after clearing means any load still pending for this view finds no matching
     * entry and recycles its bitmap.
     */
    public static void setNullImage(ImageView view) {
        setImageBitmap(view, null);
        viewsUrls.remove(view);
    }

    /**
     * Resource overload: no url, save path or request bundle, with callbacks sent to the main
     * thread.
     */
    public static ImageSource setImage(ImageView view, final int resourceId, OnLoadListener listener,
                                       final HashMap<String, Object> options) {

        return setImage(view.getContext(), view, null, resourceId, null, null, listener, true, options);
    }

    public static ImageSource setImage(ImageView view, final String url, final String savePath,
                                       final Bundle requestBundle, OnLoadListener listener) {

        return setImage(view.getContext(), view, url, savePath, requestBundle, listener);
    }

    /**
     * Rewrites http and https URLs into a relative path from host and path; for host h and path
     * /p/x.jpg this gives "url_path/h//p/x.jpg", since getPath keeps its leading slash. Other
     * strings are returned unchanged.
     */
    private static String imageRelativePath(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            Uri uri = Uri.parse(path);
            path = "url_path/" + uri.getHost() + "/" + uri.getPath();
        }
        return path;
    }

    public static String imagePath(Context context, String path) {
        String pathToSave;

        path = imageRelativePath(path);

        if (path.startsWith("file://")) {
            pathToSave = path.substring(7);
        } else {
            pathToSave = Path.pathFor(context, CACHE_PATH + (path.startsWith("/") ? "" : "/") + path);
            (new File(pathToSave)).getParentFile().mkdirs();
        }

        return pathToSave;
    }

    public static String imageCachePath(Context context) {
        return Path.pathFor(context, CACHE_PATH);
    }

    public static ImageSource setImage(final Context context, final ImageView view, final String url,
                                       final String savePath, final Bundle requestBundle,
                                       OnLoadListener listener) {

        return setImage(context, view, url, savePath, requestBundle, listener, true);
    }

    public static ImageSource setImage(final Context context, final ImageView view, final String url,
                                       final String savePath, final Bundle requestBundle,
                                       OnLoadListener listener, boolean runInMainThread) {

        // Always resId 0 and an empty options map, so this path never carries MIN_WIDTH or
        // MIN_HEIGHT.
        return setImage(context, view, url, 0, savePath, requestBundle, listener, runInMainThread, new HashMap<String, Object>());
    }

    /**
     * Main entry: records the view's key, clears the view, then either queues a decode of an
     * existing file or resource on the loader thread or sends a download request. The return value
     * is decided here on the calling thread; the image and callbacks arrive later.
     */
    public static ImageSource setImage(final Context context, final ImageView view, final String url,
                                       final int resId, String savePath, Bundle requestBundle,
                                       OnLoadListener listener, boolean runInMainThread,
                                       final HashMap<String, Object> options) {

        if (context == null)
            throw new RuntimeException();

        // A null view is allowed only with a url; such calls just download and report through the
        // request handler.
        if (view == null && url == null)
            throw new NullPointerException();


        // Nothing to load: the view is cleared and untracked. A null view cannot reach this
        // branch, since the check above requires a url then.
        if (resId == 0 && url == null && savePath == null) {
            setImageBitmap(view, null);
            viewsUrls.remove(view);
            return null;
        }

        if (savePath != null && (savePath.startsWith("http://") || savePath.startsWith("https://")))
            savePath = imageRelativePath(savePath);

        final OnLoadOnUIListener onLoadListener = listener == null ? null :
                new OnLoadOnUIListener(listener);

        if (null != onLoadListener) {
            onLoadListener.runOnUI = runInMainThread;
        }

        if (requestBundle == null)
            requestBundle = new Bundle();

        // Both flags are set on every bundle, including one passed in by the caller.
        requestBundle.putBoolean(Network.EXTRA_SINGLETONE_REQUEST_ID, true);
        requestBundle.putBoolean(Network.EXTRA_ATTACH_SINGLETONE_HANDLER, true);

        final Context appContext = context.getApplicationContext();
        // Without a save path or resource, the cache location is derived from the url itself.
        String path = savePath == null && resId == 0 ? imageRelativePath(url) : savePath;
        // key identifying what the view is expected to show
        final String rpath = resId == 0 ? path : "_inner_resource:" + resId;
        // Absolute file path for this image; null for resources, whose key is built from the id
        // instead.
        final String vUrl = resId == 0 ? imagePath(context, path) : null;
        // Recording the new key before any load makes every earlier pending load for this view
        // fail its key check.
        if (view != null) {
            viewsUrls.put(view, rpath);
            setImageBitmap(view, null);
        }

        final File file = resId > 0 ? null : new File(vUrl);
        // Held weakly so queued loads and requests do not keep the view alive.
        final WeakReference vw = view == null ? null : new WeakReference(view);
        // Runs on the loader thread: fetches the view size from the main thread, decodes, then
        // posts the result back.
        final Runnable imgLoader = new Runnable() {
            @Override
            public void run() {
                if (vw == null || vw.get() == null)
                    return;

                // Same handshake as getHandler: this lock is held before posting, so the
                // main-thread runnable cannot signal until await() has released it.
                final Lock locker = new ReentrantLock();
                final Condition condition = locker.newCondition();
                final boolean [] vtarget = new boolean [1];
                final int[] size = {0, 0};
                locker.lock();
                try {
                    // Runs on the main thread, where view state and viewsUrls are read; it
                    // confirms the view still wants rpath and reads its measured size.
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            locker.lock();
                            try {
                                WeakReference<ImageView> vwRunnable = new WeakReference<>((ImageView)vw.get());
                                ImageView imageView = vwRunnable.get();
                                boolean valid = imageView != null
                                        && viewsUrls.containsKey(imageView)
                                        && viewsUrls.get(imageView).equals(rpath);
                                vtarget[0] = valid;

                                if (valid) {
                                    int minWidth = options.containsKey("MIN_WIDTH")
                                            ? (int)options.get("MIN_WIDTH") : 0;
                                    size[0] = Math.max(imageView.getMeasuredWidth(), minWidth);

                                    int minHeight = options.containsKey("MIN_HEIGHT") ? (int)options.get("MIN_HEIGHT") : 0;
                                    size[1] = Math.max(imageView.getMeasuredHeight(), minHeight);

                                    if (size[0] == 0)
                                        size[0] = 1;
                                    if (size[1] == 0)
                                        size[1] = 1;

                                    // Sizes are clamped so 0 becomes 1, and loading proceeds only
                                    // if either side exceeds 1; e.g. an unmeasured 0x0 view
                                    // without minimums gives 1x1 and no decode.
                                    vtarget[0] = size[0] > 1 || size[1] > 1;
                                }
                            } finally {
                                condition.signal();
                                locker.unlock();
                            }
                        }
                    };

                    new Handler(Looper.getMainLooper()).post(myRunnable);
                    condition.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    locker.unlock();
                }

                // A stale or unmeasured view ends the load without any callback.
                if (!vtarget[0])
                    return;

                final Bitmap bitmap = getBitmap(file, appContext, resId, size[0], size[1]);
                if (bitmap == null) {
                    if (onLoadListener != null)
                        onLoadListener.onError();
                } else {
                    // post bitmap to target
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the main thread because the view may have been
                            // given another image while decoding; an unwanted bitmap is recycled
                            // since no view shows it.
                            ImageView imageView = vw == null ? null : (ImageView) vw.get();
                            if (imageView != null
                                    && viewsUrls.containsKey(imageView)
                                    && viewsUrls.get(imageView).equals(rpath)) {

                                setImageBitmap(imageView, bitmap);
                                if (onLoadListener != null)
                                    onLoadListener.onLoad();
                            } else
                                bitmap.recycle();
                        }
                    });
                }
            }
        };

        // On 200 with a view, the loader is queued to decode the file saved to vUrl; without a
        // view, success is only logged and reported.
        RequestHandler requestHandler = new RequestHandler(true) {

            @Override
            public void onResult(int result, byte[] content, HttpResponse response) {
                if (result != 200) {
                    if (onLoadListener != null)
                        onLoadListener.onError();
                } else {
                    if (vw == null) {
                        Log.d(ImageLoader.class.getName(), "onload: " + url);
                        if (onLoadListener != null)
                            onLoadListener.onLoad();
                    } else
                        getHandler().postAtFrontOfQueue(imgLoader);
                }
            }

            @Override
            public void onContent(HttpResponse response) {

            }
        };

        // MIN_WIDTH and MIN_HEIGHT raise the size here, as in the loader. A view still unmeasured
        // in both dimensions, with neither minimum, gets no load and no request.
        if (view != null) {
            int reqWidth = view.getMeasuredWidth();
            if (options.containsKey("MIN_WIDTH")) {
                int minWidth = (int)options.get("MIN_WIDTH");
                reqWidth = minWidth > reqWidth ? minWidth : reqWidth;
            }

            if (reqWidth == 0)
                reqWidth = 1;

            int reqHeight = view.getMeasuredHeight();
            if (options.containsKey("MIN_HEIGHT")) {
                int minHeight = (int)options.get("MIN_HEIGHT");
                reqHeight = minHeight > reqHeight ? minHeight : reqHeight;
            }

            if (reqHeight == 0)
                reqHeight = 1;

            if (reqWidth < 2 && reqHeight < 2)
                return null;
        }

        // Resources are taken to exist; files are checked on disk, so a file removed after a
        // failed decode leads to a new download next time.
        boolean exists = resId > 0 || file.exists();

        ImageSource source = null;
        if (exists) {
            // Put at the front of the queue so the newest request is handled before older queued
            // loads.
            if (view != null)
                getHandler().postAtFrontOfQueue(imgLoader);

            source = ImageSource.storage;
        } else if (url != null && url.length() != 0){
            requestBundle.putString(Network.EXTRA_FILE_TO_SAVE, vUrl);
            Network.sendRequestAsync(requestHandler, url, Http_command.GET, requestBundle);

            source = ImageSource.net;
        }

        return source;
    }

    /**
     * Decodes in two passes: bounds first to choose a sample size, then pixels, then applies the
     * EXIF orientation. Returns null for a zero size or a failed decode.
     */
    static Bitmap getBitmap(File file, Context context, int resId, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        if (reqWidth == 0 || reqHeight == 0)
            return bitmap;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass only fills outWidth and outHeight and allocates no pixels.
            options.inJustDecodeBounds = true;

            if (resId == 0)
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            else
                BitmapFactory.decodeResource(context.getResources(), resId, options);
            // Resources keep 0, which is ExifInterface.ORIENTATION_UNDEFINED, so they are never
            // rotated.
            int orientation = 0;
            if (resId == 0) {
                try {
                    ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                    orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                } catch (IOException e) {
                    e.printStackTrace();
                    //if exif is not readable - ignore it
                }
            }
            // For 90 and 270 degree turns, mirrored or not, the stored image is sideways, so the
            // requested width and height are swapped.
            boolean vertical = orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270
                    || orientation == ExifInterface.ORIENTATION_TRANSPOSE || orientation == ExifInterface.ORIENTATION_TRANSVERSE;
            // E.g. a 300x400 target with ORIENTATION_ROTATE_90 is sampled against 400x300, because
            // the stored image is landscape.
            options.inSampleSize = calculateInSampleSize(options, vertical ? reqHeight : reqWidth, vertical ? reqWidth : reqHeight);
            options.inJustDecodeBounds = false;
            if (resId == 0)
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            else
                bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
            if (orientation != ExifInterface.ORIENTATION_UNDEFINED && orientation != ExifInterface.ORIENTATION_NORMAL) {
                Matrix matrix = new Matrix();
                int rotation = 0;
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_TRANSPOSE) {
                    rotation = 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180 || orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL) {
                    rotation = 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270 || orientation == ExifInterface.ORIENTATION_TRANSVERSE) {
                    rotation = 270;
                }
                matrix.postRotate(rotation);
                // the mirrored orientations are one of these turns followed by a horizontal flip
                if (orientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL || orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL
                        || orientation == ExifInterface.ORIENTATION_TRANSPOSE || orientation == ExifInterface.ORIENTATION_TRANSVERSE)
                    matrix.postScale(-1, 1);
                // Filtered transform of the whole bitmap; the unrotated source is recycled right
                // after.
                Bitmap rotatedBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true );
                bitmap.recycle();
                bitmap = rotatedBmp;
            }
            // A file that does not decode is deleted so it is no longer reported as existing and a
            // later call with a url downloads it again.
            if (bitmap == null) {
                Log.d(ImageLoader.class.getName(), "failed decode image: " + (resId > 0 ? resId : file.getAbsolutePath()) + " deleting...");
                if (resId == 0 && file.exists()) {
                    boolean deleted = file.delete();
                    if (!deleted)
                        throw new RuntimeException();
                }
            }
            return bitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            if (resId == 0 && file.exists()) {
                boolean deleted = file.delete();
                if (!deleted)
                    throw new RuntimeException();
            }
        }
        return null;
    }

    /**
     * Doubles the sample size while both dimensions at the next size would still cover the
     * targets. For example, with outWidth 4000, outHeight 3000 and arguments 500 and 400: half
     * width 2000 and half height 1500 give 1, 2, then stop at 4 since 1500/4 = 375 is below 400,
     * so the decoded 1000x750 still covers 500x400.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight / 2;
        final int width = options.outWidth / 2;
        int inSampleSize = 1;

        // If the bounds decode failed, outWidth and outHeight are -1, the halves are 0, and
        // positive targets leave the result at 1.
        while ((width / inSampleSize) >= reqWidth && (height / inSampleSize) >= reqHeight) {
            inSampleSize *= 2;
        }

        return inSampleSize;
    }

    /**
     * Wraps the listener weakly so pending loads do not keep it alive; runOnUI is copied from
     * setImage's runInMainThread.
     */
    static class OnLoadOnUIListener {
        WeakReference<OnLoadListener> onLoadListener;
        boolean runOnUI = true;

        public OnLoadOnUIListener(OnLoadListener listener) {
            onLoadListener = new WeakReference<>(listener);
        }

        public void onLoad() {
            final OnLoadListener listener = onLoadListener.get();
            if (listener == null)
                return;

            // Direct calls run on the reporting thread, which for decode errors is the loader
            // thread.
            if (!runOnUI) {
                listener.onLoad();
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Read again because the listener may be collected between posting and
                        // running.
                        OnLoadListener listener = onLoadListener.get();
                        if (listener == null)
                            return;

                        listener.onLoad();
                    }
                });
            }
        }

        public void onError() {
            final OnLoadListener listener = onLoadListener.get();
            if (listener == null)
                return;

            if (!runOnUI) {
                listener.onError();
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        OnLoadListener listener = onLoadListener.get();
                        if (listener == null)
                            return;

                        listener.onError();
                    }
                });
            }
        }
    }

}
