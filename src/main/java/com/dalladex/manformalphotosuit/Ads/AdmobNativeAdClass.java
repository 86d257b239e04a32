/*
 * The constructor builds an AdLoader for the native_share_id unit, attaches one listener for a
 * loaded ad and one for failures, then starts a single request. Success stores the ad in
 * MyApplicationClass. Failure only logs, so any ad stored earlier stays in place.
 */
package com.dalladex.manformalphotosuit.Ads;

import android.app.Activity;
import android.util.Log;

import com.dalladex.manformalphotosuit.MyApplicationClass;
import com.dalladex.manformalphotosuit.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Loads a native ad and keeps it app-wide in MyApplicationClass.nativeAppInstallAd2, where the
 * screens pick it up the next time they are created. A failed load is only logged.
 */
public class AdmobNativeAdClass {

    private static final String TAG = "AdmobNativeAdClass";

    public AdmobNativeAdClass(Activity activity) {
        AdLoader adLoader = new AdLoader.Builder(activity, activity.getString(R.string.native_share_id))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // Overwrites the app-wide field, so screens created later get the newest
                        // ad.
                        MyApplicationClass.nativeAppInstallAd2 = nativeAd;
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // The error is only logged; nothing retries the request.
                        Log.d(TAG, "load failed: " + loadAdError.getCode() + " " + loadAdError.getMessage());
                    }
                })
                .build();
        // Building the loader fetches nothing; this call sends the one request.
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
