// Stand-in for the Audience Network SDK (an ad service that is not rebuilt here): a plain view that
// inflates from XML; the layout gives it its colour.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
