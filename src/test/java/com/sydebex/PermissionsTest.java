/*
 * Drives the com.sydebex.app_upload channel as Dart would and checks how MainActivity responds.
 * askPermissions reaches the activity's permission request with the given code. A denial sends
 * isDeny "1" and one cameraPermission call to Dart. A grant under RC_PERMISSION_CODE logs under
 * tag msg and sends no isDeny. An empty list asks for nothing, and registSDK sets up JPush and the
 * location SDK.
 */
package com.sydebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import cn.jpush.android.api.JPushInterface;

import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

public class PermissionsTest extends AppTest {
    private static final String CHANNEL = "com.sydebex.app_upload";

    private ShadowActivity.PermissionsRequest ask(String permission, int code) throws Exception {
        // The JSON is built by hand. For example, CAMERA with 4369 gives
        // {"perms":["android.permission.CAMERA"],"code":4369}.
        dart.call(CHANNEL, "askPermissions", "{\"perms\":[\"" + permission + "\"],\"code\":" + code + "}");
        return shadowOf(main.get()).getLastRequestedPermission();
    }

    @Test
    public void deniedCameraReachesDart() throws Exception {
        ShadowActivity.PermissionsRequest request = ask(Manifest.permission.CAMERA, 4369);
        assertEquals(4369, request.requestCode);

        // Feeds the denial back as the system would; the activity must then report to Dart on two
        // channels.
        main.get().onRequestPermissionsResult(4369, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(Collections.singletonList("1"), sent(CHANNEL, "isDeny"));
        assertEquals(1, sent("com.sydebex.cameraPermission.channel", "cameraPermission").size());
    }

    @Test
    public void grantedWithPermissionCodeRunsOnPermissionsGranted() throws Exception {
        ShadowActivity.PermissionsRequest request = ask(Manifest.permission.ACCESS_FINE_LOCATION, MainActivity.RC_PERMISSION_CODE);
        // Grants the permission in the shadow as well, so any checks made while handling the
        // result see it as granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        main.get().onRequestPermissionsResult(MainActivity.RC_PERMISSION_CODE, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Only the first log under tag msg is checked, so an earlier msg log would make this fail.
        assertEquals("onPermissionsGranted...", ShadowLog.getLogsForTag("msg").get(0).msg);
        assertTrue(sent(CHANNEL, "isDeny").isEmpty());
    }

    @Test
    public void emptyListAsksNothing() throws Exception {
        // A reply of kind success shows the handler returned normally when given an empty array.
        assertEquals("success", dart.call(CHANNEL, "askPermissions", "{\"perms\":[],\"code\":1}").kind);
        assertNull(shadowOf(main.get()).getLastRequestedPermission());
    }

    @Test
    public void registSdkInitialisesPushAndLocationSdk() throws Exception {
        dart.call(CHANNEL, "registSDK", "{}");
        assertFalse(JPushInterface.getRegistrationID(app).isEmpty());

        final boolean[] authorised = {false};
        // A successful auth shows registSDK set up the location SDK. The assertion below needs
        // onSuccess to have run before auth returns.
        LocationOpenApi.auth(app, "id", "secret", "sender", "release", new OnResultListener() {
            @Override
            public void onSuccess(List<ShippingNoteInfo> list) {
                authorised[0] = true;
            }

            @Override
            public void onFailure(String code, String message) {
            }
        });
        assertTrue(authorised[0]);
    }
}
