/*
 * Points E6Log's static server, level and ID at a local MockWebServer under Robolectric and checks
 * the HTTP requests it makes. Teardown puts LogLevel back to NONE, since these static settings
 * outlive each test, and then shuts the server down.
 */
package com.sydebex.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class E6LogTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void pointAtLocalServer() throws Exception {
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        server.start();
        // The trailing slash is kept, so the upload path checked in the first test starts with
        // "/weixin//" and its two slashes.
        E6Log.LogServer = server.url("/weixin/").toString();
        E6Log.LogLevel = E6Log.Level.INFO;
        E6Log.ID = "device-1";
    }

    @After
    public void restore() throws Exception {
        E6Log.LogLevel = E6Log.Level.NONE;
        server.shutdown();
    }

    @Test
    public void infoIsUploadedAndDebugIsNot() throws Exception {
        // At INFO a debug line is below the level; had it been sent, it would be the first request
        // taken below and the text checks would fail.
        E6Log.d("tag", "not sent");
        E6Log.i("tag", "waybill loaded");

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/weixin//E6-MS-TMS-APPLETS-DRIVER/waybillReport/callbackLog", request.getRequestUrl().encodedPath());
        assertEquals("waybill loaded", request.getRequestUrl().queryParameter("req"));
        assertEquals("-2", request.getRequestUrl().queryParameter("type"));
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("-2", body.getString("type"));
        assertEquals("1", body.getString("state"));
        assertEquals("waybill loaded", body.getString("req"));
        assertEquals("", body.getString("resp"));
        assertEquals("device-1", body.getString("orderNo"));
        // No second request arrives within 500 ms, so the info line went out exactly once.
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void requestSendsParamsAsQuery() throws Exception {
        Map<String, Object> params = new HashMap<>();
        for (String key : new String[] {"version", "data", "host", "type", "time", "tag"}) {
            params.put(key, key + "-value");
        }
        E6Log.getInstance().request(server.url("/report").toString(), params, null);

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("GET", request.getMethod());
        // HashMap order is unspecified, so each parameter is looked up by name; for example,
        // version must read version-value.
        for (String key : params.keySet()) {
            assertEquals(key + "-value", request.getRequestUrl().queryParameter(key));
        }
    }
}
