/*
 * Saves bitmaps as quality-100 JPEG files, either in a public Pictures/SpoofieApp folder or in
 * app-private storage, named by timestamp. It also copies and deletes files and notifies the media
 * scanner. storeExternalImage and saveImageExternal get a file from getExternalMediaFile, compress
 * the bitmap into it, then call scanMediaFiles. Most failures come back as null; createImageFile
 * and copy throw IOException instead.
 */
package com.solnonix.selfie.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {
	private static final String LOG_TAG = LogUtils.makeLogTag(FileUtils.class);

	public static File getExternalMediaFile(){
		return getExternalMediaFile("IMG_");
	}

	/**
	 * Builds prefix + yyyyMMdd_HHmmss + .jpg inside Pictures/SpoofieApp, creating the folder if
	 * needed, and returns null only when that creation fails. Names have one-second resolution, so
	 * two saves in the same second get the same path and the later write replaces the earlier one.
	 */
	public static File getExternalMediaFile(String prefix) {
		File file;

		File folder = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "SpoofieApp");

		if (!folder.exists()) {
			if (!folder.mkdirs()) {
				file = null;
			} else {
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
				file = new File(folder.getPath() + File.separator + prefix + timeStamp + ".jpg");
			}
		} else {
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			file = new File(folder.getPath() + File.separator + prefix + timeStamp + ".jpg");
		}
		return file;
	}

	/**
	 * Uses the same IMG_ timestamp naming in the app's files directory, without checking or
	 * creating the folder.
	 */
	public static File getInternalMediaFile(Activity activity) {
		File file;
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		file = new File(activity.getFilesDir() + File.separator + "IMG_" + timeStamp + ".jpg");
		return file;
	}

	public static String storeExternalImage(Activity activity, Bitmap bitmap) {
		return storeExternalImage(activity, bitmap, null);
	}

	public static String storeExternalImage(Activity activity, Bitmap bitmap, String text) {
		// A null text falls back to the default IMG_ prefix.
		File pictureFile = text != null ? getExternalMediaFile(text) : getExternalMediaFile();
		String fileURI;
		if (pictureFile == null) {
			LogUtils.error(LOG_TAG, "Error creating media file, check storage permissions: ");
			fileURI = null;
		} else {
			try {
				FileOutputStream fos = new FileOutputStream(pictureFile);
				// compress returns false when the bitmap could not be encoded, and that case
				// returns null instead of a path.
				boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
				if (!written)
					return null;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			// Reached only when the picture was written; a failed write returns null above.
			scanMediaFiles(activity, pictureFile);
			fileURI = pictureFile.getPath();
		}
		return fileURI;
	}

	public static File createImageFile(Activity activity) throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		// Uses the first app-specific external Pictures directory. createTempFile adds a generated
		// number between the prefix and .jpg and creates the empty file, so calls within the same
		// second still get distinct files.
		File[] cameraDir = ContextCompat.getExternalFilesDirs(activity, Environment.DIRECTORY_PICTURES);
		File path = cameraDir[0];
		File image = File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				path      /* directory */
		);
		return image;
	}

	public static void scanMediaFiles(Activity activity, File file) {
		// From KitKat on, only this file is scanned; older versions broadcast ACTION_MEDIA_MOUNTED
		// for the whole external storage root.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(file);
			mediaScanIntent.setData(contentUri);
			activity.sendBroadcast(mediaScanIntent);
		} else {
			activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
					Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		}
	}

	/**
	 * Writes name.jpg to app-private storage, overwriting any existing file. Returns null if
	 * writing failed.
	 */
	public static File persistImage(Activity activity, Bitmap bitmap, String name) {
		File filesDir = activity.getFilesDir();
		File imageFile = new File(filesDir + "/" + name + ".jpg");

		OutputStream os;
		try {
			os = new FileOutputStream(imageFile);
			boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.flush();
			os.close();
			if (!written)
				return null;
		} catch (Exception e) {
			LogUtils.error(LOG_TAG, "error create file from bitmap", e);
			return null;
		}
		return imageFile;
	}

	public static void copy(File src, File dst) throws IOException {
		// The input stream is opened before the try, so a missing source throws before anything
		// needs closing; after that point, finally closes both streams even if the transfer fails.
		FileInputStream inStream = new FileInputStream(src);
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(dst);
			FileChannel inChannel = inStream.getChannel();
			FileChannel outChannel = outStream.getChannel();
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} finally {
			inStream.close();
			if (outStream != null)
				outStream.close();
		}
	}

	/**
	 * Same steps as storeExternalImage with no prefix: an IMG_ file in Pictures/SpoofieApp, its
	 * path on success, null on any failure.
	 */
	public static String saveImageExternal(Activity activity, Bitmap bitmap) {
		File pictureFile = FileUtils.getExternalMediaFile();
		String fileUri;
		if (pictureFile == null) {
			LogUtils.error(LOG_TAG, "Error creating media file, check storage permissions: ");
			fileUri = null;
		} else {
			try {
				FileOutputStream fos = new FileOutputStream(pictureFile);
				boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
				if (!written)
					return null;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			FileUtils.scanMediaFiles(activity, pictureFile);
			fileUri = pictureFile.getPath();
		}
		return fileUri;
	}

	public static void deleteFile(Activity activity, String fileUri) {
		File file = new File(fileUri);
		// The media scan runs only after a successful delete, so the scanner learns of the
		// removal; a failed delete skips the scan.
		if(!file.delete()) {
			LogUtils.error(LOG_TAG, "Can't delete file");
		} else {
			FileUtils.scanMediaFiles(activity, fileUri);
		}

	}

	private static void scanMediaFiles(Activity activity, String fileURI) {
		scanMediaFiles(activity, new File(fileURI));
	}

}
