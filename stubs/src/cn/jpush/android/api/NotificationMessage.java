// Stand-in for the JPush Android SDK (not served here): a notification, with its extras as JSON.
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationExtras;
}
