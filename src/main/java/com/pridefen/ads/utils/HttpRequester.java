/*
 * Runs each GET on a new thread with 15-second connect and read timeouts, and reads the whole body
 * only for status 200. It then posts exactly one callback to the main looper: success with the
 * bytes, or failure with the status code as text or the exception's string form.
 */
package com.pridefen.ads.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET requests off the main thread, answered on the main thread.
 */
public final class HttpRequester {

	public interface Listener {
		void onGetDataSucceed(byte[] data);

		/** error: the status code as text for a status other than 200, else the failure's message. */
		void onGetDataFailed(String error);
	}

	public static void executeAsync(final String url, final Listener listener) {
		// Created on the calling thread but bound to the main looper, so callers need no looper of
		// their own.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] data = null;
				String error = null;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					int status = conn.getResponseCode();
					if (status == HttpURLConnection.HTTP_OK) {
						data = readAll(conn.getInputStream());
					} else {
						error = String.valueOf(status);
					}
				} catch (Exception e) {
					// String.valueOf(e) is never null, so any exception, including a malformed
					// URL, ends in onGetDataFailed.
					error = String.valueOf(e);
				} finally {
					// Disconnects on every path, after the body has been read.
					if (conn != null) {
						conn.disconnect();
					}
				}
				final byte[] result = data;
				final String failure = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Only failure decides the outcome; a 200 answer with an empty body gives
						// an empty array, not null.
						if (failure == null) {
							listener.onGetDataSucceed(result);
						} else {
							listener.onGetDataFailed(failure);
						}
					}
				});
			}
		}).start();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until the end of the stream; the stream is closed even when a
			// read throws.
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
