/*
 * Receives JPush notification-open events and passes the notification's extras to the PushPlugin
 * singleton; all other JPush callbacks keep the base class behaviour.
 */
package com.sydebex.push;

import android.content.Context;

import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

/**
 * 推送消息接收：通知被点击时交给 PushPlugin
 */
public class PushMessageReceiver extends JPushMessageReceiver {
    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        PushPlugin.getInstance().onNotifyMessageOpened(message.notificationExtras);
    }
}
