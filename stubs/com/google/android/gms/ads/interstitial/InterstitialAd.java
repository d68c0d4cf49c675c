// Stand-in for the ads SDK (com.google.android.gms:play-services-ads), which is not served here.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

/** A full-screen ad that is always loaded at once and shows nothing. */
public class InterstitialAd {

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback callback) {
        // The SDK loads over the network and may call onAdFailedToLoad instead.
        callback.onAdLoaded(new InterstitialAd());
    }

    public void show(Activity activity) {
        Log.d("InterstitialAd", "interstitial shown");
    }
}
