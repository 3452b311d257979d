/*
 * Builds SEL_-prefixed log tags that fit a 23-character limit and wraps android.util.Log. The
 * debug and verbose methods produce no output.
 */
package com.solnonix.selfie.utils;

import android.util.Log;

public class LogUtils {
	private static final String LOG_PREFIX = "SEL_";
	private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
	private static final int MAX_LOG_TAG_LENGTH = 23;

	private LogUtils() {
	}

	/**
	 * A string over 19 characters keeps only its first 18, so the tag is at most 22 characters
	 * long; a 25-character name gives SEL_ plus 18 characters. Shorter strings are kept whole, so
	 * EditPhotoAdapter becomes SEL_EditPhotoAdapter.
	 */
	public static String makeLogTag(String str) {
		if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
			return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
		}

		return LOG_PREFIX + str;
	}

	/**
	 * Don't use this when obfuscating class names!
	 */
	public static String makeLogTag(Class clazz) {
		// getSimpleName drops the package, so only the class name counts toward the length.
		return makeLogTag(clazz.getSimpleName());
	}

	public static void debug(String tag, String message) {
	}

	public static void debug(String tag, String message, Throwable t) {
	}

	public static void verbose(String tag, String message) {
	}

	public static void verbose(String tag, String message, Throwable t) {
	}

	public static void info(String tag, String message) {
		Log.i(tag, message);
	}

	public static void info(String tag, String message, Throwable t) {
		Log.i(tag, message, t);
	}

	public static void warning(String tag, String message) {
		Log.w(tag, message);
	}

	public static void warning(String tag, String message, Throwable t) {
		Log.w(tag, message, t);
	}

	public static void error(String tag, String message) {
	}

	public static void error(String tag, String message, Throwable t) {
		Log.e(tag, message, t);
	}

}
