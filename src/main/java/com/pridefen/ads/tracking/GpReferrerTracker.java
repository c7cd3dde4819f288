package com.pridefen.ads.tracking;

import android.content.Context;
import android.net.Uri;

import com.pridefen.ads.core.AdType;
import com.pridefen.ads.core.RequestHolder;
import com.pridefen.ads.manager.TrackManager;
import com.pridefen.ads.utils.ContextHolder;
import com.pridefen.ads.utils.PrefUtils;
import com.pridefen.ads.utils.Utils;
import com.pridefen.ads.utils.YeLog;
import com.pridefen.ads.utils.gp.GaidHelper;
import com.pridefen.ads.vo.TrackEvent;

import java.util.Date;

/**
 * Keeps the referrer per package id in PREFS_NAME and the time it was saved in TTL_PREFS_NAME.
 */
public class GpReferrerTracker
{
  public static final String PREFS_NAME = PrefUtils.PREFIX + "ye_track_preferences";
  private static final String TTL_PREFS_NAME = PrefUtils.PREFIX + "ye_tracking_pref_ttl";
  private static GpReferrerTracker instance;
  public Context context = ContextHolder.getGlobalAppContext();
  
  /**
   * Lazily created process-wide instance.
   */
  public static GpReferrerTracker getInstance()
  {
    if (instance == null) {
      synchronized (GpReferrerTracker.class)
      {
        if (instance == null) {
          instance = new GpReferrerTracker();
        }
      }
    }
    return instance;
  }
  
  /**
   * The save time, in milliseconds, goes under the same package key in TTL_PREFS_NAME.
   */
  public final void saveReferrer(String packageId, String referrer)
  {
    PrefUtils.putString(this.context, PREFS_NAME, packageId, referrer);
    PrefUtils.putLong(this.context, TTL_PREFS_NAME, packageId, new Date().getTime());
  }
  
  /**
   * Checks only the referrer store, not the saved time.
   */
  public final boolean hasReferrer(String packageId)
  {
    return PrefUtils.contains(this.context, PREFS_NAME, packageId);
  }
  
  public final void handleLandingUrl(RequestHolder holder)
  {
    // Only NOSENSE requests track the click here, before the referrer is read.
    if (holder.getAdType() == AdType.NOSENSE)
    {
      YeLog.d("NoSense::handleLandingUrl");
      TrackManager.trackEvent(holder, holder.getAdsVO(), TrackEvent.CLICK);
    }
    String landingUrl = holder.getGPLandingUrl();
    YeLog.d("YETPAFL:offerId:" + holder.getAdsVO().adid);
    YeLog.d("YETPAFL:deviceId:" + Utils.getAndroidId(ContextHolder.getGlobalAppContext()));
    YeLog.d("YETPAFL:gaId:" + GaidHelper.getGaid());
    YeLog.d("YETPAFL finalinalUrl:" + landingUrl);
    // For a landing url like "details?id=com.x&referrer=abc", "abc" is saved under "com.x".
    // getQueryParameter throws on opaque URIs, and the catch turns that into a log line.
    Uri uri = Uri.parse(landingUrl);
    try
    {
      String referrer = uri.getQueryParameter("referrer");
      String packageId = uri.getQueryParameter("id");
      // Nothing is saved unless both id and referrer are non-empty.
      if (Utils.isNotEmpty(packageId) && Utils.isNotEmpty(referrer)) {
        saveReferrer(packageId, referrer);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      YeLog.d("YETPAFLhandleLandingUrl::" + e.getMessage());
    }
  }
}
