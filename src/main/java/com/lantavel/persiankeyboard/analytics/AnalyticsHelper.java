/*
 * Wraps FirebaseAnalytics to log named events and to record the current screen.
 */
package com.lantavel.persiankeyboard.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {
    FirebaseAnalytics analytics;

    public AnalyticsHelper(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public void logEvent(String screen, String category){
        Bundle bundle = new Bundle();
        // The screen argument becomes the event name and the category its only parameter, e.g.
        // logEvent("home", "open") logs event home with value=open.
        bundle.putString("value", category);
        analytics.logEvent(screen,bundle);
    }

    public void trackScreen(Activity activity, String name){
        // With a null class override, Firebase records the activity's class name as the screen
        // class.
        analytics.setCurrentScreen(activity,name,null);
    }
}
