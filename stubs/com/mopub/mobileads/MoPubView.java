// Stand-in for MoPub's MoPubView banner (an ad service, not rebuilt here): an empty view that
// reaches no network; a load gets no fill, so the banner slot stays empty.
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    private String mAdUnitId;

    public MoPubView(Context context) {
        super(context);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void loadAd() {
        Log.d("MoPub", "Banner " + mAdUnitId + ": " + MoPubErrorCode.NO_FILL);
    }

    public void destroy() {
        removeAllViews();
    }
}
