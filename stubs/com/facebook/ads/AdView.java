// Stand-in for the Audience Network SDK (an ad service that is not rebuilt here): a banner that, once
// loaded, shows a plain "Ad" strip of its size; a placement id that fails leaves it empty.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdView extends LinearLayout implements Ad {
    private final StandInAd ad;
    private final AdSize adSize;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.ad = new StandInAd(context, placementId) {
        };
        this.adSize = adSize;
    }

    @Override
    public String getPlacementId() {
        return ad.getPlacementId();
    }

    @Override
    public void destroy() {
        ad.destroy();
    }

    public void loadAd() {
        ad.load(null, new Runnable() {
            @Override
            public void run() {
                TextView banner = new TextView(getContext());
                banner.setText("Ad");
                banner.setGravity(Gravity.CENTER);
                banner.setBackgroundColor(Color.parseColor("#FFF59D"));
                banner.setTextColor(Color.BLACK);
                int height = (int) (adSize.heightDp * getResources().getDisplayMetrics().density);
                addView(banner, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            }
        });
    }
}
