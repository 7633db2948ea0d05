/*
 * Checks that starting the app registers a handler on exactly six named channels and starts
 * LocationService, and that the created service is the instance LocationService.getInstance
 * returns.
 */
package com.sydebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sydebex.loc_sdk_plugin.LocationService;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class AppStartTest extends AppTest {
    @Test
    public void startRegistersEveryPluginAndStartsLocationService() {
        // This is set equality, so an extra or a missing channel fails the test while order does
        // not matter.
        assertEquals(new HashSet<>(Arrays.asList("com.app.channel", "com.location.sdk.plugin",
                        "com.sydebex.amap_once_location", "com.cqgy.driver.plugin.push", "com.sydebex.face",
                        "com.sydebex.app_upload")),
                dart.handlers.keySet());

        assertEquals(LocationService.class.getName(), serviceIntent.getComponent().getClassName());
        assertSame(service.get(), LocationService.getInstance());
    }
}
