/*
 * Calls the location plugin's channel as Dart would, after registering the plugin on the engine of
 * main.get() before each test, and checks the codes it answers: 0 inside a map for init, start and
 * stop, and a bare 1 when shipInfos is empty.
 */
package com.sydebex.loc_sdk_plugin;

import static com.sydebex.loc_sdk_plugin.LocSdkNewPluginTest.NOTES;
import static org.junit.Assert.assertEquals;

import com.sydebex.AppTest;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class LocSdkPluginTest extends AppTest {
    private static final String CHANNEL = "com.location.sdk.plugin";

    @Before
    public void registerPlugin() {
        LocSdkPlugin.getInstance().registerWith(main.get(), main.get().getFlutterEngine());
    }

    @Test
    public void stopAnswersDart() throws Exception {
        // assertEquals compares with a boxed Integer 0, so a Long 0 in the reply map would fail.
        assertEquals(0, ((Map<?, ?>) dart.call(CHANNEL, "initLocSdk", null).value).get("code"));
        assertEquals(0, ((Map<?, ?>) dart.call(CHANNEL, "startSdk", NOTES).value).get("code"));
        assertEquals(0, ((Map<?, ?>) dart.call(CHANNEL, "stopSdk", NOTES).value).get("code"));
    }

    @Test
    public void emptyShipListIsAnswered() throws Exception {
        for (String method : new String[] {"startSdk", "sendLocation", "stopSdk"}) {
            assertEquals(method, 1, dart.call(CHANNEL, method, "{\"shipInfos\":[]}").value);
        }
    }
}
