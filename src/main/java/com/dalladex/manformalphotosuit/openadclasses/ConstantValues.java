package com.dalladex.manformalphotosuit.openadclasses;

/**
 * Whether a full-screen ad is, or is about to be, on screen.
 */
public class ConstantValues {

    public static boolean mInterstitialAd_showing;
}
