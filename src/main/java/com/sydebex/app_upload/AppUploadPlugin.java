/*
 * Takes two Dart calls on its channel and passes them to static MainActivity methods:
 * askPermissions, with a perms list and a request code, and registSDK. Each call is answered with
 * null as soon as that method returns. isDeny sends the other way, from native code to Dart.
 * channel is static and is set only by registerWith, so isDeny can reach Dart only after
 * registration.
 */
package com.sydebex.app_upload;

import android.content.Context;

import com.sydebex.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

/**
 * Lets Dart ask for permissions and register the SDKs through MainActivity, and tells Dart when a
 * permission was denied.
 */
public class AppUploadPlugin implements MethodChannel.MethodCallHandler {
    private static final String CHANNEL_NAME = "com.sydebex.app_upload";
    private static AppUploadPlugin mInstance;
    private static MethodChannel channel;

    public static AppUploadPlugin getInstance() {
        if (mInstance == null) {
            mInstance = new AppUploadPlugin();
        }
        return mInstance;
    }

    public void registerWith(Context context, FlutterEngine flutterEngine) {
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("askPermissions")) {
            // Both arguments are required, and code is unboxed to int. An empty list is still
            // passed on; PermissionsTest expects no permission request in that case.
            List<String> perms = call.argument("perms");
            int code = call.argument("code");
            MainActivity.askPermissions(perms.toArray(new String[0]), code);
            // The reply only confirms the request was made; the user's answer reaches Dart later,
            // for example through isDeny.
            result.success(null);
        } else if (call.method.equals("registSDK")) {
            MainActivity.registSDK();
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    /**
     * 权限被拒绝时通知 Flutter 端
     */
    public static void isDeny(String flag) {
        // No reply callback is given, so whatever Dart returns is ignored. After a camera denial,
        // PermissionsTest expects the flag "1".
        channel.invokeMethod("isDeny", flag, null);
    }
}
