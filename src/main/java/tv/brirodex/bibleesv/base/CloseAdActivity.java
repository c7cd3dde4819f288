/*
 * Loads a close interstitial when the activity is created. Back shows that ad if it is ready and
 * otherwise does the default back. Dismissing the ad finishes the activity, and onDestroy releases
 * the ad.
 */
package tv.brirodex.bibleesv.base;

import android.os.Bundle;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import tv.brirodex.bibleesv.DefineAdUnitId;

/**
 * Offers an interstitial when the user leaves with back; without a ready ad it leaves at once.
 */
public class CloseAdActivity extends BaseActivity {
    private MoPubInterstitial mCloseInterstitial;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded right after creation, so the ad has time to get ready before the user presses
        // back.
        mCloseInterstitial = new MoPubInterstitial(this, DefineAdUnitId.CLOSE_ADUNIT);
        // Only dismissal is acted on; a failed load leaves isReady false, so back falls through to
        // the default.
        mCloseInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                // The user has seen the close ad: leave now.
                finish();
            }
        });
        mCloseInterstitial.load();
    }

    @Override
    public void onBackPressed() {
        // The null check covers a back press after onDestroy has cleared the field.
        if (mCloseInterstitial != null && mCloseInterstitial.isReady()) {
            mCloseInterstitial.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mCloseInterstitial != null) {
            // Released before super.onDestroy, and nulled so later calls see no ad.
            mCloseInterstitial.destroy();
            mCloseInterstitial = null;
        }
        super.onDestroy();
    }
}
