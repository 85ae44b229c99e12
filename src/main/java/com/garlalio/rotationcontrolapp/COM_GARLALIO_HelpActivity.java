package com.garlalio.rotationcontrolapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

/**
 * Help screen. Explains the switch and the notification buttons, with the Audience Network banner
 * whose id the splash downloads and stores.
 */
public class COM_GARLALIO_HelpActivity extends Activity {
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_garlalio_activity_help);

        adView = new AdView(this, COM_GARLALIO_SplashActivity.banner_fb_Help, AdSize.BANNER_HEIGHT_50);
        LinearLayout bannerContainer = findViewById(R.id.banner_container);
        bannerContainer.addView(adView);
        adView.loadAd();
    }

    @Override
    protected void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }
}
