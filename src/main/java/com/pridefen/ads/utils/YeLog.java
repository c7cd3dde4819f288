package com.pridefen.ads.utils;

import android.content.Context;
import android.util.Log;

import com.pridefen.ads.config.Flags;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

/**
 * The ad library's log: to the system log while Flags.logEnabled, also appended to FILE_NAME in the
 * app's files folder while Flags.logFileEnabled, and in its external files folder while
 * Flags.sdcardLogEnabled.
 */
public final class YeLog {

	private static final String TAG = "YeLog";
	static final String FILE_NAME = "ye_log.txt";

	public static void d(String msg) {
		log(Log.DEBUG, TAG, msg);
	}

	/** d with String.format's arguments. */
	public static void dp(String format, Object... args) {
		d(String.format(format, args));
	}

	public static void e(String msg) {
		log(Log.ERROR, TAG, msg);
	}

	public static void info(String tag, String msg) {
		log(Log.INFO, tag, msg);
	}

	private static void log(int priority, String tag, String msg) {
		msg = String.valueOf(msg);
		if (Flags.logEnabled) {
			Log.println(priority, tag, msg);
		}
		Context context = ContextHolder.getGlobalAppContext();
		if (context == null) {
			return;
		}
		if (Flags.logFileEnabled) {
			append(context.getFilesDir(), tag, msg);
		}
		if (Flags.sdcardLogEnabled) {
			append(context.getExternalFilesDir(null), tag, msg);
		}
	}

	private static synchronized void append(File dir, String tag, String msg) {
		if (dir == null) {
			return;
		}
		try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, FILE_NAME), true), "UTF-8")) {
			out.write(new Date() + " " + tag + ": " + msg + "\n");
		} catch (IOException e) {
			Log.w(TAG, "YeLog::" + e);
		}
	}
}
