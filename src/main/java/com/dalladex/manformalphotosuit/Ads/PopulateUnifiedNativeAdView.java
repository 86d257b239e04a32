package com.dalladex.manformalphotosuit.Ads;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalladex.manformalphotosuit.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Binds a native ad's headline, body, call to action and icon into the views of the
 * ad_app_install layout, registers those views with the NativeAdView and then hands it the ad.
 * A view whose asset is missing is hidden.
 */
public class PopulateUnifiedNativeAdView {

    public PopulateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        TextView headlineView = adView.findViewById(R.id.ad_headline);
        TextView bodyView = adView.findViewById(R.id.ad_body);
        Button callToActionView = adView.findViewById(R.id.ad_call_to_action);
        ImageView iconView = adView.findViewById(R.id.ad_app_icon);

        setTextOrHide(headlineView, nativeAd.getHeadline());
        setTextOrHide(bodyView, nativeAd.getBody());
        setTextOrHide(callToActionView, nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setImageDrawable(icon.getDrawable());
            iconView.setVisibility(View.VISIBLE);
        }

        adView.setHeadlineView(headlineView);
        adView.setBodyView(bodyView);
        adView.setCallToActionView(callToActionView);
        adView.setIconView(iconView);

        adView.setNativeAd(nativeAd);
    }

    private static void setTextOrHide(TextView view, String text) {
        if (text == null) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }
}
