/*
 * Holds a native ad as separate fields (texts, image URLs, rating and ad-choice links) so the
 * caller can build its own layout. RequestHolder.setAdsVO or the AdMob native listeners fill these
 * fields. When a loader is set, addADLayout lets it wrap the caller's view, bind the
 * call-to-action, register the view and pick the final view to add. Without a loader, the caller's
 * layout is added as it is.
 */
package com.pridefen.ads.core;

import android.content.Context;
import android.view.View;

import com.pridefen.ads.loader.ExternalAdLoader;

/**
 * A CTNative whose ad comes as fields, which the caller lays out itself.
 */
public class CTAdvanceNative extends CTNative {

	/**
	 * Which source served the ad: RequestHolder.setAdsVO sets it to ct, and the AdMob listeners
	 * set it to their own kind.
	 */
	private AdSource.AdSourceKind nativeAdSourceType;
	/**
	 * Set by the AdMob native listeners when their ad loads; while it is null, addADLayout skips
	 * every loader step.
	 */
	private ExternalAdLoader externalAdLoader;
	private String iconUrl, imageUrl, buttonStr, desc, title, rate;
	private String choicesLinkUrl, adChoiceLinkUrl, adChoiceIconUrl;

	public CTAdvanceNative(Context context) {
		super(context);
	}

	/**
	 * Hands the caller's ad layout and call-to-action view to the loader that served the ad, then
	 * shows the layout (wrapped, where the loader wraps it).
	 */
	public void addADLayout(View adLayout, View callToActionView) {
		// The order matters: the view is wrapped first, so registerView gets the wrapped view, and
		// resolveView makes the last choice of what is added.
		View view = adLayout;
		if (externalAdLoader != null) {
			view = externalAdLoader.wrapView(adLayout);
			externalAdLoader.bindCallToAction(callToActionView);
			externalAdLoader.registerView(view);
			view = externalAdLoader.resolveView(view);
		}
		addView(view);
	}

	public AdSource.AdSourceKind getNativeAdSourceType() { return nativeAdSourceType; }
	public void setNativeAdSourceType(AdSource.AdSourceKind type) { this.nativeAdSourceType = type; }
	public void setExternalAdLoader(ExternalAdLoader loader) { this.externalAdLoader = loader; }
	public String getIconUrl() { return iconUrl; }
	public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
	public String getImageUrl() { return imageUrl; }
	public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
	public String getButtonStr() { return buttonStr; }
	public void setButtonStr(String buttonStr) { this.buttonStr = buttonStr; }
	public String getDesc() { return desc; }
	public void setDesc(String desc) { this.desc = desc; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getRate() { return rate; }
	public void setRate(String rate) { this.rate = rate; }
	public String getChoicesLinkUrl() { return choicesLinkUrl; }
	public void setChoicesLinkUrl(String url) { this.choicesLinkUrl = url; }
	public String getAdChoiceLinkUrl() { return adChoiceLinkUrl; }
	public void setAdChoiceLinkUrl(String url) { this.adChoiceLinkUrl = url; }
	public String getAdChoiceIconUrl() { return adChoiceIconUrl; }
	public void setAdChoiceIconUrl(String url) { this.adChoiceIconUrl = url; }
}
