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
    /** Lets ms pass on the fake clock, and as much real time for the SDK's own threads, a second at a time. */
    private static void pass(long ms) throws InterruptedException {
        for (long step; ms > 0; ms -= step) {
            step = Math.min(ms, 1000);
            idle(step);
            Thread.sleep(step);
        }
        idle(0);
    }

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
        pass(1500);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.3);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
        pass(3000);

        Map<?, ?> location = (Map<?, ?>) reply.value;
        assertEquals(0, location.get("code"));
        // GCJ-02, as the SDK gives it: within a kilometre of the GPS fix.
        assertTrue(Math.abs((Double) location.get("latitude") - 30.5) < 0.01);
        assertTrue(Math.abs((Double) location.get("longitude") - 114.3) < 0.01);
        assertEquals("notImplemented", dart.call("com.sydebex.amap_once_location", "other", "{}").kind);
    }
}
