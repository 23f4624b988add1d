/*
 * Turns each message this service receives into a local notification titled with the app name. On
 * Android O and later it first creates a high-importance channel whose id and name are both the
 * app name, with lights and vibration turned on. The builder then posts to that channel id. Every
 * message reuses notification id 1000, so a new notification replaces the previous one instead of
 * adding another.
 */
package com.lantavel.persiankeyboard.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.Easy.PersianTypingKeyboard.Inputmethod.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseInstanceIdService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        String appName = getString(R.string.app_name);

        NotificationManager notificationManager =
                (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Waits 0 ms, vibrates 1000 ms, pauses 500 ms, then vibrates 1000 ms.
        long[] pattern = {0, 1000, 500, 1000};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new
                    NotificationChannel(appName, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("");
            mChannel.enableLights(true);

            mChannel.setVibrationPattern(pattern);
            mChannel.enableVibration(true);
            // Runs on every message; for a channel id that already exists, Android keeps the
            // settings the user has changed.
            notificationManager.createNotificationChannel(mChannel);
        }
        // The channel id must match the one created above; before Android O it is ignored.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,appName);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentTitle(getString(R.string.app_name));
        // getNotification() is null for data-only messages; their notification has the title alone.
        if (remoteMessage.getNotification() != null) {
            mBuilder.setContentText(remoteMessage.getNotification().getBody());
        }

        mBuilder.setColor(Color.WHITE);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setSmallIcon(R.drawable.appicon);
        // The later call decides the accent colour, so the notification is blue.
        mBuilder.setColor(Color.BLUE);

        // Because the id is fixed, the notification shown at any moment always belongs to the most
        // recent message.
        notificationManager.notify(1000, mBuilder.build());

    }

}
