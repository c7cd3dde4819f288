/*
 * Robolectric tests of CTNative. They cover content replacement and the close button, the
 * close-button bitmap, the interstitial's open and close cycle, a view cut off from its request,
 * and sending the impression only once. setUp gives the library the application context before
 * each test.
 */
package com.pridefen.ads.core;

import static com.pridefen.ads.AdTestSupport.await;
import static com.pridefen.ads.AdTestSupport.holder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridefen.ads.AdTestSupport.Recorder;
import com.pridefen.ads.AdTestSupport.Server;
import com.pridefen.ads.config.AdsConfig;
import com.pridefen.ads.utils.ContextHolder;
import com.pridefen.ads.view.InterstitialActivity;
import com.pridefen.ads.vo.AdsVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CTNativeTest {

	private Application app;
	private final Recorder listener = new Recorder();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Library code such as GaidHelper reads the app context from ContextHolder, so it is set
		// before any ad is built.
		ContextHolder.setGlobalAppContext(app);
	}

	@Test
	public void contentIsReplacedAndCloseButtonClearsTheLayers() {
		CTNative ctNative = new CTNative(app);
		holder(AdType.BANNER, ctNative, listener, new AdTemplateConfig());
		TextView first = new TextView(app), second = new TextView(app);
		ctNative.addView(first);
		ctNative.addView(second);
		// Two addView calls leave one child, the second view, so addView replaces the content
		// rather than stacking it.
		assertEquals(1, ctNative.contentContainer.getChildCount());
		assertSame(second, ctNative.contentContainer.getChildAt(0));

		ctNative.overlayContainer.addView(new TextView(app));
		// Clicking the close button empties the interaction and overlay layers but keeps the
		// content view.
		ctNative.showCloseButton(true);
		assertEquals(1, ctNative.interactionContainer.getChildCount());
		ctNative.interactionContainer.getChildAt(0).performClick();
		assertEquals(0, ctNative.interactionContainer.getChildCount());
		assertEquals(0, ctNative.overlayContainer.getChildCount());
		assertSame(second, ctNative.contentContainer.getChildAt(0));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void closeButtonPlaceholderCarriesAWord() {
		Bitmap button = AdsConfig.closeButtonBitmap;
		assertEquals(Color.DKGRAY, button.getPixel(1, 1));
		assertEquals(Color.WHITE, button.getPixel(20, 20));
	}

	@Test
	public void interstitialOpensOnceAndTellsTheCallerWhenClosed() {
		CTNative ctNative = new CTNative(app);
		RequestHolder holder = holder(AdType.INTERSTITIAL, ctNative, listener, new AdTemplateConfig());
		ctNative.showAsInterstitial();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(InterstitialActivity.class.getName(), started.getComponent().getClassName());
		// setup drives onCreate, which takes the pending ad and sends the open message that
		// getAdOpened then reports.
		ActivityController<InterstitialActivity> controller = Robolectric.buildActivity(InterstitialActivity.class, started).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(holder.getAdOpened());
		assertSame(ctNative, ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0));

		// A second show starts no activity and records ERR_INTERSTITIAL_SHOW_NO_AD instead.
		ctNative.showAsInterstitial();
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		assertEquals("[ERR_INTERSTITIAL_SHOW_NO_AD]", ctNative.getErrorsMsg());

		// finishWhenShow only marks the activity as finishing; the closed event arrives after
		// destroy and a looper idle.
		InterstitialActivity.finishWhenShow();
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[closed]", listener.events.toString());
	}

	@Test
	public void withoutItsRequestAttachAndShowDoNothing() {
		CTNative ctNative = new CTNative(app);
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(ctNative);
		holder(AdType.INTERSTITIAL, ctNative, listener, new AdTemplateConfig());
		// Request id 0 cuts the view off from its request, and after that showAsInterstitial
		// starts nothing.
		ctNative.setRequestId(0);
		ctNative.showAsInterstitial();
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void impressionIsSentOnceWhenAttached() throws Exception {
		try (Server server = new Server()) {
			CTNative ctNative = new CTNative(app);
			RequestHolder holder = holder(AdType.BANNER, ctNative, listener, new AdTemplateConfig());
			AdsVO vo = new AdsVO();
			vo.impTrackUrls.add(server.url("/imp"));
			holder.setAdsVO(vo);
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			activity.setContentView(ctNative);
			// Attaching the view triggers the impression, which the server sees as one request.
			await(() -> server.requests.size() == 1);
			// Detaching and reattaching, then waiting 200 ms, shows that reattaching sends no
			// second impression.
			activity.setContentView(new TextView(app));
			activity.setContentView(ctNative);
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("[/imp]", server.requests.toString());
		}
	}
}
