// Stand-in for the AdMob SDK class of the same name: it serves no ads; every load answers no fill.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
