/*
 * Helpers shared by the ad library's tests. holder builds a RequestHolder whose AdSource has one
 * slot config stored under SLOT. Recorder turns listener callbacks into strings that tests compare
 * with a single assertEquals, and MultiRecorder also keeps the multi-ad list. Server is a loopback
 * HTTP server that records each request path and answers with a status and body the test sets.
 */
package com.pridefen.ads;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pridefen.ads.core.AdSource;
import com.pridefen.ads.core.AdTemplateConfig;
import com.pridefen.ads.core.AdType;
import com.pridefen.ads.core.CTAdEventListener;
import com.pridefen.ads.core.CTAdvanceNative;
import com.pridefen.ads.core.CTNative;
import com.pridefen.ads.core.CTRequest;
import com.pridefen.ads.core.MultiAdsEventListener;
import com.pridefen.ads.core.RequestHolder;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Shared by the ad library's tests: a slot's request, a recording listener, a loopback server. */
public final class AdTestSupport {

	public static final String SLOT = "s1";

	/**
	 * The returned holder lets tests read request state such as getAdOpened, or give it an AdsVO.
	 */
	public static RequestHolder holder(AdType type, CTNative ctNative, CTAdEventListener listener, AdTemplateConfig slot) {
		AdSource source = new AdSource();
		source.slotConfigs.put(SLOT, slot);
		return new RequestHolder(source, new CTRequest(SLOT, type, listener), ctNative);
	}

	/** Runs the main looper until done holds, for at most 5 s. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// 500 rounds of 10 ms make the 5 s limit; idling the main looper each round runs the
		// callbacks posted to it. On timeout it returns quietly, so the caller must assert
		// afterwards.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static class Recorder implements CTAdEventListener {
		public final List<String> events = new ArrayList<>();

		@Override public void onAdSucceeded(CTNative ad) { events.add("ok"); }
		/**
		 * The reason is joined into one string, for example "fail:x", so the event list reads as a
		 * single sequence.
		 */
		@Override public void onAdFailed(CTNative ad, String reason) { events.add("fail:" + reason); }
		@Override public void onAdviewClicked(CTNative ad) { events.add("click"); }
		@Override public void onAdClosed(CTNative ad) { events.add("closed"); }
	}

	public static class MultiRecorder extends Recorder implements MultiAdsEventListener {
		public List<CTAdvanceNative> ads;

		@Override public void onMultiNativeAdsSuccessful(List<CTAdvanceNative> ads) { this.ads = ads; }
	}

	/** An HTTP server on loopback that answers every request with status and body. */
	public static final class Server implements AutoCloseable {
		/**
		 * Handler threads append to this list while the test thread reads it, hence the
		 * copy-on-write list.
		 */
		public final List<String> requests = new CopyOnWriteArrayList<>();
		/**
		 * Volatile so a value set by the test is seen by the server's handler thread.
		 */
		public volatile int status = 200;
		public volatile byte[] body = new byte[0];
		private final HttpServer server;

		public Server() throws IOException {
			// Port 0 lets the system choose a free port; url reads the port back.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				requests.add(exchange.getRequestURI().toString());
				// For this server a length of -1 means no body, while 0 would mean a chunked body
				// of unknown length.
				exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			server.start();
		}

		public String url(String path) {
			return "http://127.0.0.1:" + server.getAddress().getPort() + path;
		}

		@Override
		public void close() {
			server.stop(0);
		}
	}
}
