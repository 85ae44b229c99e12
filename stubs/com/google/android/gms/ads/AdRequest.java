// Stand-in for the Google Mobile Ads SDK (an ad service that is not rebuilt here): only what MyApplication calls.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
