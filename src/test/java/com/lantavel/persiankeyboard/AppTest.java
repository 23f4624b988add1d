/*
 * Robolectric tests of the app's entry points besides the keyboard: push messages posting
 * notification 1000, the interstitial flow from AdsActivity to ShowAdsActivity, and MainActivity's
 * setup with and without the keyboard enabled. Turning the keyboard on is done through the shadow
 * InputMethodManager's enabled list. Listing an input method from this package is what makes
 * MainActivity see the keyboard as on.
 */
package com.lantavel.persiankeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.Easy.PersianTypingKeyboard.Inputmethod.R;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.messaging.RemoteMessage;
import com.lantavel.persiankeyboard.ads.InterstitialAds;
import com.lantavel.persiankeyboard.adswith_trans.AdsActivity;
import com.lantavel.persiankeyboard.adswith_trans.ShowAdsActivity;
import com.lantavel.persiankeyboard.fcm.MyFirebaseInstanceIdService;
import com.lantavel.persiankeyboard.ime.PersianIME;
import com.lantavel.persiankeyboard.service.MyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A notification message in Firebase's bundle format: "gcm.n.e" set to "1" marks it as
     * carrying a notification, and "gcm.n.body" is its body text.
     */
    private RemoteMessage message(String body) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.body", body);
        return new RemoteMessage(bundle);
    }

    /** The user turns the keyboard on in the system's settings. */
    private void enableKeyboard() {
        // Only the package name matters to MainActivity's check; the settings activity argument is
        // null.
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(new InputMethodInfo(
                        app.getPackageName(), PersianIME.class.getName(), "Persian", null)));
    }

    @Test
    public void pushMessagePostsNotification1000AndTheNextReplacesIt() {
        MyFirebaseInstanceIdService service = Robolectric.setupService(MyFirebaseInstanceIdService.class);
        Bundle dataOnly = new Bundle();
        dataOnly.putString("key", "value");
        // A data-only message, with no notification part, must still post notification 1000.
        service.onMessageReceived(new RemoteMessage(dataOnly));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(1000));
        service.onMessageReceived(message("first"));
        // Two more messages leave a single notification holding the second body, so each post
        // reuses id 1000 and replaces the previous one.
        service.onMessageReceived(message("second"));
        String appName = app.getString(R.string.app_name);
        // getNotificationChannel takes a channel id, so the channel's id must be the app_name
        // string.
        assertNotNull(manager.getNotificationChannel(appName));
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getNotification(1000);
        assertEquals(appName, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("second", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.appicon, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    @Test
    public void interstitialLoadsAtStartIsShownAndTheNextOneLoads() {
        InterstitialAd ad = InterstitialAds.getInstance().getInterstitialAd();
        assertTrue(ad.isLoaded());
        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class).setup().get();
        Intent show = shadowOf(ads).getNextStartedActivity();
        assertEquals(ShowAdsActivity.class.getName(), show.getComponent().getClassName());
        // Exactly these flags: ShowAdsActivity starts as the root of a new task, with the old task
        // cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, show.getFlags());
        // ShowAdsActivity finishes itself during setup. InterstitialAd.show clears the loaded
        // flag, so the next check passes only if loadAd ran again after the ad was shown.
        assertTrue(Robolectric.buildActivity(ShowAdsActivity.class, show).setup().get().isFinishing());
        assertTrue(ad.isLoaded());

        // Shown and not loaded again: the next one finishes without an ad.
        ad.setAdListener(null);
        // With no listener, show clears the flag and calls no onAdClosed, so nothing reloads
        // before the second ShowAdsActivity.
        ad.show();
        assertTrue(Robolectric.buildActivity(ShowAdsActivity.class, show).setup().get().isFinishing());
    }

    @Test
    public void setupOpensSettingsThenReopensOnceTheKeyboardIsEnabled() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No keyboard is enabled yet, so onCreate has started MyService and the settings screen;
        // the shadow application queues services and activities separately.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), service.getComponent().getClassName());
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        enableKeyboard();
        // The same intent is handled synchronously by MyService after the keyboard is turned on,
        // as the user would do in settings.
        Robolectric.buildIntentService(MyService.class, service).handleIntent();
        Intent reopened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), reopened.getComponent().getClassName());
        // NEW_TASK is needed to start an activity from a service's context. The first MainActivity
        // must also be finishing, as MainActivity.closeActivity would make it.
        assertTrue((reopened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(first.isFinishing());
    }

    @Test
    public void setupOpensNothingWhenTheKeyboardIsEnabled() {
        enableKeyboard();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Both queues are empty, because with the keyboard already enabled onCreate starts
        // nothing.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
