package com.qr.barcode.nfc.scanner.Utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

/**
 * Loads the interstitial and the banners. One interstitial is shared by every AdManager, so the
 * ad the splash starts loading is the one later screens find through getInstance().getAd().
 */
public class AdManager {
    private static final AdManager instance = new AdManager();
    private static InterstitialAd interstitialAd;

    public static AdManager getInstance() {
        return instance;
    }

    public void createAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Log.e("AdManager", "Interstitial not loaded: " + error);
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public InterstitialAd getAd() {
        return interstitialAd;
    }

    /**
     * The banner joins the frame only once it has loaded, so a frame without an ad stays empty.
     */
    public void LoadBannerAds(Activity activity, final FrameLayout frame) {
        final AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                frame.removeAllViews();
                frame.addView(adView);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Log.e("AdManager", "Banner not loaded: " + error);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }
}
