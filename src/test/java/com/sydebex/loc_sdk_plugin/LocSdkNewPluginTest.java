/*
 * Plays the com.location.sdk.plugin channel against the location SDK. Each call replies success at
 * once, and the outcome arrives as a separate native-to-Dart call such as initSdkResult or
 * startSdkResult, whose map holds a code. The tests cover the init, start, send and stop order;
 * the periodic send task; the restart when a note that was never started is sent; a second
 * authentication when start comes before init; the plain reply 1 when start has no shipInfos; and
 * listen forwarding fixes as JSON.
 */
package com.sydebex.loc_sdk_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;

import com.sydebex.AppTest;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;

public class LocSdkNewPluginTest extends AppTest {
    private static final String CHANNEL = "com.location.sdk.plugin";
    /**
     * Two shipping notes, SN1 and SN2, with the same route fields; startSdk's data list holds one
     * entry per note, in this order.
     */
    static final String NOTES = "{\"regname\":\"A12345\",\"driver\":\"Li\",\"remark\":\"r\",\"shipInfos\":["
            + note("SN1") + "," + note("SN2") + "]}";

    private static String note(String number) {
        return "{\"shippingNoteNumber\":\"" + number + "\",\"serialNumber\":\"0000\","
                + "\"startCountrySubdivisionCode\":\"420100\",\"endCountrySubdivisionCode\":\"110100\","
                + "\"startLatitude\":\"30.5\",\"startLongitude\":\"114.3\",\"endLatitude\":\"39.9\","
                + "\"endLongitude\":\"116.4\",\"startLocationText\":\"Wuhan\",\"endLocationText\":\"Beijing\"}";
    }

    /**
     * Earlier result calls are counted first, so the check finds exactly one new call to
     * resultMethod and returns that one, even when earlier steps sent results on the same method.
     */
    private Map<?, ?> call(String method, String arguments, String resultMethod) throws Exception {
        int before = sent(CHANNEL, resultMethod).size();
        DartExecutor.Reply reply = dart.call(CHANNEL, method, arguments);
        assertEquals("success", reply.kind);
        // Lets any result posted to the main Looper reach Dart before the calls are counted.
        idle(0);
        List<Object> results = sent(CHANNEL, resultMethod);
        assertEquals(before + 1, results.size());
        return (Map<?, ?>) results.get(before);
    }

    @Test
    public void initStartSendAndStopReachDart() throws Exception {
        Map<?, ?> init = call("initLocSdk", null, "initSdkResult");
        assertEquals(0, init.get("code"));

        Map<?, ?> start = call("startSdk", NOTES, "startSdkResult");
        assertEquals(0, start.get("code"));
        List<?> data = (List<?>) start.get("data");
        assertEquals(2, data.size());
        assertEquals("SN2", ((Map<?, ?>) data.get(1)).get("shippingNoteNumber"));
        // interval comes back as a Long and must be greater than zero.
        assertTrue((Long) ((Map<?, ?>) data.get(0)).get("interval") > 0);

        assertEquals(0, call("sendLocation", NOTES, "sendLocationResult").get("code"));
        assertEquals(0, call("stopSdk", NOTES, "stopSdkResult").get("code"));

        // The stop ends the periodic send, which would otherwise start the notes again 5 s after start.
        Thread.sleep(5500);
        idle(0);
        assertEquals(1, sent(CHANNEL, "startSdkResult").size());
    }

    @Test
    public void periodicSendRunsEachPeriod() throws Exception {
        call("initLocSdk", null, "initSdkResult");
        call("startSdk", NOTES, "startSdkResult");

        // A later task on the same Timer runs only if each run of the send returns.
        Timer timer = new Timer();
        final CountDownLatch later = new CountDownLatch(1);
        // RunTask is an inner class, so it is built on the plugin's singleton; it runs every 50
        // ms.
        timer.schedule(LocSdkNewPlugin.getInstance().new RunTask(), 0, 50);
        // Timer runs all its tasks on one thread. If a RunTask run blocks or throws, this task at
        // 200 ms never runs and the latch stays at 1.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                later.countDown();
            }
        }, 200);
        try {
            // Waits up to 5 s of real time; the finally cancels the timer even when the assertion
            // fails.
            assertTrue(later.await(5, TimeUnit.SECONDS));
        } finally {
            timer.cancel();
        }
    }

    @Test
    public void sendingANoteNeverStartedRestartsIt() throws Exception {
        call("initLocSdk", null, "initSdkResult");

        Map<?, ?> send = call("sendLocation", NOTES, "sendLocationResult");
        // The send answers with the String "888884", while the start it triggers answers with the
        // number 0.
        assertEquals("888884", send.get("code"));
        List<Object> starts = sent(CHANNEL, "startSdkResult");
        assertEquals(1, starts.size());
        assertEquals(0, ((Map<?, ?>) starts.get(0)).get("code"));
    }

    @Test
    public void callBeforeAuthAuthenticatesAgain() throws Exception {
        // Without initLocSdk the first start answers "888889" and authenticates again, so the
        // second start succeeds.
        assertEquals("888889", call("startSdk", NOTES, "startSdkResult").get("code"));
        assertEquals(0, call("startSdk", NOTES, "startSdkResult").get("code"));
    }

    @Test
    public void startWithoutShipInfosAnswersOne() throws Exception {
        DartExecutor.Reply reply = dart.call(CHANNEL, "startSdk", "{\"regname\":\"A12345\"}");
        // Here the reply itself carries 1, rather than a later result call.
        assertEquals(1, reply.value);
    }

    @Test
    public void listenSendsEachFixToDart() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        idle(5000);

        dart.call(CHANNEL, "listen", null);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.3);
        // The time 1000 must come back unchanged in the JSON.
        fix.setTime(1000);
        shadowOf(manager).simulateLocation(fix);
        idle(0);

        // The 7 s poll, which starts at once on its own thread, may send the same fix too.
        List<Object> fixes = sent(CHANNEL, "onLocationChanged");
        assertTrue(fixes.size() >= 1);
        // Each fix arrives as a JSON string, not as a map.
        JSONObject json = new JSONObject((String) fixes.get(0));
        assertEquals(30.5, json.getDouble("latitude"), 0);
        assertEquals(114.3, json.getDouble("longitude"), 0);
        assertEquals(1000, json.getLong("time"));
    }
}
