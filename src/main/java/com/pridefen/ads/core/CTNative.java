/*
 * A full-size FrameLayout that hosts one ad view and reports its impression. It stacks three
 * full-size layers: content, which holds the ad through the overridden addView; interaction, which
 * holds the close button; and overlay. An impression is sent through the holder as soon as the
 * view has a window, either at once or through an attach listener. Showing as an interstitial
 * looks up the request's holder in RequestHolderPool by requestId, and errors are read back from
 * that holder too. setHolder must run before impressions or showing do anything, and a CTRequest
 * must be set before any method that reads ctRequest.
 */
package com.pridefen.ads.core;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pridefen.ads.config.AdsConfig;
import com.pridefen.ads.utils.Utils;
import com.pridefen.ads.utils.YeLog;
import com.pridefen.ads.view.AdProgressBar;
import com.pridefen.ads.view.InterstitialActivity;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Collections;
import java.util.List;

public class CTNative extends FrameLayout {

    /**
     * close button, only used when the ad is not an interstitial
     */
    private ImageView closeButton;

    /**
     * Left null by the one-argument constructor until setCTRequest; isInterstitial,
     * setAdSourceType, setSecondAdEventListener and showCloseButton(true) all dereference it.
     */
    private CTRequest ctRequest;

    /**
     * The three layers are added in this order, so overlay draws above interaction, which draws
     * above content.
     */
    FrameLayout contentContainer;

    FrameLayout interactionContainer;

    FrameLayout overlayContainer;

    /**
     * Set through setHolder and used for impression logging and as a gate in showAsInterstitial;
     * it is separate from the holder that RequestHolderPool returns for requestId.
     */
    public RequestHolder holder;

    AdProgressBar progressBar;

    /**
     * Key into RequestHolderPool; it stays 0 with the one-argument constructor unless setRequestId
     * is called.
     */
    int requestId;

    private InterstitialAd adMobInterstitialAd = null;

    private boolean loaded = false;

    /**
     * Kept so the detach callback can unregister the same listener instance.
     */
    private ImpressionAttachListener attachListener;

    public CTNative(Context context) {
        super(context);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initViews(context);
    }

    public CTNative(Context context, int id, CTRequest request) {
        super(context);

        this.requestId = id;
        this.ctRequest = request;

        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        initViews(context);
    }

    public void setAdMobInterstitialAd(InterstitialAd adMobInterstitialAd) {
        this.adMobInterstitialAd = adMobInterstitialAd;
    }

