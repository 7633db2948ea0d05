/*
 * Checks the push plugin from both ends: alias calls from Dart, read back in the "jpush"
 * preferences that JPushInterface keeps, and a tapped notification's broadcast, which should start
 * MainActivity and then pass its extras to Dart on onNotifyMessageOpened.
 */
package com.sydebex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.sydebex.AppTest;
import com.sydebex.MainActivity;

import java.util.Collections;

import org.junit.Test;

public class PushPluginTest extends AppTest {
    private static final String CHANNEL = "com.cqgy.driver.plugin.push";

    @Test
    public void aliasIsSetAndDeletedForThisInstall() throws Exception {
        // This must come first, because JPushInterface ignores setAlias and deleteAlias while no
        // registration ID is stored.
        dart.call("com.sydebex.app_upload", "registSDK", "{}");
        SharedPreferences install = app.getSharedPreferences("jpush", 0);
        assertFalse(install.getString("registration_id", "").isEmpty());

        assertTrue(dart.call(CHANNEL, "setAlias", "{\"alias\":\"driver42\"}").answered);
        assertEquals("driver42", install.getString("alias", null));
        assertTrue(dart.call(CHANNEL, "deleteAlias", "{}").answered);
        assertNull(install.getString("alias", null));

        assertEquals("{}", dart.call(CHANNEL, "onReceiveRemoteNotification", "{}").value);
        // getAlias is not handled, so the reply kind is notImplemented rather than an error.
        assertEquals("notImplemented", dart.call(CHANNEL, "getAlias", "{}").kind);
    }

    @Test
    public void tappedNotificationOpensAppAndReachesDart() {
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.EXTRA", "{\"waybill\":\"W1\"}"));
        idle(0);

        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Idling 499 ms and then 1 ms more pins the forward to Dart at exactly 500 ms after the
        // broadcast.
        idle(499);
        assertEquals(0, sent(CHANNEL, "onNotifyMessageOpened").size());
        idle(1);
        assertEquals(Collections.singletonList("{\"waybill\":\"W1\"}"), sent(CHANNEL, "onNotifyMessageOpened"));
    }
}
