/*
 * Hosts the Flutter UI, wires the native plugins to the engine, and relays system results back to
 * Dart. configureFlutterEngine registers each singleton plugin, opens the camera-permission
 * channel and starts the location service. The static _instance is set in onCreate, and
 * askPermissions, registSDK and WebViewActivity.start reach the running activity through it, so
 * they fail if called before onCreate. Results from liveness detection and the in-app web page,
 * and permission results, become calls on plugin state or method channels.
 */
package com.sydebex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocationClient;
import com.sydebex.amap_once_location.AmapOnceLocPlugin;
import com.sydebex.app_upload.AppUploadPlugin;
import com.sydebex.application.MyApplication;
import com.sydebex.face.FaceLivenessPlugin;
import com.sydebex.loc_sdk_plugin.LocSdkNewPlugin;
import com.sydebex.loc_sdk_plugin.LocationService;
import com.sydebex.push.PushPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends FlutterActivity implements EasyPermissions.PermissionCallbacks{



    /**
     * Used only to tell Dart that a request covering the camera or storage permission has
     * finished.
     */
    private static final String CHANNEL = "com.sydebex.cameraPermission.channel";
    private FlutterEngine _flutterEngine;

    //需要检查的权限 - 基于 EasyPermissions
    public static final int RC_PERMISSION_CODE = 0x1010;
    public static final int RC_PERMISSION_LOCATION = 0x1111;
    public static final int REQUEST_WEB = 100;
    /**
     * Holds the permissions for the current request. Each askPermissions call replaces it, and
     * requestPermissionsIfMissing reads it.
     */
    private String[] mPerms = new String[]{};
    public static final String TAG = "MainActivity";
    /**
     * Static so the permission callback can reach it; it is null until configureFlutterEngine
     * runs.
     */
    private static MethodChannel channel;

    public static MainActivity _instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _instance = this;
    }


    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        _flutterEngine = flutterEngine;

        // Each plugin registers its own channel on this engine. AmapOnceLocPlugin receives the
        // application context rather than the activity.
        AppUploadPlugin.getInstance().registerWith(MainActivity.this,flutterEngine);

        AppComChannel.getInstance().registerWith(this, _flutterEngine);
        LocSdkNewPlugin.getInstance().registerWith(this, _flutterEngine);
        AmapOnceLocPlugin.getInstance().registerWith(getApplicationContext(), _flutterEngine);
        PushPlugin.getInstance().registerWith(this, _flutterEngine);
        FaceLivenessPlugin.getInstance().registerWith(this, _flutterEngine);

        // 摄像头权限回调
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL);

        LocationService.startService(this);

    }

    /**
     * 申请权限,为空时不处理
     *
     * @param perms 待校验的权限
     */
    public static void askPermissions(String[] perms, int rc) {
        // An empty array returns early and leaves mPerms unchanged; a null array throws here.
        if (perms.length < 1) {
            return;
        }
        _instance.mPerms = perms;
        _instance.requestPermissionsIfMissing(rc);
    }

    public static void registSDK() {
        _instance.registSDKs();
    }


    public static MainActivity getInstance() {
        return _instance;
    }


    /**
     * Initialises the location open API on the application, then starts JPush with debug logging.
     * It is reached through registSDK.
     */
    void registSDKs() {

        MyApplication.getInstance().initLocationOpenApi();

        JPushInterface.setDebugMode(true);
        JPushInterface.init(MyApplication.getInstance());

    }

    void registJGSDK() {

        initLocationSdk();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult,requestCode " + requestCode + " resultCode " + resultCode);

        // The outer switch is on the result code and the inner one on the request code. Request
        // code 1 is liveness detection. It always ends in setBestImage, with null when the result
        // is not OK or has no data, so the Dart side always gets an answer.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    // 活体检测
                    case FaceLivenessPlugin.REQUEST_LIVENESS:
                        if (FaceLivenessPlugin.getInstance() != null && data != null) {
                            String bestImage = data.getStringExtra("bestImage");
                            FaceLivenessPlugin.setBestImage(bestImage);
                        } else {
                            FaceLivenessPlugin.setBestImage(null);
                        }
                        break;
                    case REQUEST_WEB:
                        Log.d(TAG, "onActivityResult  REQUEST_WEB");
                        // The web page's result Intent is forwarded as the webClose argument, and
                        // the callbacks ignore Dart's reply. Only RESULT_OK gets here, which
                        // WebViewActivity sets from its return button; leaving by the back key
                        // gives a cancelled result and no webClose.
                        AppComChannel.getInstance().getChannel().invokeMethod("webClose", data, new MethodChannel.Result() {
                            @Override
                            public void success(Object result) {
                                // 成功的回调
                            }

                            @Override
                            public void error(String errorCode, String errorMessage, Object errorDetails) {
                                // 报错的回调
                            }

                            @Override
                            public void notImplemented() {
                                // 走到了 dart 代码中没有的 channel
                            }
                        });
                        break;
                }
                break;
            default:
                switch (requestCode) {
                    // 活体检测
                    case FaceLivenessPlugin.REQUEST_LIVENESS:
                        // A non-OK result, such as a cancelled liveness screen, reports a null
                        // best image.
                        if (FaceLivenessPlugin.getInstance() != null) {
                            FaceLivenessPlugin.setBestImage(null);
                        }
                        break;
                }
                break;
        }

    }

    private void requestPermissionsIfMissing(int code) {
        // If every permission in mPerms is already granted, nothing is requested and neither
        // permission callback below fires.
        if (EasyPermissions.hasPermissions(this, mPerms)) {
            Log.i("msg", "hasPermissions is true...");
            // Already have permission, do the thing
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "权限申请:需要使用定位权限完成运输打卡", code, mPerms);
        }
    }


    private void initLocationSdk() {

        // Marks privacy consent as shown and agreed for the AMap location SDK, using the
        // application context.
        AMapLocationClient.updatePrivacyAgree(getApplicationContext(), true);
        AMapLocationClient.updatePrivacyShow(getApplicationContext(), true, true);

    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.i("msg", "onPermissionsGranted...");
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.i("msg", "onPermissionsDenied...");
        // Any denial, under any request code, is reported to AppUploadPlugin with the flag "1".
        AppUploadPlugin.isDeny("1");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Set when the request included CAMERA or READ_EXTERNAL_STORAGE, whether granted or not,
        // because grantResults is never read. For example, a CAMERA plus location request notifies
        // Dart once, while a location-only request does not.
        boolean cameraFlag = false;
        for (int i = 0; i < permissions.length; i++) {
            if (android.Manifest.permission.CAMERA.equals(permissions[i]) || android.Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                cameraFlag = true;
            }
        }

        if (cameraFlag) {
            channel.invokeMethod("cameraPermission", null, new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    // 成功的回调
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    // 报错的回调
                }

                @Override
                public void notImplemented() {
                    // 走到了 dart 代码中没有的 channel
                }
            });
        }
        // Delegates last, so EasyPermissions dispatches to onPermissionsGranted or
        // onPermissionsDenied after the camera notice is sent.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

}
