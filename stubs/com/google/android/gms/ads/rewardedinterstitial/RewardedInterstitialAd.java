// Stand-in for the AdMob SDK class of the same name: it serves no ads; every load answers no fill.
package com.google.android.gms.ads.rewardedinterstitial;

// Only used as a field type by the app.
public abstract class RewardedInterstitialAd {
}
