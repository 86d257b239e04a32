/*
 * load() returns at once, and the SDK later calls exactly one of the two callbacks. Until then the
 * static field keeps its earlier value, which may be an older ad or null. Each construction starts
 * a fresh request.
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
 * Loads the main interstitial and keeps it in interstitialAd_admob; a failed load leaves the
 * field null.
 */
public class AdmobFullScreenAd {

    private static final String TAG = "AdmobFullScreenAd";

    /**
     * Static, so one loaded ad is shared by all screens and each successful load replaces it.
     */
    public static InterstitialAd interstitialAd_admob;

    public AdmobFullScreenAd(Activity activity) {
        // The ad unit id is read from the fullscreen_main string resource. The request adds no
        // extra parameters.
        InterstitialAd.load(activity, activity.getString(R.string.fullscreen_main),
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        interstitialAd_admob = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd_admob = null;
                        // Writes the error code and message at debug level.
                        Log.d(TAG, "load failed: " + loadAdError.getCode() + " " + loadAdError.getMessage());
                    }
                });
    }
}
