package br.com.talviro.appwash.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import br.com.talviro.appwash.extras.Utils;
import br.com.talviro.appwash.jnb.R;
import br.com.talviro.appwash.model.User;
import br.com.talviro.appwash.view.MainActivity;
import br.com.talviro.appwash.view.rating.RatingActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Turns each incoming FCM message into a single system notification that opens an activity chosen
 * by the message type.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";


    /**
     * These feed setOngoing and setAutoCancel. Nothing here changes them, so notifications can be
     * swiped away and close when tapped.
     */
    boolean onGoing     = false;
    boolean autoCancel  = true;
    /**
     * id is filled from the data payload before sendNotification runs, because the rating intent
     * reads it. Notification-only messages leave the previous value in place.
     */
    String id,nome;
    User user;


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // Loaded on every message. When it is null there is no stored session, and
        // sendNotification builds the notification but never posts it.
        user           = new Utils().getSharedAuth(this);

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());


            id      = remoteMessage.getData().get("company_id");
            sendNotification(remoteMessage.getData().get("text"),  remoteMessage.getData().get("type"));
        }

        // Check if message contains a notification payload.
        else if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // Passing an empty type sends the message to the default branch, which opens
            // MainActivity.
            sendNotification(remoteMessage.getNotification().getBody(), "");
        }

    }


    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody,String type) {

        Intent intent;

        // "reminder" and any unknown or missing type open MainActivity. Only "rating" adds the
        // company id as the extra "id".
        switch (type == null ? "" : type) {
            case "reminder":
                intent  = new Intent(this, MainActivity.class);

                break;
            case "rating":
                intent =  new Intent(this, RatingActivity.class).putExtra("id",id);

                break;
            default:

                intent  = new Intent(this, MainActivity.class);
                break;
        }
        // CLEAR_TOP reuses an existing instance of the target activity and drops whatever is above
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent fire only once; FLAG_UPDATE_CURRENT gives it this
        // message's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification)
                .setColor(getResources().getColor(R.color.summer_sky))
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(messageBody)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setAutoCancel(autoCancel)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setOngoing(onGoing);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed notification id 0 makes each new message replace the previous notification
        // instead of stacking.
        if(user!=null)
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    @Override
    public void onNewToken(@NonNull String token) {
        // Only a short fixed text is logged; the token value stays out of the log.
        super.onNewToken(token);
        FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");




    }

    private void sendRegistrationToServer(String token) {
    }

}
