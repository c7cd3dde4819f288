// Stand-in for Facebook Audience Network (old API, com.facebook.ads): an ad service that is not rebuilt here.
// No ad is ever loaded, so nothing reaches a network.
package com.facebook.ads;

public interface Ad {
}
