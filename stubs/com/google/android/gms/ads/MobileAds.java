// Stand-in for the ads SDK (com.google.android.gms:play-services-ads), which is not served here.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    /** Nothing to start here, so completion is reported at once. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // The SDK calls back later; here the listener runs before initialize returns.
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}
