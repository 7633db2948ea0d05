/*
 * Answers each Dart "getLocation" call with one AMap SDK fix. Every call builds its own
 * AMapLocationClient, set for a single fix from the device sensors. Its listener puts the error
 * code, plus either the coordinates or the error text, into a map that becomes the reply to that
 * call. registerWith must run first: it stores the Context that the privacy calls and the client
 * need, and it installs this handler on the channel. The client is stopped and destroyed inside
 * the listener, after the reply has been sent.
 */
package com.sydebex.amap_once_location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/**
 * 高德单次定位：一次定位结果（或其错误）作为回复交给 Dart
 */
public class AmapOnceLocPlugin implements MethodChannel.MethodCallHandler {
    private static final String CHANNEL_NAME = "com.sydebex.amap_once_location";
    /**
     * Created by the first getInstance call and reused after that, so every caller shares the
     * context and channel that registerWith sets.
     */
    private static AmapOnceLocPlugin mInstance;
    private Context context;
    private MethodChannel channel;

    public static AmapOnceLocPlugin getInstance() {
        if (mInstance == null) {
            mInstance = new AmapOnceLocPlugin();
        }
        return mInstance;
    }

    public void registerWith(Context context, FlutterEngine flutterEngine) {
        this.context = context;
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        // Any other method name gets notImplemented; the test checks this with "other".
        if (!call.method.equals("getLocation")) {
            result.notImplemented();
            return;
        }
        // 隐私合规：必须在使用 AMapLocationClient 之前调用
        AMapLocationClient.updatePrivacyShow(context, true, true);
        AMapLocationClient.updatePrivacyAgree(context, true);
        final AMapLocationClient client;
        try {
            // Building the client can throw. The failure goes back as error code "-1" with the
            // exception text, and there is no client left to clean up.
            client = new AMapLocationClient(context);
        } catch (Exception e) {
            result.error("-1", e.toString(), null);
            return;
        }
        AMapLocationClientOption option = new AMapLocationClientOption();
        // Once mode asks the SDK for a single result, so the listener produces one reply per call.
        option.setOnceLocation(true);
        // Device_Sensors locates from the device's own GPS, which is why the test feeds in
        // simulated GPS fixes.
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
        client.setLocationOption(option);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // Code 0 adds latitude and longitude; any other code adds message instead, so Dart
                // must check code before reading the other keys.
                HashMap<String, Object> ret = new HashMap<>();
                ret.put("code", location.getErrorCode());
                if (location.getErrorCode() == 0) {
                    ret.put("latitude", location.getLatitude());
                    ret.put("longitude", location.getLongitude());
                } else {
                    ret.put("message", location.getErrorInfo());
                }
                result.success(ret);
                // Release happens after the reply. The client belongs to this call alone, so
                // stopping and destroying it here affects no other call.
                client.stopLocation();
                client.onDestroy();
            }
        });
        // onMethodCall returns without replying; the listener sends the reply later.
        client.startLocation();
    }
}
