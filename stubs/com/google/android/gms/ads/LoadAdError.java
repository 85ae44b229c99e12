// Stand-in for the Google Mobile Ads SDK (an ad service that is not rebuilt here): only what MyApplication calls.
package com.google.android.gms.ads;

public class LoadAdError {
    final String message;

    public LoadAdError(String message) {
        this.message = message;
    }
}
