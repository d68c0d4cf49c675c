/*
 * Builds the ongoing status notification that opens MainActivity when tapped, and cancels it by a
 * fixed id. One shared instance comes from getInstance, which swaps in the latest Context on each
 * call, and createInfoNotification uses that static Context for intents, channels and strings. On
 * Android O and later the notification goes through a channel registered on every build; earlier
 * versions use the plain builder. Built notifications are kept in a map under lastId, but posting
 * them is left to the caller.
 */
package evbetra.app.speakerbooster11;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.HashMap;

public class NotificationUtils {

    private static final String TAG = "NotificationUtils";

    private static Context context;
    private static NotificationUtils instance;
    private NotificationManager manager;
    private HashMap<Integer, Notification> notifications;

    /**
     * Fixed id for both the map entry and cancel; nothing changes it, so each new notification
     * replaces the previous map entry and clearNotification targets whatever was posted under
     * 1219.
     */
    private int lastId = 1219;


    private String boosterChannel = "booster_channel11";
    private String  boosterChannelName = "booster_notification_channel11";
    private String boosterChannelDescription = "booster channel for changing volume";


    private NotificationUtils(final Context context) {
        NotificationUtils.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.notifications = new HashMap<Integer, Notification>();
    }

    /**
     * Lazy singleton without synchronization; a later call only replaces the stored Context and
     * keeps the NotificationManager obtained on the first call.
     */
    public static NotificationUtils getInstance(final Context context){
        if(instance == null)
            instance = new NotificationUtils(context);
        else
            NotificationUtils.context = context;

        return instance;
    }

    public Notification createInfoNotification(final String text){

        Intent intent;
        PendingIntent pendingIntent;


        intent = new Intent(context, MainActivity.class);
        // FLAG_IMMUTABLE exists from API 23, so older releases pass only FLAG_UPDATE_CURRENT,
        // which refreshes any existing PendingIntent with request code 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel = ApiHelper.createNotificationChannel(boosterChannel, boosterChannelName, NotificationManager.IMPORTANCE_DEFAULT);

            notificationChannel.setDescription(boosterChannelDescription);
            // The platform accepts registering a channel whose id already exists, so doing this on
            // every build is allowed; it has to happen before a notification on this channel is
            // shown.
            notificationManager.createNotificationChannel(notificationChannel);

            Notification.Builder builder = ApiHelper.createNotificationBuilder(context, boosterChannel);
        Notification notification =
                builder.setSmallIcon(R.mipmap.equalizeron)
                        .setOngoing(true)
                        .setAutoCancel(false)
                        .setContentText(text)
                        .setContentIntent(pendingIntent)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(context.getString(R.string.app_name))
                        .build();
        notifications.put(this.lastId, notification);

            return notification;

        } else {


            Notification.Builder builder = new Notification.Builder(context);

            intent = new Intent(context, MainActivity.class);


            Notification notification =
                    builder.setSmallIcon(R.mipmap.equalizeron)
                            .setOngoing(true)
                            .setAutoCancel(false)
                            .setContentText(text)
                            .setContentIntent(pendingIntent)
                            .setWhen(System.currentTimeMillis())
                            .setContentTitle(context.getString(R.string.app_name))
                            .build();
            notifications.put(this.lastId, notification);


            return notification;

        }

    }


    public void clearNotification(){
        this.manager.cancel(lastId);
    }

}
