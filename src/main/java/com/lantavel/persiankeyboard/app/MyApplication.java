/*
 * Creates the shared interstitial ad when the process starts, before any activity runs, so
 * InterstitialAds.getInstance is set up for later callers.
 */
package com.lantavel.persiankeyboard.app;

import android.app.Application;

import com.lantavel.persiankeyboard.ads.InterstitialAds;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        InterstitialAds.initialize(this);
    }
}
