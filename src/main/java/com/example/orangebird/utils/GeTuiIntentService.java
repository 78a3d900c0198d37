/*
 * The push SDK calls two entry points here. The client id is posted to BaseApplication as a
 * Message. Each payload is parsed with Gson into a GeTuiMessage, whose title and content become a
 * notification; tapping it starts SplashActivity in a new task.
 */
package com.example.orangebird.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;

import com.example.orangebird.activity.SplashActivity;
import com.example.orangebird.model.GeTuiMessage;
import com.google.gson.Gson;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Receives the GeTui callbacks: the client id goes to BaseApplication (read as cid by the login
 * request), and each pushed GeTuiMessage is shown as a notification that opens the app.
 */
public class GeTuiIntentService extends GTIntentService {
    private static final String CHANNEL_ID = "orangebird_push";
    /**
     * Incremented before each notify, so ids start at 1 and each message gets its own notification
     * instead of replacing the last one. It starts again from 0 when the process restarts.
     */
    private static int notifyId = 0;

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Message msg = Message.obtain();
        msg.what = BaseApplication.PushHandler.RECEIVE_CLIENT_ID;
        msg.obj = clientid;
        BaseApplication.sendMessage(msg);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // The payload bytes are decoded with the platform default charset.
        GeTuiMessage message = new Gson().fromJson(new String(msg.getPayload()), GeTuiMessage.class);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a builder needs a channel. Creating a channel whose id already exists
            // does not add a second one, so running this for every message keeps one channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息通知", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_IMMUTABLE is required for PendingIntents from Android 12 on. Request code 0 with an
        // equal intent makes every notification share one PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(message.getTitle())
                .setContentText(message.getContent())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(++notifyId, builder.build());
    }
}
