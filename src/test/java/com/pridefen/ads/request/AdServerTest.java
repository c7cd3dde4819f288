/*
 * Tests the ad server response path. AdResponseListener decodes a server body, fills the holder's
 * CTAdvanceNative or hands several ads to a multi-ad listener, and reports success or failure to
 * the caller. Bodies are made by encode, which XORs the JSON with the same key that setUp puts
 * into AdsConfig.secretKey, and then Base64-encodes it. Some tests fetch through HttpRequester
 * from a local Server, while others call onGetDataSucceed directly. Impression, video and click
 * traffic is checked through the paths the Server records. The referrer tracker's saved preference
 * is checked as well.
 */
package com.pridefen.ads.request;

import static com.pridefen.ads.AdTestSupport.await;
import static com.pridefen.ads.AdTestSupport.holder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.pridefen.ads.AdTestSupport.MultiRecorder;
import com.pridefen.ads.AdTestSupport.Recorder;
import com.pridefen.ads.AdTestSupport.Server;
import com.pridefen.ads.config.AdsConfig;
import com.pridefen.ads.core.AdTemplateConfig;
import com.pridefen.ads.core.AdType;
import com.pridefen.ads.core.CTAdvanceNative;
import com.pridefen.ads.core.RequestHolder;
import com.pridefen.ads.core.RequestHolderPool;
import com.pridefen.ads.tracking.GpReferrerTracker;
import com.pridefen.ads.utils.ContextHolder;
import com.pridefen.ads.utils.HttpRequester;
import com.pridefen.ads.vo.AdsVO;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdServerTest {

	/**
	 * Used both by setUp and by encode. If the two disagree, no body can be decoded.
	 */
	private static final String KEY = "k3y";

	private Application app;
	private final Recorder listener = new Recorder();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ContextHolder.setGlobalAppContext(app);
		AdsConfig.secretKey = KEY;
	}

	@Test
	public void oneAdFromTheServerFillsTheRequest() throws Exception {
		try (Server server = new Server()) {
			// The video URL points at the local server, so the video download shows up among the
			// recorded requests.
			server.body = encode("{'err_no':0,'ad_list':[{'adid':'a1','title':'Title','desc':'Desc','btn_text':'Install',"
					+ "'landing_url':'market://details?id=com.x','video_url':'" + server.url("/video") + "'}]}");
			CTAdvanceNative ctNative = new CTAdvanceNative(app);
			RequestHolder holder = holder(AdType.NATIVE, ctNative, listener, new AdTemplateConfig());
			// The request runs on another thread, so the test waits until the listener has
			// recorded an event.
			HttpRequester.executeAsync(server.url("/ad"), new AdResponseListener(holder));
			await(() -> !listener.events.isEmpty());
			assertEquals("[ok]", listener.events.toString());
			// After the /ad fetch the listener downloads the video, and the file at videoPath must
			// be non-empty.
			assertEquals("[/ad, /video]", server.requests.toString());
			assertEquals("a1|Title|Desc|Install", holder.getAdsVO().adid + "|" + ctNative.getTitle() + "|" + ctNative.getDesc()
					+ "|" + ctNative.getButtonStr());
			assertTrue(ctNative.isLoaded() && new File(holder.getAdsVO().videoPath).length() > 0);
		}
	}

	@Test
	public void adArrivingOnScreenSendsItsImpression() throws Exception {
		try (Server server = new Server()) {
			CTAdvanceNative ctNative = new CTAdvanceNative(app);
			RequestHolder holder = holder(AdType.NATIVE, ctNative, listener, new AdTemplateConfig());
			// The native view is put on screen in an activity before the response arrives, and the
			// imp_urls entry is then expected to be fetched.
			Robolectric.buildActivity(Activity.class).setup().get().setContentView(ctNative);
			new AdResponseListener(holder).onGetDataSucceed(encode("{'err_no':0,'ad_list':[{'adid':'a1',"
					+ "'landing_url':'market://details?id=a','imp_urls':['" + server.url("/imp") + "']}]}"));
			await(() -> server.requests.size() == 1);
			assertEquals("[/imp]", server.requests.toString());
		}
	}

	@Test
	public void severalAdsBecomePooledChildren() throws Exception {
		MultiRecorder multi = new MultiRecorder();
		RequestHolder holder = holder(AdType.NATIVE, new CTAdvanceNative(app), multi, new AdTemplateConfig());
		// err_no is the string '0' here and the number 0 in the first test; both are accepted. The
		// middle ad has no landing_url and is dropped, leaving two.
		new AdResponseListener(holder).onGetDataSucceed(encode("{'err_no':'0','ad_list':[{'adid':'a1','title':'One',"
				+ "'landing_url':'market://details?id=a'},{'adid':'bad'},{'adid':'a2','title':'Two','landing_url':'market://details?id=b'}]}"));
		assertEquals(2, multi.ads.size());
		assertEquals("One Two", multi.ads.get(0).getTitle() + " " + multi.ads.get(1).getTitle());
		assertTrue(multi.ads.get(1).isLoaded());
		// Each pooled ad has its own request id, and RequestHolderPool maps that id back to a
		// holder whose CTNative is that ad.
		assertEquals(multi.ads.get(1), RequestHolderPool.getHolder(multi.ads.get(1).getRequestId()).getCTNative());
		// A multi-ad success goes only through the ads list, so no single ok or fail event is
		// recorded.
		assertTrue(multi.events.isEmpty());
	}

	@Test
	public void noSenseAnswerTakesTheFirstValidAd() throws Exception {
		RequestHolder holder = holder(AdType.NOSENSE, new CTAdvanceNative(app), listener, new AdTemplateConfig());
		// A NOSENSE answer carries ad_lists, a list of lists. The first inner list holds only a0,
		// which has no landing_url, so a1, the first valid ad in the second list, is taken.
		new AdResponseListener(holder).onGetDataSucceed(encode("{'err_no':'0','ad_lists':[[{'adid':'a0'}],"
				+ "[{'adid':'a1','landing_url':'market://details?id=a'},{'adid':'a2','landing_url':'market://details?id=b'}]]}"));
		RequestHolder empty = holder(AdType.NOSENSE, new CTAdvanceNative(app), listener, new AdTemplateConfig());
		// Here no ad has a landing_url, so the request fails with the empty-or-invalid message.
		new AdResponseListener(empty).onGetDataSucceed(encode("{'err_no':'0','ad_lists':[[{'adid':'a0'}]]}"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[ok, fail:empty data or invalid data]", listener.events.toString());
		assertEquals("a1", holder.getAdsVO().adid);
	}

	@Test
	public void serverErrorsAndNetworkFailuresReachTheCaller() throws Exception {
		try (Server server = new Server()) {
			RequestHolder holder = holder(AdType.NATIVE, new CTAdvanceNative(app), listener, new AdTemplateConfig());
			new AdResponseListener(holder).onGetDataSucceed(encode("{'err_no':'5','err_msg':'bad slot'}"));
			// A body that does not decode fails with the same network error message as the HTTP
			// 500 that follows.
			new AdResponseListener(holder).onGetDataSucceed("not the protocol".getBytes());
			server.status = 500;
			HttpRequester.executeAsync(server.url("/ad"), new AdResponseListener(holder));
			await(() -> listener.events.size() == 3);
			assertEquals("[fail:CT ADServer Error:ErrCode= 5::ErrMsg=bad slot, fail:MSG_ID_AD_NETWORK_ERR, fail:MSG_ID_AD_NETWORK_ERR]",
					listener.events.toString());
		}
	}

	@Test
	public void landingUrlClickIsTrackedAndItsReferrerKept() throws Exception {
		try (Server server = new Server()) {
			RequestHolder holder = holder(AdType.NOSENSE, new CTAdvanceNative(app), listener, new AdTemplateConfig());
			AdsVO vo = new AdsVO();
			vo.adid = "a1";
			// The referrer is URL-encoded in the landing URL and is saved decoded, "utm=ad", under
			// the package id com.x.
			vo.landingUrl = "market://details?id=com.x&referrer=utm%3Dad";
			vo.clickTrackUrls.add(server.url("/click"));
			holder.setAdsVO(vo);
			GpReferrerTracker tracker = GpReferrerTracker.getInstance();
			tracker.handleLandingUrl(holder);
			assertTrue(tracker.hasReferrer("com.x"));
			assertEquals("utm=ad", app.getSharedPreferences(GpReferrerTracker.PREFS_NAME, 0).getString("com.x", null));
			// The click tracking request is sent asynchronously, so the test waits for it.
			await(() -> server.requests.size() == 1);
			assertEquals("[/click]", server.requests.toString());
		}
	}

	/** The ad server protocol's encoding (StringTransform decodes it). */
	private static byte[] encode(String json) {
		// Lets the tests write JSON with single quotes inside Java strings.
		byte[] bytes = json.replace('\'', '"').getBytes(StandardCharsets.UTF_8);
		byte[] key = KEY.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < bytes.length; i++) {
			// The key repeats over the body: with the 3-byte key, byte 4 is XORed with key[1],
			// since 4 % 3 = 1.
			bytes[i] ^= key[i % key.length];
		}
		// The Base64 output is the byte array the listener receives, just as from the server.
		return Base64.getEncoder().encode(bytes);
	}
}
