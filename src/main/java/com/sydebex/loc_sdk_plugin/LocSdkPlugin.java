/*
 * Bridges a Flutter method channel to the LocationOpenApi shipping SDK: onMethodCall routes four
 * method names to handlers that set up the SDK, or start, send and stop location reporting for a
 * list of shipments. The start, send and stop handlers follow one pattern: they turn each Dart map
 * in shipInfos into a ShippingNoteInfo, call the SDK, and answer the pending Result from its
 * listener with a map holding code and either data or message. One shared instance, created lazily
 * by getInstance, needs registerWith to give it the Context and the channel. initLocSdk also
 * records AMap privacy consent, starts LocationService's tracking and authenticates the SDK.
 */
package com.sydebex.loc_sdk_plugin;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocationClient;
import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;
import com.sydebex.application.MyApplication;
import com.sydebex.log.E6Log;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocSdkPlugin implements MethodChannel.MethodCallHandler{
    /**
     * Created on the first getInstance call and reused after that, with no reset.
     */
    private static LocSdkPlugin mInstance;
    private static final String TAG = "LocSdkPlugin";

    /**
     * Lazily creates the single shared instance. Later calls return the same object, so the fields
     * set by registerWith persist across calls.
     */
    public static LocSdkPlugin getInstance() {
        if (mInstance == null) {
            mInstance = new LocSdkPlugin();
        }

        return mInstance;
    }

    /**
     * Binds this handler to the engine's binary messenger under CHANNEL_NAME. The handler is
     * attached only here, so context is already set whenever onMethodCall runs, and the SDK calls
     * that take context never see it null. Calling it again with another engine replaces the
     * static channel.
     */
    public void registerWith(
            Context context,
            FlutterEngine flutterEngine) {
        this.context = context;
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_NAME);
        channel.setMethodCallHandler(this);

    }

    /**
     * Dart must use this exact channel name and the four method names below. Any other method name
     * gets the -1 error.
     */
    private static final String CHANNEL_NAME = "com.location.sdk.plugin";
    private static final String INIT_SDK = "initLocSdk";
    private static final String START_SDK = "startSdk";
    private static final String SEND_SDK = "sendLocation";
    private static final String STOP_SDK = "stopSdk";
    /**
     * Passed to LocationOpenApi.auth as its environment argument.
     */
    private static final String ENV_TYPE = "release";

    private Context context;

    /**
     * Static, so it is shared across instances and replaced by each registerWith.
     */
    private static MethodChannel channel;

    /**
     * Raw map from method name to that call's Result. A repeated call with the same name
     * overwrites the earlier entry.
     */
    private Map methodResults = new HashMap();



    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        // Stored before dispatch, so even unknown methods get an entry.
        methodResults.put(call.method,result);
        if (call.method.equals(INIT_SDK)) {
            initSDK(call,result);

        } else if (call.method.equals(START_SDK)) {

            // The four arguments are read by key, and a missing key gives null. The handlers treat
            // a null shipInfos as an empty list and pass null strings through unchanged.
            startSdkLocation(call,
                    call.argument("shipInfos"),
                    call.argument("regname"),
                    call.argument("driver"),
                    call.argument("remark"),
                    result);

        } else if (call.method.equals(SEND_SDK)) {

            sendSdkLocation(call,
                    call.argument("shipInfos"),
                    call.argument("regname"),
                    call.argument("driver"),
                    call.argument("remark"),
                    result);
        } else if (call.method.equals(STOP_SDK)) {

            stopSdkLocation(call,
                    call.argument("shipInfos"),
                    call.argument("regname"),
                    call.argument("driver"),
                    call.argument("remark"),
                    result);
        } else {
            // Reported as a channel error with code -1. The SDK handlers, by contrast, answer
            // through success even when the SDK fails.
            result.error("-1", "未实现", null);
            E6Log.i(TAG, "jg_LocSdk_未实现" + call.method + call.arguments());
        }

    }

    /**
     * Replies only from the auth listener, so the Dart future stays open until the SDK calls back.
     */
    private void initSDK(MethodCall call,MethodChannel.Result methodResult) {
        // AMap requires privacy consent to be recorded before its location client is used, so
        // these two calls come first.
        AMapLocationClient.updatePrivacyAgree(MyApplication.getInstance(), true);
        AMapLocationClient.updatePrivacyShow(MyApplication.getInstance(), true, true);
        // getInstance() returns the service only after its onCreate has run. If LocationService has
        // not been started yet, this line throws a NullPointerException.
        LocationService.getInstance().startLocation();
        // Initialises the SDK with the application context, and auth then runs against it.
        LocationOpenApi.init(MyApplication.getInstance());
        Log.i(TAG, "LocationOpenApi.auth-start");

        // Millisecond timestamp written into the send and response log lines, so each response can
        // be matched to its request.
        long timeID = new Date().getTime();

        E6Log.i(TAG, "jg_initLocSdk_Android_Java_发送" + timeID);
        // Auth answers asynchronously. Each listener branch replies once through methodResult and
        // calls sendResult with initSdkResult.
        LocationOpenApi.auth(MyApplication.getInstance(),
                "YOUR_APP_ID",
                                "YOUR_APP_SECURITY_KEY",
                                "YOUR_ENTERPRISE_SENDER_CODE",
                                ENV_TYPE, new OnResultListener() {
                            @Override
                            public void onSuccess(List<ShippingNoteInfo> list) {
                                E6Log.i(TAG, "jg_initLocSdk_Android_Java_成功响应" + timeID+list);
                                Log.i(TAG, "LocationOpenApi.auth——onSuccess" + list);

                                Log.e("LocationOpenApi", "LocationOpenApi auth success");

                                // Success shape: code 0, and data holding the SDK's list
                                // unchanged.
                                HashMap result = new HashMap();
                                result.put("code", 0);
                                result.put("data", list);
                                methodResult.success(result);

                                sendResult(call,"initSdkResult",result);


                            }

                            @Override
                            public void onFailure(String errCode, String errMsg) {
                                E6Log.i(TAG, "jg_initLocSdk_Android_Java_失败响应" + timeID+errCode + errMsg);
                                Log.i(TAG, "LocationOpenApi.auth——onFailure" + errCode + errMsg);


                                // Failure shape: code 1, with the SDK's error code under message.
                                // errMsg is only logged.
                                HashMap result = new HashMap();
                                result.put("code", 1);
                                result.put("message", errCode);

                                sendResult(call,"initSdkResult",result);

                                Log.e("LocationOpenApi", "LocationOpenApi auth fail,【" + errCode + "】" + errMsg);
                                // Failure is also sent through success, so Dart must inspect code
                                // rather than catch an error.
                                methodResult.success(result);
                            }
                        }
        );

    }


    /**
     * 开始上传位置
     */
    private void startSdkLocation(MethodCall call,ArrayList<Map> shipList,
                                  String shipVehicleNumber,
                                  String shipDriverName,
                                  String shipRemark,
                                  MethodChannel.Result methodResult) {
        // A missing or empty list is logged and answered with 1, before any SDK call.
        if (shipList == null || shipList.size() == 0) {
            io.flutter.Log.e("msg", "shipLst is null");
            methodResult.success(1);
            return;
        }
        // One ShippingNoteInfo per map, kept in the same order as shipInfos. For two maps the
        // array has length 2, and index i holds the i-th map.
        ShippingNoteInfo[] shipInfos = new ShippingNoteInfo[shipList.size()];
        for (int i = 0; i < shipList.size(); i++) {
            Map map =  shipList.get(i);
            ShippingNoteInfo info = new ShippingNoteInfo();
            // Driver and vehicle come from the top-level arguments and are copied into every
            // entry. Remark is passed only to start itself.
            info.setDriverName(shipDriverName);
            info.setEndCountrySubdivisionCode((String)map.get("endCountrySubdivisionCode"));
            // Coordinates must arrive as numeric strings, and all of these failures happen before
            // the SDK is called. A missing key throws NullPointerException in parseDouble, text
            // such as "abc" throws NumberFormatException, and a numeric Dart value fails the
            // String cast with ClassCastException.
            info.setEndLatitude(Double.parseDouble((String)map.get("endLatitude")));
            info.setEndLocationText((String)map.get("endLocationText"));
            info.setEndLongitude(Double.parseDouble((String)map.get("endLongitude")));
            info.setSerialNumber((String)map.get("serialNumber"));
            info.setShippingNoteNumber((String)map.get("shippingNoteNumber"));
            info.setStartCountrySubdivisionCode((String)map.get("startCountrySubdivisionCode"));
            info.setStartLatitude(Double.parseDouble((String)map.get("startLatitude")));
            info.setStartLongitude(Double.parseDouble((String)map.get("startLongitude")));
            info.setStartLocationText((String)map.get("startLocationText"));
            info.setVehicleNumber(shipVehicleNumber);
            shipInfos[i] = info;
        }

        E6Log.i(TAG, "jg_startLocation_Android_Java_发送" + shipVehicleNumber+shipDriverName+shipRemark+shipList);

        // The SDK reports back through this listener, and the Result is answered there.
        LocationOpenApi.start(context, shipVehicleNumber, shipDriverName, shipRemark, shipInfos, new OnResultListener() {
            @Override
            public void onSuccess(List<ShippingNoteInfo> list) {
                E6Log.i(TAG, "jg_startLocation_Android_Java_成功响应" + list);
                // Success shape: code 0, and data as a list with one map per returned note holding
                // interval, serialNumber and shippingNoteNumber. Other note fields are dropped,
                // and an empty returned list gives an empty data list.
                HashMap map = new HashMap();
                map.put("code",0);
                ArrayList data = new ArrayList();
                for (int i = 0; i < list.size(); i++) {
                    ShippingNoteInfo info = list.get(i);
                    Map map1 = new HashMap();
                    map1.put("interval",info.getInterval());
                    map1.put("serialNumber",info.getSerialNumber());
                    map1.put("shippingNoteNumber",info.getShippingNoteNumber());
                    data.add(map1);
                }
                map.put("data",data);
                methodResult.success(map);

                sendResult(call,"startSdkResult",map);

            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                E6Log.i(TAG, "jg_startLocation_Android_Java_失败响应,【" + errCode + "】" + errMsg);
                HashMap map = new HashMap();
                // Here code is the SDK's error code string, so Dart sees the int 0 on success but
                // a String on failure.
                map.put("code",errCode);
                map.put("message",errMsg);
                methodResult.success(map);

                sendResult(call,"startSdkResult",map);
            }
        });
    }


    /**
     * 上报信息
     */
    private void sendSdkLocation(MethodCall call,
                                 ArrayList<Map> shipList,
                                 String shipVehicleNumber,
                                 String shipDriverName,
                                 String shipRemark,
                                 MethodChannel.Result methodResult) {
        // Same guard as startSdkLocation: a null or empty list answers with the int 1 and skips
        // the SDK.
        if (shipList == null || shipList.size() == 0) {
            io.flutter.Log.e("msg", "shipLst is null");
            methodResult.success(1);
            return;
        }
        // Built exactly as in startSdkLocation, so the same parsing exceptions apply.
        ShippingNoteInfo[] shipInfos = new ShippingNoteInfo[shipList.size()];
        for (int i = 0; i < shipList.size(); i++) {
            Map map = shipList.get(i);
            ShippingNoteInfo shipinfo = new ShippingNoteInfo();
            shipinfo.setDriverName(shipDriverName);
            shipinfo.setEndCountrySubdivisionCode((String)map.get("endCountrySubdivisionCode"));
            shipinfo.setEndLatitude(Double.parseDouble((String)map.get("endLatitude")));
            shipinfo.setEndLocationText((String)map.get("endLocationText"));
            shipinfo.setEndLongitude(Double.parseDouble((String)map.get("endLongitude")));
            shipinfo.setSerialNumber((String)map.get("serialNumber"));
            shipinfo.setShippingNoteNumber((String)map.get("shippingNoteNumber"));
            shipinfo.setStartCountrySubdivisionCode((String)map.get("startCountrySubdivisionCode"));
            shipinfo.setStartLatitude(Double.parseDouble((String)map.get("startLatitude")));
            shipinfo.setStartLongitude(Double.parseDouble((String)map.get("startLongitude")));
            shipinfo.setStartLocationText((String)map.get("startLocationText"));
            shipinfo.setVehicleNumber(shipVehicleNumber);
            shipInfos[i] = shipinfo;
        }

        E6Log.i(TAG, "jg_sendLocation_Android_Java_发送" + shipVehicleNumber+shipDriverName+shipRemark+shipList);
        // Uses OnSendResultListener, whose onFailure also receives a list of notes.
        LocationOpenApi.send(context, shipVehicleNumber, shipDriverName, shipRemark, shipInfos, new OnSendResultListener() {
            @Override
            public void onSuccess(List<ShippingNoteInfo> list) {
                E6Log.i(TAG, "jg_sendLocation_Android_Java_成功响应" + list);
                io.flutter.Log.i("msg", "LocationOpenApi send success");
                // Same success shape as start, reported under sendLocationResult.
                HashMap map = new HashMap();
                map.put("code",0);
                ArrayList data = new ArrayList();
                for (int i = 0; i < list.size(); i++) {
                    ShippingNoteInfo info = list.get(i);
                    Map map1 = new HashMap();
                    map1.put("interval",info.getInterval());
                    map1.put("serialNumber",info.getSerialNumber());
                    map1.put("shippingNoteNumber",info.getShippingNoteNumber());
                    data.add(map1);
                }
                map.put("data",data);
                methodResult.success(map);

                sendResult(call,"sendLocationResult",map);
            }

            @Override
            public void onFailure(String errCode, String errMsg, List<ShippingNoteInfo> list) {
                io.flutter.Log.e("msg", "LocationOpenApi send fail,【" + errCode + "】" + errMsg);
                // The failed notes are only logged. The reply carries just code and message.
                E6Log.i(TAG, "jg_sendLocation_Android_Java_失败响应" + list);
                HashMap map = new HashMap();
                map.put("code",errCode);
                map.put("message",errMsg);
                methodResult.success(map);

                sendResult(call,"sendLocationResult",map);
            }
        });
    }

    /**
     * 停止位置
     */
    private void stopSdkLocation(MethodCall call,
                                 ArrayList<Map> shipList,
                                 String shipVehicleNumber,
                                 String shipDriverName,
                                 String shipRemark,
                                 MethodChannel.Result methodResult) {
        // Same guard and conversion as start and send. An empty list answers with 1.
        if (shipList == null || shipList.size() == 0) {
            io.flutter.Log.e("msg", "shipLst is null");
            methodResult.success(1);
            return;
        }
        ShippingNoteInfo[] shipInfos = new ShippingNoteInfo[shipList.size()];
        for (int i = 0; i < shipList.size(); i++) {
            Map map =  shipList.get(i);
            ShippingNoteInfo shipinfo = new ShippingNoteInfo();
            shipinfo.setDriverName(shipDriverName);
            shipinfo.setEndCountrySubdivisionCode((String)map.get("endCountrySubdivisionCode"));
            shipinfo.setEndLatitude(Double.parseDouble((String)map.get("endLatitude")));
            shipinfo.setEndLocationText((String)map.get("endLocationText"));
            shipinfo.setEndLongitude(Double.parseDouble((String)map.get("endLongitude")));
            shipinfo.setSerialNumber((String)map.get("serialNumber"));
            shipinfo.setShippingNoteNumber((String)map.get("shippingNoteNumber"));
            shipinfo.setStartCountrySubdivisionCode((String)map.get("startCountrySubdivisionCode"));
            shipinfo.setStartLatitude(Double.parseDouble((String)map.get("startLatitude")));
            shipinfo.setStartLongitude(Double.parseDouble((String)map.get("startLongitude")));
            shipinfo.setStartLocationText((String)map.get("startLocationText"));
            shipinfo.setVehicleNumber(shipVehicleNumber);
            shipInfos[i] = shipinfo;
        }

        E6Log.i(TAG, "jg_stopLocation_Android_Java" + shipVehicleNumber+shipDriverName+shipRemark+shipList);
        // Answers with the same shapes as start, under the stopSdkResult key.
        LocationOpenApi.stop(context, shipVehicleNumber, shipDriverName, shipRemark, shipInfos, new OnResultListener() {
            @Override
            public void onSuccess(List<ShippingNoteInfo> list) {
                E6Log.i(TAG, "jg_stopLocation_Android_Java_成功响应" + list);
                io.flutter.Log.i("msg", "LocationOpenApi stop success");
                HashMap map = new HashMap();
                map.put("code",0);
                ArrayList data = new ArrayList();
                for (int i = 0; i < list.size(); i++) {
                    ShippingNoteInfo info = list.get(i);
                    Map map1 = new HashMap();
                    map1.put("interval",info.getInterval());
                    map1.put("serialNumber",info.getSerialNumber());
                    map1.put("shippingNoteNumber",info.getShippingNoteNumber());
                    data.add(map1);
                }
                map.put("data",data);
                methodResult.success(map);

                sendResult(call,"stopSdkResult",map);
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                E6Log.i(TAG, "jg_stopLocation_Android_Java_失败响应【" + errCode + "】" + errMsg);
                io.flutter.Log.e("msg", "LocationOpenApi stop fail,【" + errCode + "】" + errMsg);
                HashMap map = new HashMap();
                map.put("code",errCode);
                map.put("message",errMsg);
                methodResult.success(map);

                sendResult(call,"stopSdkResult",map);
            }
        });
    }

    /**
     * Removes the methodResults entry stored under key. Neither call nor params is read.
     */
    void  sendResult(MethodCall call,String key,HashMap params)
    {
        methodResults.remove(key);
    }

}
