// Stand-in for MoPub's MoPubErrorCode (an ad service, not rebuilt here): the failure reason that
// the stand-in ads report.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
