package com.lantavel.persiankeyboard.adswith_trans;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lantavel.persiankeyboard.ads.InterstitialAds;

public class ShowAdsActivity extends AppCompatActivity {

    /**
     * This relies on MyApplication having run InterstitialAds.initialize. The ad is shown only when
     * it has loaded; the activity finishes either way.
     */
    void showAdAndFinish(){
        if (InterstitialAds.getInstance().getInterstitialAd().isLoaded()) {
            InterstitialAds.getInstance().getInterstitialAd().show();
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAdAndFinish();
    }
}
