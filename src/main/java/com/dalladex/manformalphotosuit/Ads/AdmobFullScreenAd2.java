/*
 * The constructor only starts the request and returns before anything loads. The SDK later calls
 * one callback, which overwrites or clears the static field. Screens that read the field before
 * then see its earlier value.
 */
package com.dalladex.manformalphotosuit.Ads;

import android.app.Activity;
import android.util.Log;

import com.dalladex.manformalphotosuit.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Loads the share interstitial and keeps it in interstitialAd_admob_share; a failed load leaves
 * the field null.
 */
public class AdmobFullScreenAd2 {

    private static final String TAG = "AdmobFullScreenAd2";

    /**
     * Static and shared by all screens. It is null before the first successful load.
     */
    public static InterstitialAd interstitialAd_admob_share;

    public AdmobFullScreenAd2(Activity activity) {
        // The ad unit id comes from the fullscreen_share string resource. Apart from that, the
        // request is the same as the main interstitial's.
        InterstitialAd.load(activity, activity.getString(R.string.fullscreen_share),
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        interstitialAd_admob_share = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd_admob_share = null;
                        // Logs the error code and message at debug level.
                        Log.d(TAG, "load failed: " + loadAdError.getCode() + " " + loadAdError.getMessage());
                    }
                });
    }
}
