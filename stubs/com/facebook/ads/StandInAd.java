// Stand-in for the Audience Network SDK (an ad service that is not rebuilt here): the loading that
// its ads share. No request leaves the device: a placement id still "11" (the value every id keeps
// until a downloaded one replaces it) or empty fails, any other id loads. Callbacks are posted to
// the main thread, as the SDK does.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

abstract class StandInAd implements Ad {
    final Context context;
    private final String placementId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    StandInAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    /** Drops the callbacks still pending, so none reaches a destroyed screen. */
    @Override
    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** Runs onLoaded then tells the listener, or tells it the error; the listener may be null. */
    void load(final AdListener listener, final Runnable onLoaded) {
        final boolean fills = placementId != null && !placementId.isEmpty() && !placementId.equals("11");
        post(new Runnable() {
            @Override
            public void run() {
                if (fills) {
                    onLoaded.run();
                    if (listener != null) listener.onAdLoaded(StandInAd.this);
                } else if (listener != null) {
                    listener.onError(StandInAd.this, new AdError("No fill for placement '" + placementId + "'"));
                }
            }
        });
    }
}
