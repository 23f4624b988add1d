/*
 * Holds one process-wide interstitial ad and keeps it loaded. initialize builds the single
 * instance from the application context and starts the first load. A listener then requests a new
 * ad each time one is closed or fails to load. getInstance returns null until initialize has run.
 */
package com.lantavel.persiankeyboard.ads;

import android.annotation.SuppressLint;
import android.content.Context;

import com.Easy.PersianTypingKeyboard.Inputmethod.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAds {

    private Context context;
    private InterstitialAd interstitialAd;
    /**
     * Only ever holds an instance built from the application context, because initialize passes
     * getApplicationContext.
     */
    @SuppressLint("StaticFieldLeak")
    private static InterstitialAds instance;


    private InterstitialAds(Context context){
        this.context = context;
        loadAd();
    }

    public static InterstitialAds getInstance(){
        return  instance;
    }

    public static void initialize(Context context){
        instance = new InterstitialAds(context.getApplicationContext());
    }

    private void loadAd(){

        AdRequest.Builder builder=new AdRequest.Builder();
        builder.addTestDevice("YOUR_TEST_DEVICE_ID");
        final AdRequest request=builder.build();

        interstitialAd = new InterstitialAd(context.getApplicationContext());
        interstitialAd.setAdUnitId(context.getString(R.string.admob_interistitial));
        interstitialAd.loadAd(request);
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {

                // A shown interstitial cannot be shown again, so a new one is requested as soon as
                // it closes, ready for the next show.
                interstitialAd.loadAd(request);
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Requests again right away with the same request object; no delay or retry limit
                // is applied.
                interstitialAd.loadAd(request);
                super.onAdFailedToLoad(errorCode);
            }
        });

    }

    public InterstitialAd getInterstitialAd(){
        return interstitialAd;
    }

}
