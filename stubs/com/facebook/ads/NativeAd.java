// Stand-in for Facebook Audience Network (old API, com.facebook.ads): an ad service that is not rebuilt here.
// No ad is ever loaded, so nothing reaches a network.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * The getters give the loaded ad's fields; no ad is ever loaded here, so they stay null unless a
 * subclass fills them.
 */
public class NativeAd implements Ad {

	protected final Context context;
	protected final String placementId;
	protected String title, subtitle, body, callToAction, adChoicesLinkUrl;
	protected Image icon, coverImage, adChoicesIcon;
	protected Rating starRating;
	View registeredView;
	View.OnTouchListener onTouchListener;

	public NativeAd(Context context, String placementId) {
		this.context = context;
		this.placementId = placementId;
	}

	public String getAdTitle() {
		return title;
	}

	public String getAdSubtitle() {
		return subtitle;
	}

	public String getAdBody() {
		return body;
	}

	public String getAdCallToAction() {
		return callToAction;
	}

	public String getAdChoicesLinkUrl() {
		return adChoicesLinkUrl;
	}

	public Image getAdIcon() {
		return icon;
	}

	public Image getAdCoverImage() {
		return coverImage;
	}

	public Image getAdChoicesIcon() {
		return adChoicesIcon;
	}

	public Rating getAdStarRating() {
		return starRating;
	}

	public void registerViewForInteraction(View view) {
		this.registeredView = view;
	}

	public void unregisterView() {
		this.registeredView = null;
	}

	public void setOnTouchListener(View.OnTouchListener listener) {
		this.onTouchListener = listener;
	}

	public static class Image {
		private final String url;

		public Image(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}

	public static class Rating {
		private final double value;

		public Rating(double value) {
			this.value = value;
		}

		public double getValue() {
			return value;
		}
	}
}
