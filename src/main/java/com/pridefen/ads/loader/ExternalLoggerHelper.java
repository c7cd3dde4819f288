package com.pridefen.ads.loader;

import android.content.Context;

import com.pridefen.ads.core.AdSource;
import com.pridefen.ads.core.AdType;
import com.pridefen.ads.core.CTError;
import com.pridefen.ads.core.CTMsgEnum;
import com.pridefen.ads.core.RequestHolder;
import com.pridefen.ads.utils.ContextHolder;
import com.pridefen.ads.utils.HttpRequester;
import com.pridefen.ads.utils.Utils;
import com.pridefen.ads.utils.YeLog;
import com.pridefen.ads.utils.gp.GaidHelper;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

/**
 * Reporting and AdMob loading helpers shared by the external ad loaders.
 */
public final class ExternalLoggerHelper
{
  /**
   * Adds gaid, android_id and slot_id to params, which changes the caller's map. It appends them
   * to url and sends the request asynchronously. The result is only logged.
   */
  public static void reportEvent(String url, Map<String, String> params, RequestHolder holder)
  {
    params.put("gaid", GaidHelper.getGaid());
    params.put("android_id", Utils.getAndroidId(ContextHolder.getGlobalAppContext()));
    params.put("slot_id", holder.getSlotId());
    StringBuilder builder = new StringBuilder(url);
    boolean isFirstParam;
    // If url already has a query part, params continue it instead of starting one. For example,
    // "r?a=1" gives isFirstParam false. A "?" at index 0 counts as no query.
    if (url.indexOf("?") > 0) {
      isFirstParam = false;
    } else {
      isFirstParam = true;
    }
    Utils.appendQueryParams(builder, params, isFirstParam);
    String fullUrl = builder.toString();
    YeLog.d("ExternalLoggerHelper::" + fullUrl);
    HttpRequester.executeAsync(fullUrl, new HttpRequester.Listener()
    {
      @Override
      public final void onGetDataSucceed(byte[] data)
      {
        YeLog.d("ExternalLoggerHelper::SendOK");
      }
      
      @Override
      public final void onGetDataFailed(String error)
      {
        // A 204 (no content) response still counts as a successful send
        if ("204".equals(error))
        {
          YeLog.d("ExternalLoggerHelper::SendOK");
          return;
        }
        YeLog.d("ExternalLoggerHelper::sendFailed");
      }
    });
  }
  
  /**
   * Native requests load through AdLoader for install or content ads. Other requests load a
   * banner, interstitial or native express view, chosen by ad type.
   */
  public static void loadAdByConfig(RequestHolder holder, AdSource.AdSourceKind adSourceKind)
  {
    try
    {
      if (holder.isNative())
      {
        AdMobNativeListener nativeListener = new AdMobNativeListener();
        nativeListener.adSourceType = adSourceKind;
        if (Utils.isEmpty(holder.getAdMobUnitId()))
        {
          holder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_FAIL, "Admoib unit id is null");
          return;
        }
        nativeListener.holder = holder;
        // Only ad_d loads install ads and only ad_c loads content ads. Any other kind fails the
        // request without a reason text.
        boolean loadInstallAd = adSourceKind == AdSource.AdSourceKind.ad_d;
        boolean loadContentAd = adSourceKind == AdSource.AdSourceKind.ad_c;
        if (!loadInstallAd && !loadContentAd)
        {
          nativeListener.holder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_FAIL);
          return;
        }
        String unitId = nativeListener.holder.getAdMobUnitId();
        AdLoader.Builder builder = new AdLoader.Builder(ContextHolder.getGlobalAppContext(), unitId);
        if (loadInstallAd) {
          builder.forAppInstallAd(new InstallAdListener(nativeListener, unitId));
        }
        if (loadContentAd) {
          builder.forContentAd(new ContentAdListener(nativeListener, unitId));
        }
        builder.withAdListener(nativeListener).build().loadAd(new AdRequest.Builder().build());
        return;
      }
      AdMobListener listener = new AdMobListener();
      if (Utils.isEmpty(holder.getAdMobUnitId()))
      {
        holder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_FAIL, "Admoib unit id is null");
        return;
      }
      listener.holder = holder;
      AdType adType = holder.getAdType();
      if (adType == AdType.BANNER)
      {
        Context context = ContextHolder.getGlobalAppContext();
        listener.adView = new AdView(context);
        listener.adView.setAdUnitId(listener.holder.getAdMobUnitId());
        listener.adView.setAdSize(AdSize.BANNER);
        AdRequest request = new AdRequest.Builder().build();
        listener.adView.setAdListener(listener);
        listener.adView.loadAd(request);
      }
      if (adType == AdType.INTERSTITIAL)
      {
        InterstitialAd interstitialAd = new InterstitialAd(ContextHolder.getGlobalAppContext());
        interstitialAd.setAdUnitId(listener.holder.getAdMobUnitId());
        interstitialAd.setAdListener(new InterstitialAdListener(listener, interstitialAd));
        interstitialAd.loadAd(new AdRequest.Builder().build());
      }
      if (adType == AdType.NATIVE)
      {
        Context context = ContextHolder.getGlobalAppContext();
        listener.expressAdView = new NativeExpressAdView(context);
        listener.expressAdView.setAdUnitId(listener.holder.getAdMobUnitId());
        // Width -1 is AdMob's full-width size; the height is 300.
        listener.expressAdView.setAdSize(new AdSize(-1, 300));
        AdRequest request = new AdRequest.Builder().build();
        listener.expressAdView.setAdListener(listener);
        listener.expressAdView.loadAd(request);
      }
    }
    catch (Throwable throwable)
    {
      // Throwable rather than Exception, so that linkage errors from an absent AdMob SDK also end
      // in a failure message and ERR_NO_ADMOB_SDK.
      holder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_FAIL);
      holder.addError(CTError.ERR_NO_ADMOB_SDK);
      StringWriter writer = new StringWriter();
      throwable.printStackTrace(new PrintWriter(writer));
      YeLog.e("AdLoaderByConfig::loadad_c::" + writer.toString());
    }
  }
}
