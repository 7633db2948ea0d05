package com.sydebex.amap_once_location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.sydebex.AppTest;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Map;

import org.junit.Test;

public class AmapOnceLocPluginTest extends AppTest {
    /** The SDK answers only its first use in a JVM: keep one AMap test. */
    @Test
    public void oneGpsFixIsTheReply() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The SDK takes no GPS fix from the first seconds after boot.
        idle(5000);

        DartExecutor.Reply reply = dart.call("com.sydebex.amap_once_location", "getLocation", "{}");
        // The SDK needs real time on its own threads before it takes a fix, and answers its network error once
        // about 2 s of the app's clock pass: hold the clock and send the fix every 250 ms until the reply comes.
        long deadline = System.currentTimeMillis() + 60000;
        while (!reply.answered && System.currentTimeMillis() < deadline) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(30.5);
            fix.setLongitude(114.3);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(fix);
            Thread.sleep(250);
            idle(0);
        }

        Map<?, ?> location = (Map<?, ?>) reply.value;
        assertEquals(0, location.get("code"));
        // GCJ-02, as the SDK gives it: within a kilometre of the GPS fix.
        assertTrue(Math.abs((Double) location.get("latitude") - 30.5) < 0.01);
        assertTrue(Math.abs((Double) location.get("longitude") - 114.3) < 0.01);
        assertEquals("notImplemented", dart.call("com.sydebex.amap_once_location", "other", "{}").kind);
    }
}
