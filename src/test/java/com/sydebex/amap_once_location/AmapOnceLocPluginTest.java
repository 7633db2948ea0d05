package com.sydebex.amap_once_location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.LocationManager;

import com.sydebex.AppTest;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Map;

import org.junit.Test;

public class AmapOnceLocPluginTest extends AppTest {
    /** The SDK answers only its first use in a JVM: keep one AMap test. */
    @Test
    public void sdkErrorIsTheReply() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        DartExecutor.Reply reply = dart.call("com.sydebex.amap_once_location", "getLocation", "{}");
        for (int i = 0; i < 20 && !reply.answered; i++) {
            Thread.sleep(300);
            idle(1000);
        }

        // No AMap server can be reached here: the SDK answers its network error, 4.
        Map<?, ?> error = (Map<?, ?>) reply.value;
        assertEquals(4, error.get("code"));
        assertNotNull(error.get("message"));
        assertEquals("notImplemented", dart.call("com.sydebex.amap_once_location", "other", "{}").kind);
    }
}
