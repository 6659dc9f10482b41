package com.dradevik.minebuilderformcpe;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFMService", "FCM Message Id: " + remoteMessage.getMessageId());
        Log.d("MyFMService", "FCM Notification Message: " + remoteMessage.getNotification());
        Log.d("MyFMService", "FCM Data Message: " + remoteMessage.getData());

        handleData(remoteMessage);

    }

    /**
     * Messages without a "pkg" key produce no notification. Other keys may be missing and are then
     * passed on as null.
     */
    public void handleData(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().containsKey("pkg")) {

            String title, pkg, img, msg, textmessage, isonlymessage;
            pkg = remoteMessage.getData().get("pkg");
            img = remoteMessage.getData().get("img");
            title = remoteMessage.getData().get("title");
            msg = remoteMessage.getData().get("message");
            textmessage = remoteMessage.getData().get("textmessage");
            isonlymessage = remoteMessage.getData().get("isonlymessage");
            sendNotification(pkg, img, title, msg, textmessage, isonlymessage);


        }
    }


    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String pkg, String img, String title, String messageBody, String textmessage, String isonlymessage) {


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        //Displaying notification
        Intent intent = new Intent(this, CategoryActivity.class);

        // With these flags, an existing CategoryActivity on top of the task receives the intent
        // instead of a new instance being started.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // CategoryActivity checks only that this extra is present; "yes" is not compared.
        intent.putExtra("isDownload", "yes");
        intent.putExtra("pkg", pkg);
        intent.putExtra("img", img);
        intent.putExtra("title", title);
        intent.putExtra("textmessage", textmessage);
        intent.putExtra("isonlymessage", isonlymessage);

        int min = 1000;// Get a Random number between 1000 - 9999
        int max = 9999; // used as the notification id
        // Example: Math.random() = 0.5 gives (int)(0.5 * 9000) + 1000 = 5500. A repeated id
        // replaces the notification that already has it.
        int randomPIN = (int) (Math.random() * (max - min + 1)) + min;
        Log.d("MyFMService", "randomPIN: " + randomPIN);

        // The notification id is also the request code, so each notification keeps its own
        // PendingIntent and opens its own message; FLAG_UPDATE_CURRENT only updates one whose id
        // is repeated, as the notification itself is replaced then.
        PendingIntent pi = PendingIntent.getActivity(this, randomPIN, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        //Display Notification
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)

                .setSmallIcon(R.drawable.ic_stat_notification)
                .setContentTitle(title)
                .setSound(defaultSoundUri)
                .setAutoCancel(true)

                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(messageBody))

                .setContentText(messageBody);


        mBuilder.setContentIntent(pi);

        //Notification Manager
        notificationManager.notify(randomPIN, mBuilder.build());
    }
}
