/*
 * Drives the ad loaders' callbacks by hand under Robolectric and checks what reaches the caller's
 * Recorder and the CTNative or CTAdvanceNative being filled. Each test builds a RequestHolder
 * through AdTestSupport.holder from the shared listener and slot config, then calls a load entry
 * point or an SDK callback directly. Results are posted to the main looper, so most tests idle it
 * before comparing the recorded events. A local Server captures the event report that AdMob native
 * loads send. Facebook errors also land in the static AdSourceState, whose stored code and request
 * time the last test reads and rewinds.
 */
package com.pridefen.ads.loader;

import static com.pridefen.ads.AdTestSupport.SLOT;
import static com.pridefen.ads.AdTestSupport.await;
import static com.pridefen.ads.AdTestSupport.holder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.pridefen.ads.AdTestSupport.Recorder;
import com.pridefen.ads.AdTestSupport.Server;
import com.pridefen.ads.core.AdSource;
import com.pridefen.ads.core.AdSource.AdSourceKind;
import com.pridefen.ads.core.AdTemplateConfig;
import com.pridefen.ads.core.AdType;
import com.pridefen.ads.core.CTAdvanceNative;
import com.pridefen.ads.core.CTNative;
import com.pridefen.ads.core.RequestHolder;
import com.pridefen.ads.utils.ContextHolder;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoaderTest {

	/**
	 * JUnit makes a new instance for each test, so every test starts with an empty Recorder and a
	 * fresh slot config. Tests change slot between calls, and every holder built from it sees the
	 * change.
	 */
	private Application app;
	private final Recorder listener = new Recorder();
	private final AdTemplateConfig slot = new AdTemplateConfig();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Set before any loader runs, so code that reads the global app context gets this test's
		// application.
		ContextHolder.setGlobalAppContext(app);
	}

	@Test
	public void adMobNoFillAndMissingUnitIdReachTheCallerAsFailures() {
		// The slot has no adMobUnitId yet, so this banner request fails at once and produces the
		// first, unit-id failure event.
		ExternalLoggerHelper.loadAdByConfig(holder(AdType.BANNER, new CTNative(app), listener, slot), AdSourceKind.ad_c);
		// The holders below share this slot object, so both later requests carry "unit-1" and
		// reach the SDK.
		slot.adMobUnitId = "unit-1";
		ExternalLoggerHelper.loadAdByConfig(holder(AdType.INTERSTITIAL, new CTNative(app), listener, slot), AdSourceKind.ad_c);
		// The expected string shows both SDK paths failing with code 3, but each formats the code
		// with its own label (ERR_CODE and ERRCODE).
		ExternalLoggerHelper.loadAdByConfig(holder(AdType.NATIVE, new CTAdvanceNative(app), listener, slot), AdSourceKind.ad_d);
		// The failures are posted to the main looper, and idling runs them so all three are
		// recorded before the comparison.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[fail:Admoib unit id is null, fail:ADMOB SDK ERROR:::ERR_CODE=3, fail:ADMOB SDK ERROR:::ERRCODE=3]",
				listener.events.toString());
	}

	@Test
	public void adMobBannerThatLoadsSucceedsOnce() {
		CTNative ctNative = new CTNative(app);
		AdMobListener loader = new AdMobListener();
		loader.holder = holder(AdType.BANNER, ctNative, listener, slot);
		loader.adView = new AdView(app);
		// A second onAdLoaded yields no second event: the expected "[ok]" pins a single success
		// report per loader.
		loader.onAdLoaded();
		loader.onAdLoaded();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[ok]", listener.events.toString());
		assertTrue(ctNative.isLoaded());
	}

	@Test
	public void adMobNativeAdsFillTheCTAdvanceNativeAndReportTheEvent() throws Exception {
		try (Server server = new Server()) {
			// The event name becomes the base of the report URL, and the loader appends its
			// parameters after it, each starting with "&".
			slot.eventName = server.url("/ev?v=1");
			CTAdvanceNative installNative = new CTAdvanceNative(app);
			AdMobNativeListener installLoader = nativeListener(installNative, AdSourceKind.ad_d);
			// InstallAdListener copies headline, body, call to action, icon URI and first image
			// URI into the CTAdvanceNative, along with the listener's source kind.
			new InstallAdListener(installLoader, "unit-1").onAppInstallAdLoaded(new NativeAppInstallAd() {
				@Override public CharSequence getHeadline() { return "Install"; }
				@Override public CharSequence getBody() { return "Body"; }
				@Override public CharSequence getCallToAction() { return "Get"; }
				@Override public NativeAd.Image getIcon() { return image("http://a/icon"); }
				@Override public List<NativeAd.Image> getImages() { return Collections.singletonList(image("http://a/img")); }
			});
			assertEquals("Install|Body|Get|http://a/icon|http://a/img|ad_d", fields(installNative));
			assertTrue(installNative.isLoaded());

			CTAdvanceNative contentNative = new CTAdvanceNative(app);
			// A null logo and an empty image list come through as null icon and image URLs,
			// printed as "null" by fields.
			new ContentAdListener(nativeListener(contentNative, AdSourceKind.ad_c), "unit-2").onContentAdLoaded(new NativeContentAd() {
				@Override public CharSequence getHeadline() { return "Content"; }
				@Override public CharSequence getBody() { return "Text"; }
				@Override public CharSequence getCallToAction() { return "Open"; }
				@Override public NativeAd.Image getLogo() { return null; }
				@Override public List<NativeAd.Image> getImages() { return Collections.emptyList(); }
			});
			assertEquals("Content|Text|Open|null|null|ad_c", fields(contentNative));
			// Each of the two native loads reports exactly one success to the shared listener.
			assertEquals("[ok, ok]", listener.events.toString());

			// the caller's layout is wrapped in the SDK's ad view, its button bound as call to action
			FrameLayout layout = new FrameLayout(app);
			installNative.addADLayout(layout, new Button(app));
			// The CTAdvanceNative's first child is a FrameLayout, whose first child is the SDK's
			// install ad view.
			View shown = ((FrameLayout) installNative.getChildAt(0)).getChildAt(0);
			assertTrue(shown instanceof NativeAppInstallAdView);
			assertEquals(layout, ((NativeAppInstallAdView) shown).getChildAt(0));

			// Reports go out off the main thread and their order is not fixed, so the test waits
			// for both and then picks the one naming unit-1.
			await(() -> server.requests.size() == 2);
			String report = server.requests.get(0).contains("unit-1") ? server.requests.get(0) : server.requests.get(1);
			assertTrue(report, report.startsWith("/ev?v=1&"));
			// For gaid and android_id only the key is checked, so any value, including an empty
			// one, passes.
			for (String param : new String[] {"admob_unit_id=unit-1", "slot_id=" + SLOT, "gaid=", "android_id="}) {
				assertTrue(report, report.contains("&" + param));
			}
		}
	}

	@Test
	public void facebookNativeAdFillsTheCTAdvanceNative() {
		CTAdvanceNative ctNative = new CTAdvanceNative(app);
		FbNativeAdLoader loader = fbLoader(holder(AdType.NATIVE, ctNative, listener, slot));
		// The stubbed ad built by fbLoader is passed straight to onAdLoaded, so no network load
		// takes place.
		loader.onAdLoaded(loader.nativeAd);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("A$1|Body|Install|http://f/icon|http://f/img|fb", fields(ctNative));
		// The stub's star rating of 4.5 reaches the view as the string "4.5".
		assertEquals("4.5", ctNative.getRate());
		assertEquals("http://f/choices", ctNative.getAdChoiceLinkUrl());
		assertEquals("[ok]", listener.events.toString());
	}

	@Test
	public void facebookAdFillsTheSlotTemplateOrFailsWithoutOne() {
		slot.h5Template = "<img src='{$icon}'><b>{$title}</b>{$title}<i>{$rank}</i>";
		RequestHolder holder = holder(AdType.BANNER, new CTNative(app), listener, slot);
		FbNativeAdLoader loader = fbLoader(holder);
		loader.onAdLoaded(loader.nativeAd);
		shadowOf(Looper.getMainLooper()).idle();
		// Only the first {$title} is replaced, {$rank} takes the rating 4.5, and "A$1" appears
		// literally, so the "$1" in the value is not read as a regex group reference.
		assertEquals("<img src='http://f/icon'><b>A$1</b>{$title}<i>4.5</i>", holder.getH5String());

		slot.h5Template = null;
		CTNative noTemplate = new CTNative(app);
		loader = fbLoader(holder(AdType.BANNER, noTemplate, listener, slot));
		loader.onAdLoaded(loader.nativeAd);
		shadowOf(Looper.getMainLooper()).idle();
		// The earlier success stays in the shared recorder, so the template-less banner adds a
		// failure after it. That failure carries the slot's empty-template message.
		assertEquals("[ok, fail:广告模版为空]", listener.events.toString());
		assertEquals("[ERR_SLOT_TP_NULL]", noTemplate.getErrorsMsg());
	}

	@Test
	public void facebookErrorIsReportedAndItsCodeKeptFortyMinutes() {
		FbNativeAdLoader loader = fbLoader(holder(AdType.NATIVE, new CTAdvanceNative(app), listener, slot));
		// An AdError is formatted with its code and message. A null error is reported as ERR=NULL.
		loader.onError(loader.nativeAd, new AdError(1001, "No fill"));
		loader.onError(loader.nativeAd, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[fail:FB SDK ERROR:::ERR=1001:::MSG=No fill, fail:FB SDK ERROR:::ERR=NULL]", listener.events.toString());
		// The later null error leaves the stored code at 1001. AdSourceState is static, so this
		// value outlives the test.
		assertEquals(1001, AdSourceState.getErrorCode());
		assertFalse(AdSourceState.isExpired());
		// Moving the request time back 40 × 60 × 1000 = 2,400,000 ms is enough for isExpired to
		// report true.
		AdSourceState.lastRequestTime -= 40 * 60 * 1000;
		assertTrue(AdSourceState.isExpired());
	}

	/**
	 * Builds a NATIVE holder on the shared listener and slot. The kind becomes the last field that
	 * fields prints, ad_c or ad_d.
	 */
	private AdMobNativeListener nativeListener(CTAdvanceNative ctNative, AdSourceKind kind) {
		AdMobNativeListener loader = new AdMobNativeListener();
		loader.holder = holder(AdType.NATIVE, ctNative, listener, slot);
		loader.adSourceType = kind;
		return loader;
	}

	/**
	 * Registers the test's slot config under SLOT in a fresh AdSource, so the loader finds its
	 * template there.
	 */
	private FbNativeAdLoader fbLoader(RequestHolder holder) {
		FbNativeAdLoader loader = new FbNativeAdLoader();
		loader.requestHolder = holder;
		loader.configManager = new AdSource();
		loader.configManager.slotConfigs.put(SLOT, slot);
		// An anonymous subclass's initializer block fills the ad's fields, standing in for a
		// loaded Facebook ad.
		loader.nativeAd = new com.facebook.ads.NativeAd(app, "placement") {
			{
				title = "A$1";
				body = "Body";
				callToAction = "Install";
				adChoicesLinkUrl = "http://f/choices";
				icon = new Image("http://f/icon");
				coverImage = new Image("http://f/img");
				adChoicesIcon = new Image("http://f/choices.png");
				starRating = new Rating(4.5);
			}
		};
		return loader;
	}

	/**
	 * Only getUri is implemented, which is what the listeners read for the icon and image URLs.
	 */
	private static NativeAd.Image image(final String url) {
		return new NativeAd.Image() {
			@Override public Uri getUri() { return Uri.parse(url); }
		};
	}

	/**
	 * String concatenation prints null fields as "null", so missing images show in the expected
	 * strings.
	 */
	private static String fields(CTAdvanceNative n) {
		return n.getTitle() + "|" + n.getDesc() + "|" + n.getButtonStr() + "|" + n.getIconUrl() + "|" + n.getImageUrl()
				+ "|" + n.getNativeAdSourceType();
	}
}
