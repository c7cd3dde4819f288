package com.pridefen.ads.loader;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.pridefen.ads.core.AdSource;
import com.pridefen.ads.core.CTAdvanceNative;
import com.pridefen.ads.core.CTError;
import com.pridefen.ads.core.CTMsgEnum;
import com.pridefen.ads.core.RequestHolder;
import com.pridefen.ads.utils.Utils;
import com.pridefen.ads.utils.YeLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Bridges one Facebook native ad into a request. The AdListener callbacks become request messages,
 * and as an ExternalAdLoader it lets a view be registered for the ad later.
 */
public class FbNativeAdLoader
  implements AdListener, ExternalAdLoader
{
  public NativeAd nativeAd;
  public RequestHolder requestHolder;
  public AdSource configManager;
  
  @Override
  public void onError(Ad ad, AdError adError)
  {
    // A null error must still fail the request, or the request would never get a result message.
    if (adError == null) {
      YeLog.d("FB SDK ERROR:::ERR=NULL");
      this.requestHolder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_FAIL, "FB SDK ERROR:::ERR=NULL");
      return;
    }
    YeLog.d("FbNativeAdLoader:::onError" + adError.getErrorMessage());
    // The error code is recorded with AdSourceState before the failure message goes out.
    AdSourceState.recordErrorCode(adError.getErrorCode());
    this.requestHolder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_FAIL, "FB SDK ERROR:::ERR=" + adError.getErrorCode() + ":::MSG=" + adError.getErrorMessage());
  }
  
  @Override
  public void onAdClicked(Ad ad)
  {
    if (ad == null)
    {
      YeLog.d("FB SDK onAdClicked:::ad=NULL");
      return;
    }
    YeLog.d("FbNativeAdLoader:::onAdClicked");
    this.requestHolder.getClientEventListener().onAdviewClicked(this.requestHolder.getCTNative());
  }
  
  @Override
  public void onLoggingImpression(Ad ad)
  {
    YeLog.d("FbNativeAdLoader:::onLoggingImpression");
  }
  
  @Override
  public void onAdLoaded(Ad ad)
  {
    YeLog.d("FbNativeAdLoader:::onAdLoaded");
    if (ad == null)
    {
      YeLog.d("FB SDK onAdLoaded:::ad=NULL");
      return;
    }
    // Callbacks for any ad other than the one this loader holds are ignored, so a different load
    // cannot fill this request.
    if ((this.nativeAd == null) || (this.nativeAd != ad))
    {
      YeLog.d("FbNativeAdLoader:::onAdLoaded:::nativeAd == null");
      return;
    }
    // Clears any earlier view registration before the ad is bound again.
    this.nativeAd.unregisterView();
    this.nativeAd.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public final boolean onTouch(View view, MotionEvent event)
      {
        // Touches are never consumed here
        return false;
      }
    });
    YeLog.d(this.nativeAd.getAdIcon().getUrl());
    YeLog.d(this.nativeAd.getAdCoverImage().getUrl());
    YeLog.d(this.nativeAd.getAdBody());
    YeLog.d(this.nativeAd.getAdTitle());
    // Native requests get the raw fields on the CTAdvanceNative. Other requests get an HTML string
    // built from the slot's h5 template.
    if (this.requestHolder.isNative())
    {
      CTAdvanceNative ctNative = (CTAdvanceNative)this.requestHolder.getCTNative();
      ctNative.setNativeAdSourceType(AdSource.AdSourceKind.fb);
      ctNative.setExternalAdLoader(this);
      ctNative.setIconUrl(this.nativeAd.getAdIcon().getUrl());
      ctNative.setImageUrl(this.nativeAd.getAdCoverImage().getUrl());
      ctNative.setButtonStr(this.nativeAd.getAdCallToAction());
      ctNative.setChoicesLinkUrl(this.nativeAd.getAdChoicesLinkUrl());
      ctNative.setDesc(this.nativeAd.getAdBody());
      ctNative.setTitle(this.nativeAd.getAdTitle());
      // Rating is optional, and rate stays unset when it is absent.
      NativeAd.Rating rating = this.nativeAd.getAdStarRating();
      if (rating != null) {
        ctNative.setRate(String.valueOf(rating.getValue()));
      }
      ctNative.setAdChoiceLinkUrl(this.nativeAd.getAdChoicesLinkUrl());
      ctNative.setAdChoiceIconUrl(this.nativeAd.getAdChoicesIcon().getUrl());
      this.requestHolder.getRequestHandler().sendMessage(CTMsgEnum.MSG_ID_AD_DATA_SUCCESSFUL, AdSource.AdSourceKind.fb);
    }
    else if (Utils.isEmpty(getH5Template()))
    {
      this.requestHolder.addError(CTError.ERR_SLOT_TP_NULL);
      this.requestHolder.getRequestHandler().sendMessage(CTMsgEnum.MSG_ID_AD_DATA_FAIL, "广告模版为空");
    }
    else
    {
      String template = getH5Template();
      String h5String;
      if (TextUtils.isEmpty(template)) {
        h5String = "";
      } else {
        // Each tag is replaced once, in the order icon, title, img, desc, btntext, subtitle,
        // aclink. A second occurrence of the same tag stays in the output unchanged.
        h5String = replaceTemplateTag(replaceTemplateTag(replaceTemplateTag(replaceTemplateTag(replaceTemplateTag(replaceTemplateTag(replaceTemplateTag(template, "{$icon}", this.nativeAd.getAdIcon().getUrl()), "{$title}", this.nativeAd.getAdTitle()), "{$img}", this.nativeAd.getAdCoverImage().getUrl()), "{$desc}", this.nativeAd.getAdBody()), "{$btntext}", this.nativeAd.getAdCallToAction()), "{$subtitle}", this.nativeAd.getAdSubtitle()), "{$aclink}", this.nativeAd.getAdChoicesLinkUrl());
        NativeAd.Rating rating = this.nativeAd.getAdStarRating();
        if (rating != null) {
          h5String = replaceTemplateTag(h5String, "{$rank}", String.valueOf(rating.getValue()));
        }
        // In the H5 path the ad's interaction view is registered here. In the native path,
        // registration happens later through registerView.
        this.nativeAd.registerViewForInteraction(this.requestHolder.getCTNative().getInteractionView());
      }
      if (TextUtils.isEmpty(h5String))
      {
        this.requestHolder.getRequestHandler().sendMessage(CTMsgEnum.MSG_ID_AD_DATA_FAIL, "Empty H5 String");
      }
      else
      {
        this.requestHolder.setH5String(h5String);
        this.requestHolder.getRequestHandler().sendMessage(CTMsgEnum.MSG_ID_AD_DATA_SUCCESSFUL, AdSource.AdSourceKind.fb);
      }
    }
    // The report is sent after every outcome above, failures included, whenever the template
    // config has a reportUrl.
    String reportUrl = this.requestHolder.getAdTemplateConfig().reportUrl;
    if (Utils.isNotEmpty(reportUrl))
    {
      HashMap<String, String> params = new HashMap<>();
      params.put("placement_id", this.requestHolder.getFbId());
      ExternalLoggerHelper.reportEvent(reportUrl, params, this.requestHolder);
    }
  }
  
  @Override
  public final void registerView(View view)
  {
    this.nativeAd.registerViewForInteraction(view);
  }
  
  private String getH5Template()
  {
    return this.configManager.slotConfigs.get(this.requestHolder.getSlotId()).h5Template;
  }
  
  /**
   * Replaces only the first literal occurrence of tag, and a null or empty value gives "". The tag
   * is quoted as a literal and the value as a plain replacement. For example, "<b>{$title}</b>"
   * with title "A$1" gives "<b>A$1</b>", with no group reference.
   */
  private static String replaceTemplateTag(String template, String tag, String value)
  {
    String replacement = value;
    if (Utils.isEmpty(value)) {
      replacement = "";
    }
    return template.replaceFirst(Pattern.quote(tag), Matcher.quoteReplacement(replacement));
  }
  
  @Override
  public final View resolveView(View view)
  {
    return view;
  }
}
