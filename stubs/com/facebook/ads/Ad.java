// Stand-in for the Audience Network SDK (an ad service that is not rebuilt here): only what the app calls.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void destroy();
}