    private void initViews(Context context) {

        contentContainer = new FrameLayout(context);
        interactionContainer = new FrameLayout(context);
        overlayContainer = new FrameLayout(context);


        // super.addView is required here: the overridden addView would clear contentContainer and
        // then add it to itself.
        super.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        super.addView(interactionContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        super.addView(overlayContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Falls back to an empty list when the pool has no holder for requestId, so getErrorsMsg
     * returns "[]".
     */
    private List<CTError> getErrors() {
        RequestHolder requestHolder = RequestHolderPool.getHolder(requestId);
        if (requestHolder != null) {
            return requestHolder.getCtErrorList();
        }
        return Collections.emptyList();
    }

    public String getErrorsMsg() {
        return getErrors().toString();
    }

    @Override
    public void addView(View v) {
        // Clearing first keeps at most one ad view in the content layer; each call replaces the
        // previous one.
        contentContainer.removeAllViews();
        Utils.removeFromParent(v);
        contentContainer.addView(v);
    }

    @Override
    public void addView(View v, ViewGroup.LayoutParams params) {
        contentContainer.removeAllViews();
        contentContainer.addView(v, params);
    }

    final void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(GONE);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Does nothing until a holder has been set through setHolder, nor while the pool holds none
     * for requestId. If the pooled holder says the ad was already opened, an error is recorded
     * instead of showing. An AdMob interstitial takes priority over InterstitialActivity.
     */
    public void showAsInterstitial() {
        if (holder == null) {
            return;
        }
        RequestHolder requestHolder = RequestHolderPool.getHolder(requestId);
        if (requestHolder == null) {
            return;
        }
        // Read before the opened check and passed to InterstitialActivity only when no AdMob ad is
        // set.
        boolean fullscreen = requestHolder.interstitialAdIsFullScreen;
        if (requestHolder.getAdOpened()) {
            // The recorded error then shows up in getErrorsMsg, since both use the pooled holder.
            requestHolder.addError(CTError.ERR_INTERSTITIAL_SHOW_NO_AD);
            return;
        }
        if (adMobInterstitialAd != null) {
            adMobInterstitialAd.show();
        } else {
            InterstitialActivity.start(this, fullscreen);
        }
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void setCTRequest(CTRequest ctRequest) {
        this.ctRequest = ctRequest;
    }

    final boolean isInterstitial() {
        return ctRequest.adType == AdType.INTERSTITIAL;
    }

    public void setAdSourceType(AdSource.AdSourceKind adSourceType) {
        ctRequest.adSourceType = adSourceType;
    }

    void setHolder(RequestHolder holder) {
        this.holder = holder;
    }

    public View getInteractionView() {
        return interactionContainer;
    }

    public InterstitialAd getAdMobInterstitialAd() {
        return adMobInterstitialAd;
    }

    public void notifySdkAdShowed() {
        // A view attached before its request set the holder has no impression to send.
        if (holder == null) {
            return;
        }
        holder.sendImpTrackLog();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The check runs on every attach, so a view added to a window again reports again if a
        // holder is set.
        checkImpression(this);
    }

    public void checkImpression(View view) {
        if (view == null) {
            return;
        }
        // A non-null window token means the view is attached right now; otherwise reporting waits
        // for an attach callback.
        if (view.getWindowToken() != null) {
            YeLog.d("CTNative should to impression");
            notifySdkAdShowed();
        } else {
            // Attach listeners exist only from API 12, so below that a detached view never reports
            // through this path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                YeLog.d("CTNative addOnAttachStateChangeListener to impression");
                // The field is overwritten on each call, so only the most recent listener can be
                // removed on detach.
                attachListener = new ImpressionAttachListener();
                view.addOnAttachStateChangeListener(attachListener);
            }
        }
    }

    private final class ImpressionAttachListener implements View.OnAttachStateChangeListener {
		@Override
		public final void onViewAttachedToWindow(View view) {
			// The token is checked again because the callback alone does not guarantee a window
			// token here.
			if (view.getWindowToken() != null) {
				YeLog.d("CTNative in onViewAttachedToWindow should to impression");
				CTNative.this.notifySdkAdShowed();
            }
		}

		@Override
		public final void onViewDetachedFromWindow(View view) {
			YeLog.d("CTNative onViewDetachedFromWindow");
			// The listener removes itself on the first detach, so each registration can report
			// through it until then; the field is nulled so a later detach does nothing.
			if (attachListener != null) {
				try {
					view.removeOnAttachStateChangeListener(attachListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
				attachListener = null;
			}
		}
    }

    public void setSecondAdEventListener(CTAdEventListener secondAdEventListener) {
        ctRequest.setSecondAdEventListener(secondAdEventListener);
    }

    /**
     * Shows or hides the close button. It is only shown when the ad is not an interstitial.
     *
     * @param show show/hide the close button.
     */
    public void showCloseButton(boolean show) {
        if (show) {
            if (!isInterstitial()) {
                // The button is created once and reused until a tap removes it. Hiding uses
                // INVISIBLE, so it keeps its layout space.
                if (closeButton == null) {
                    this.closeButton = new ImageView(getContext());
                    closeButton.setImageBitmap(AdsConfig.closeButtonBitmap);
                    // A 20dp square pinned to the top-right corner of the interaction layer.
                    LayoutParams lp = new LayoutParams(Utils.dpToPx(20), Utils.dpToPx(20));
                    lp.gravity = Gravity.RIGHT | Gravity.TOP;
                    interactionContainer.addView(closeButton, lp);
                    closeButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clearing the interaction layer also removes the close button itself,
                            // so a later showCloseButton(true) creates it anew.
                            interactionContainer.removeAllViews();
                            closeButton = null;
                            // The overlay layer is cleared too, so the tap leaves only the content
                            // layer populated.
                            overlayContainer.removeAllViews();
                            // When an AdMob interstitial is attached, the activity path was not
                            // used, so there is no activity to finish.
                            if (adMobInterstitialAd == null)
                                InterstitialActivity.finishWhenShow();

                        }
                    });
                }
                closeButton.setVisibility(VISIBLE);
            }
        } else if (closeButton != null) {
            // With show false and no button created yet, nothing happens.
            closeButton.setVisibility(INVISIBLE);
        }
    }
}
