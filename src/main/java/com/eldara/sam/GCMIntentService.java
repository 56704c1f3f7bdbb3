/*
 * Receives push-messaging callbacks. Only an incoming message does real work: its "title" and
 * "message" extras become a notification, and tapping it opens the Sam activity. Registration,
 * unregistration, deleted-message and error callbacks only log.
 */
package com.eldara.sam;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService
{
    @Override
    protected void onRegistered(Context context, String registrationId)
    {
        Log.i("GCMBaseIntentService", "Device registered: regId = " + registrationId);
    }
    
    @Override
    protected void onUnregistered(Context context, String registrationId)
    {
        Log.i("GCMBaseIntentService", "Device unregistered");
    }

    /**
     * Messaging
     */
    @Override
    protected void onMessage(Context context, Intent intent)
    {
        Log.i("GCMBaseIntentService", "Received message");

        Bundle extras = intent.getExtras();

        // Read data from extras object and display a notification.
        if (extras != null) {
            // Any exception while building or posting the notification is logged, and the message
            // is dropped.
            try {
                String title = extras.getString("title");
                String message = extras.getString("message");

                // This first Notification only holds the icon, ticker text, flags and defaults,
                // which are then copied into the builder.
                Notification notif = new Notification(R.drawable.ic_launcher, message, System.currentTimeMillis());
                notif.flags = Notification.FLAG_AUTO_CANCEL;
                // |= keeps both the default sound and the default vibration.
                notif.defaults |= Notification.DEFAULT_SOUND;
                notif.defaults |= Notification.DEFAULT_VIBRATE;
            	
                Intent notificationIntent = new Intent(context, Sam.class);
                // SINGLE_TOP reuses an existing Sam activity on top of the stack instead of
                // stacking another copy.
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

                // setLatestEventInfo is gone from API 23 on.
                notif = new Notification.Builder(context).setSmallIcon(notif.icon).setTicker(notif.tickerText).setDefaults(notif.defaults)
                        .setAutoCancel((notif.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                        .setContentTitle(title).setContentText(message).setContentIntent(contentIntent).build();
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // The fixed id 1 makes each new message replace the previous notification instead
                // of adding another.
                notificationManager.notify(1, notif);
            } catch (Exception e) {
                Log.e("GCMBaseIntentService", "Notification failed", e);
            }
        }
    }

    @Override
    protected void onDeletedMessages(Context context, int total)
    {
        Log.i("GCMBaseIntentService", "Received deleted messages notification");
    }

    /**
     * Serious error
     */
    @Override
    public void onError(Context context, String errorId)
    {
        Log.i("GCMBaseIntentService", "Received error: " + errorId);
    }

    /**
     * Error, but service should be able to recover.
     */
    @Override
    protected boolean onRecoverableError(Context context, String errorId)
    {
        // Log here the recoverable error for log reporting
        Log.i("GCMBaseIntentService", "Received recoverable error: " + errorId);
        // Returns the base class's decision after logging.
        return super.onRecoverableError(context, errorId);
    }
}
