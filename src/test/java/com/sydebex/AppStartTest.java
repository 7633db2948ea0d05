package com.sydebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sydebex.loc_sdk_plugin.LocationService;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AppTest {
    @Test
    public void startRegistersEveryPluginAndStartsLocationService() {
        assertEquals(new HashSet<>(Arrays.asList("com.app.channel", "com.location.sdk.plugin",
                        "com.sydebex.amap_once_location", "com.cqgy.driver.plugin.push", "com.sydebex.face",
                        "com.sydebex.app_upload")),
                dart.handlers.keySet());

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LocationService.class, service).create();
        assertNotNull(LocationService.getInstall());
    }
}
