package com.beldezo.firebase;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.beldezo.backgroundservice.app_tracker_looper.TrackAppService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdMobUtil {

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }

    /** Adds a banner to the wrapper when AdCounter allows one on this page; returns it or null. */
    public static AdView showAdOnEveryPage(Context context, String adUnitId, ViewGroup wrapper) {
        if (wrapper == null || !AdCounter.getInstance().isShowEveryPageBanner(context)) {
            return null;
        }
        AdCounter.getInstance().incrementEveryPageBannerCounter(context);
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(adUnitId);
        wrapper.addView(adView);
        adView.loadAd(getAdRequest(context));
        return adView;
    }

    /** Shows the banner saved by reloadSavedLockScreenBanner on a lock screen when AdCounter allows. */
    public static void showAdOnLockScreen(View parentView, String adUnitId) {
        if (!(parentView instanceof ViewGroup)) {
            return;
        }
        Context context = parentView.getContext();
        if (!AdCounter.getInstance().isShowLockScreenBanner(context)) {
            return;
        }
        AdCounter.getInstance().incrementLockScreenCounter(context);
        if (TrackAppService.sAdView == null) {
            reloadSavedLockScreenBanner(context, adUnitId);
        }
        AdView adView = TrackAppService.sAdView;
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        ((ViewGroup) parentView).addView(adView);
    }

    /** Loads a new lock-screen banner for the next lock screen. */
    public static void reloadSavedLockScreenBanner(Context context, String adUnitId) {
        AdView adView = new AdView(context.getApplicationContext());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(adUnitId);
        adView.loadAd(getAdRequest(context));
        TrackAppService.sAdView = adView;
    }
}
