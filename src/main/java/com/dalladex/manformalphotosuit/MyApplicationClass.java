package com.dalladex.manformalphotosuit;

import android.app.Application;

/**
 * The application class named in the manifest. It only holds state shared between screens:
 * the loaded ads and the editor's ad view size.
 */
public class MyApplicationClass extends Application {

    public static com.google.android.gms.ads.nativead.NativeAd nativeAppInstallAd2;
    public static com.google.android.gms.ads.InterstitialAd interstitialAd_admob;
    public static com.facebook.ads.InterstitialAd interstitialAd_facebook;
    public static int adViewWidth, adViewHeight;
}
