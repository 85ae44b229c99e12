// Stand-in for the Audience Network SDK (an ad service that is not rebuilt here): a plain label in
// place of the AdChoices icon.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdOptionsView extends TextView {
    public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
        setText("AdChoices");
        setTextSize(10);
    }
}
