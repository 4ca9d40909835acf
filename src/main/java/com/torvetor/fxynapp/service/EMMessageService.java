/*
 * Extends the chat SDK's service so it keeps running. On devices below API 18 it starts in the
 * foreground with an empty notification. On destroy it cancels that notification and leaves the
 * foreground state. It returns START_STICKY so the system recreates it after killing it.
 */
package com.torvetor.fxynapp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import com.hyphenate.chat.EMChatService;

/**
 * 接收消息的service，继承EMChatService
 *
 */
public class EMMessageService extends EMChatService {

    /**
     * One fixed id is shared by startForeground and cancel, so teardown removes the same
     * notification.
     */
    private final static int SERVICE_NOTIFICATION_ID = Integer.MAX_VALUE - 1;
    private NotificationManager mNotificationManager;


    @Override
    public void onCreate() {
        super.onCreate();
        bringtoForground();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        brindToBackground();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to restart the service after a kill, with a null intent.
        return START_STICKY;
    }


    //SDK 18以下以空notification启动前台service
    @SuppressWarnings({ "deprecation", "unused" })
    private void bringtoForground() {
        // On API 18 and above nothing happens here and mNotificationManager stays null, so
        // teardown only calls stopForeground.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                Notification notification = new Notification();
                startForeground(SERVICE_NOTIFICATION_ID, notification);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private void brindToBackground() {
        try {
            if (mNotificationManager != null) {
                mNotificationManager.cancel(SERVICE_NOTIFICATION_ID);
            }
            // Passing true also removes the notification. Any exception during teardown is
            // ignored.
            stopForeground(true);
        }catch(Exception e){}
    }
}
