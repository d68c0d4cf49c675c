// Stand-in for the ads SDK (com.google.android.gms:play-services-ads), which is not served here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/** A banner's place on the screen; it shows nothing. */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only logs; the SDK's loadAd requests a banner and shows it in this view.
     */
    public void loadAd(AdRequest adRequest) {
        Log.d("AdView", "banner requested");
    }
}
