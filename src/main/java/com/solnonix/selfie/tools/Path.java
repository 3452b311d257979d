/*
 * Builds a file path inside the first app storage directory that is available.
 */
package com.solnonix.selfie.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

@SuppressLint("NewApi")
public class Path {
	public static String pathFor(Context context, String fileName) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			return Environment.getExternalStorageDirectory() + (fileName.startsWith("/") ? "" : "/") + fileName;
		}
		
		// The directories are tried in order and the first non-null one wins. Example: "a.jpg"
		// under the external files directory becomes that directory plus "/a.jpg"; a name that
		// already starts with a slash gets no second slash.
		File folder[] = new File []{
				context.getExternalFilesDir(null),
				context.getExternalCacheDir(),
				context.getCacheDir()
				};
		
		for (File f : folder) {
			if (f == null)
				continue;
			
			return f.getAbsolutePath() + (fileName.startsWith("/") ? "" : "/") + fileName;
		}
					
		// Reached only when all three directories are null.
		throw new RuntimeException("Didn't found path to store data...");
	}
}
