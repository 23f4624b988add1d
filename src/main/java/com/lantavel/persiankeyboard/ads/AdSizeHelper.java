/*
 * Computes an anchored adaptive banner size that spans the full width of the default display in
 * the current orientation.
 */
package com.lantavel.persiankeyboard.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.AdSize;

public class AdSizeHelper {

    Context context;

    public AdSizeHelper(Context context){
        this.context=context;
    }

    public AdSize computeAdSize(){
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();

        display.getMetrics(displayMetrics);

        float widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;

        // Converts pixels to density-independent units for the ad size call, e.g. 1080 px at
        // density 2.75 gives 392.7, truncated to 392.
        int adWidth = (int) (widthPixels/density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context,adWidth);
    }
}
