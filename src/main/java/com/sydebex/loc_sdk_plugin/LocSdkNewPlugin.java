/*
 * Bridges a Flutter method channel to a location upload SDK. Dart calls initLocSdk, startSdk,
 * sendLocation and stopSdk, and each of these except initLocSdk first rebuilds the stored shipping
 * notes from the call's arguments. The immediate channel reply only acknowledges the call; the
 * SDK's real outcome is pushed back later through sendResult as a separate channel method such as
 * startSdkResult. A successful start schedules a Timer whose RunTask re-sends the notes at the
 * interval the SDK returned, until stop cancels it. Certain failure codes go to handleErrorCode,
 * which re-authorizes or restarts upload from the same shared fields.
 */
package com.sydebex.loc_sdk_plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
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
import java.util.Timer;
import java.util.TimerTask;

/**
 * Flutter 通道插件，封装位置上传 SDK 的初始化、开始、发送和停止
 */
public class LocSdkNewPlugin implements MethodChannel.MethodCallHandler {
    /**
     * Dart must open a channel with this same name; registerWith binds this handler to it.
     */
    private static final String CHANNEL_NAME = "com.location.sdk.plugin";
    private static final String ENV_TYPE = "release";
    private static final String INIT_SDK = "initLocSdk";//初始化sdk
    private static final String START_SDK = "startSdk";//开始发送位置sdk
    private static final String STOP_SDK = "stopSdk";//停止发送位置sdk
    private static final String SEND_SDK = "sendLocation";//发送位置sdk
    private static final String TAG = "LocSdkPlugin";
    /**
     * These three fields are overwritten by every channel call other than listen and initLocSdk,
     * even one without shipInfos. They are read later by the timer task and by handleErrorCode
     * restarts.
     */
    private String vehicleNumber = "";
    private String driverName = "";
    private String remark = "";
    /**
     * Starts empty, so start, send and stop return early until some call has supplied shipInfos.
     */
    private ShippingNoteInfo[] _shipLstSDKData = {};
    /**
     * Holds the first entry of _shipLstSDKData, or null when the supplied list was empty. Start,
     * send and stop receive it, but only the send and stop log lines read it.
     */
    private ShippingNoteInfo currentShippingNoteInfo = null;
    private Context context;
    private Timer timer;
    private RunTask runTask;
    /**
     * One minute in milliseconds: 1 * 60 * 1000 = 60000.
     */
    private int spaceMilliseconds = 1 * 60 * 1000;
    /**
     * Created when a start succeeds; each RunTask tick posts its send outcome here.
     */
    private Handler handler;
    private static LocSdkNewPlugin mInstance;
    /**
     * Static and set by registerWith. sendResult dereferences it, so registration has to happen
     * before any SDK callback posts a result.
     */
    private static MethodChannel channel;

    /**
     * Keyed by method name plus "Result", so a startSdk call is stored as "startSdkResult". A
     * repeated call replaces the earlier entry.
     */
    private Map methodResults = new HashMap();

    /**
     * Lazily creates one shared instance on the first call and returns it afterwards.
     */
    public static LocSdkNewPlugin getInstance() {
        if (mInstance == null)
            mInstance = new LocSdkNewPlugin();
        return mInstance;
    }

    /**
     * Stores the context that the SDK calls use and binds the channel. The no-argument Handler
     * takes the calling thread's Looper, so this must run on a thread that has one. The
     * LocationService setup runs 5000 ms later, not immediately.
     */
    public void registerWith(Context context, FlutterEngine flutterEngine) {
        this.context = context;
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_NAME);
        channel.setMethodCallHandler(this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LocationService.getInstance().setConfig(channel);
            }
        }, 5000L);
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        methodResults.put(call.method + "Result", result);
        if (call.arguments() != null)
            E6Log.i(TAG, "jg_flutterCallJava" + call.method + call.arguments().toString());
        else
            E6Log.i(TAG, "jg_flutterCallJava" + call.method);
        // listen starts location tracking and returns without ever replying to result.
        if (call.method.equals("listen")) {
            LocationService.getInstance().startLocation();
            return;
        } else if (!call.method.equals(INIT_SDK)) {
            // Every method other than listen and initLocSdk, including unknown ones, parses the
            // driver fields and shipInfos here before dispatch.
            vehicleNumber = call.argument("regname");
            driverName = call.argument("driver");
            remark = call.argument("remark");
            //调货单
            ArrayList<Map> shipLst = call.argument("shipInfos");
            // Missing shipInfos ends the call with success(1), so start, send and stop do not run
            // and the stored notes stay as before. The three driver fields above have already
            // changed by this point.
            if (shipLst == null) {
                result.success(1);
                return;
            }
            ShippingNoteInfo[] shipInfos = new ShippingNoteInfo[shipLst.size()];
            for (int i = 0; i < shipLst.size(); i++) {
                Map shipArg = shipLst.get(i);
                ShippingNoteInfo _shippingNoteInfo = new ShippingNoteInfo();//    收发货地信息

                // Every note gets the same driver and vehicle, taken from the call's top-level
                // arguments.
                _shippingNoteInfo.setDriverName(driverName);
                _shippingNoteInfo.setEndCountrySubdivisionCode((String) shipArg.get("endCountrySubdivisionCode"));
                // Coordinates must arrive as strings; "30.5" gives 30.5. A number or an absent
                // value makes the cast or parseDouble throw, which aborts the whole call before
                // anything is stored.
                _shippingNoteInfo.setEndLatitude(Double.parseDouble((String) shipArg.get("endLatitude")));
                _shippingNoteInfo.setEndLocationText((String) shipArg.get("endLocationText"));
                _shippingNoteInfo.setEndLongitude(Double.parseDouble((String) shipArg.get("endLongitude")));
                _shippingNoteInfo.setSerialNumber((String) shipArg.get("serialNumber"));
                _shippingNoteInfo.setShippingNoteNumber((String) shipArg.get("shippingNoteNumber"));
                _shippingNoteInfo.setStartCountrySubdivisionCode((String) shipArg.get("startCountrySubdivisionCode"));
                _shippingNoteInfo.setStartLatitude(Double.parseDouble((String) shipArg.get("startLatitude")));
                _shippingNoteInfo.setStartLongitude(Double.parseDouble((String) shipArg.get("startLongitude")));
                _shippingNoteInfo.setStartLocationText((String) shipArg.get("startLocationText"));
                _shippingNoteInfo.setVehicleNumber(vehicleNumber);
                shipInfos[i] = _shippingNoteInfo;
            }
            // The array is replaced only after every entry has parsed, so a parse failure leaves
            // the previous notes in place.
            _shipLstSDKData = shipInfos;
            currentShippingNoteInfo = _shipLstSDKData.length > 0 ? _shipLstSDKData[0] : null;
        }
        if (call.method.equals(INIT_SDK)) {
            initSDK(result);
        } else if (call.method.equals(START_SDK)) {
            startSdkLocation(currentShippingNoteInfo, vehicleNumber, driverName, remark, result);
        } else if (call.method.equals(SEND_SDK)) {
            sendSdkLocation(currentShippingNoteInfo, vehicleNumber, driverName, remark, result);
        } else if (call.method.equals(STOP_SDK)) {
            stopSdkLocation(currentShippingNoteInfo, vehicleNumber, driverName, remark, result);
        } else {
            result.error("-1", "未实现", null);
            // Reaching here means shipInfos was present, so arguments is non-null at this point.
            E6Log.i(TAG, "jg_LocSdk_未实现" + call.method + call.arguments().toString());
            return;
        }
        // Replies with an empty map right after dispatch, before any SDK callback runs. It does so
        // even when start, send or stop returned early on an empty array; the real outcome arrives
        // later through sendResult.
        result.success(new HashMap<String, Object>());
    }

    //初始化SDK
    private void initSDK(final MethodChannel.Result result) {
        //隐私合规
        AMapLocationClient.updatePrivacyAgree(MyApplication.getInstance(), true);
        // Privacy consent for the map location client is recorded before the upload SDK is
        // initialized and authorized.
        AMapLocationClient.updatePrivacyShow(MyApplication.getInstance(), true, true);
        // 初始化 SDK，建议在应用启动时调用
        LocationOpenApi.init(MyApplication.getInstance());
        Log.i(TAG, "LocationOpenApi.auth-start");

        // The timestamp tags both the request and the response log lines so they can be paired.
        final long timeID = new Date().getTime();
        E6Log.i(TAG, "jg_initLocSdk_Android_Java_发送" + timeID);
        // 用户授权
        LocationOpenApi.auth(MyApplication.getInstance(), "YOUR_APP_ID",
                "YOUR_APP_SECURITY",
                "YOUR_ENTERPRISE_SENDER_CODE", ENV_TYPE, new OnResultListener() {
                    @Override
                    public void onFailure(String code, String message) {
                        E6Log.i(TAG, "jg_initLocSdk_Android_Java_失败响应" + timeID + code + message);
                        Log.i(TAG, "LocationOpenApi.auth——onFailure" + code + message);
                        HashMap ret = new HashMap();
                        // Failure reports code 1 with the SDK's failure code placed under message.
                        // Success reports code 0 with the raw note list. Both go under the key
                        // initSdkResult, not the initLocSdkResult key used in methodResults.
                        ret.put("code", 1);
                        ret.put("message", code);
                        sendResult("initSdkResult", ret);
                        Log.e("LocationOpenApi", "LocationOpenApi auth fail,【" + code + "】" + message);
                    }

                    @Override
                    public void onSuccess(List<ShippingNoteInfo> list) {
                        List jsonInfoList = new ArrayList();
                        for (int i = 0; i < list.size(); i++) {
                            jsonInfoList.add(shippingNoteInfoJSON(list.get(i)));
                        }
                        E6Log.i(TAG, "jg_initLocSdk_Android_Java_成功响应" + timeID + jsonInfoList);
                        Log.i(TAG, "LocationOpenApi.auth——onSuccess" + list);

                        Log.e("LocationOpenApi", "LocationOpenApi auth success");
                        HashMap ret = new HashMap();
                        ret.put("code", 0);
                        ret.put("data", list);
                        sendResult("initSdkResult", ret);
                    }
                });
    }

    //            开始发送位置信息
    private void startSdkLocation(ShippingNoteInfo shippingNoteInfo, String vehicleNumber, String driverName, String remark, final MethodChannel.Result result) {
        // An empty note array skips the SDK call and posts no startSdkResult, yet the caller still
        // replies success.
        if (_shipLstSDKData.length < 1) {
            io.flutter.Log.e("msg", "shipLst is null");
            return;
        }
        E6Log.i(TAG, "jg_startLocation_Android_Java_发送" + vehicleNumber + driverName + remark + shippingNoteInfoJSON(_shipLstSDKData[0]));
        LocationOpenApi.start(context, vehicleNumber, driverName, remark, _shipLstSDKData, new OnResultListener() {
            @Override
            public void onFailure(String code, String message) {
                E6Log.i(TAG, "jg_startLocation_Android_Java_失败响应," + "【" + code + "】" + message);
                HashMap ret = new HashMap();
                // On failure the SDK's code goes to Dart as a string, whereas success always sends
                // the integer 0.
                ret.put("code", code);
                ret.put("message", message);
                sendResult("startSdkResult", ret);
                // parseInt throws on a non-numeric code. Codes that handleErrorCode knows trigger
                // re-authorization or a restart, and this empty listener ignores the outcome.
                handleErrorCode(Integer.parseInt(code), new SDKResultListener() {
                    @Override
                    public void authSuccess() {

                    }

                    @Override
                    public void startSuccess() {

                    }
                });
            }

            @Override
            public void onSuccess(List<ShippingNoteInfo> list) {
                E6Log.i(TAG, "jg_startLocation_Android_Java_成功响应" + list);
                HashMap ret = new HashMap();
                ret.put("code", 0);
                // Each returned note is reduced to interval, serialNumber and shippingNoteNumber
                // before it goes to Dart.
                ArrayList list_ret = new ArrayList();
                for (int i = 0; i < list.size(); i++) {
                    ShippingNoteInfo shippingNoteInfo1 = list.get(i);
                    HashMap map = new HashMap();
                    map.put("interval", shippingNoteInfo1.getInterval());
                    map.put("serialNumber", shippingNoteInfo1.getSerialNumber());
                    map.put("shippingNoteNumber", shippingNoteInfo1.getShippingNoteNumber());
                    list_ret.add(map);
                }
                ret.put("data", list_ret);
                sendResult("startSdkResult", ret);
                // The first returned note's interval sets the repeat period. An empty list throws
                // here, after startSdkResult has already been posted.
                ShippingNoteInfo info1 = list.get(0);
                // Cancelling the old timer first keeps only one periodic task alive across
                // repeated starts.
                if (timer != null)
                    timer.cancel();
                timer = new Timer();
                runTask = new RunTask();
                // The first tick runs 5000 ms after scheduling, then once every interval
                // milliseconds. Timer rejects a period of zero or less with
                // IllegalArgumentException.
                timer.schedule(runTask, 5 * 1000, info1.getInterval());
                // Bound to the Looper of the thread running this callback. RunTask sends every
                // tick's outcome here, and handleMessage ignores each one.
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                    }
                };
            }
        });
    }

    //            发送位置信息
    private void sendSdkLocation(ShippingNoteInfo shippingNoteInfo, String vehicleNumber, String driverName, String remark, final MethodChannel.Result result) {
        // Same early return as in start: no SDK call and no sendLocationResult when no notes are
        // stored.
        if (_shipLstSDKData.length < 1) {
            io.flutter.Log.e("msg", "shipLst is null");
            return;
        }

        // shippingNoteInfo is non-null here because a non-empty array had its first entry stored
        // as the current note.
        E6Log.i(TAG, "jg_sendLocation_Android_Java_发送" + vehicleNumber + driverName + remark + shippingNoteInfo.getShippingNoteNumber());
        // A one-off send of every stored note, separate from the timer; its outcome reaches Dart
        // as sendLocationResult.
        LocationOpenApi.send(context, vehicleNumber, driverName, remark, _shipLstSDKData, new OnSendResultListener() {
            @Override
            public void onFailure(String code, String message, List<ShippingNoteInfo> list) {
                io.flutter.Log.e("msg", "LocationOpenApi send fail,【" + code + "】" + message);
                E6Log.i(TAG, "jg_sendLocation_Android_Java_失败响应," + "【" + code + "】" + message);
                HashMap ret = new HashMap();
                ret.put("code", code);
                ret.put("message", message);
                sendResult("sendLocationResult", ret);
                handleErrorCode(Integer.parseInt(code), new SDKResultListener() {
                    @Override
                    public void authSuccess() {

                    }

                    @Override
                    public void startSuccess() {

                    }
                });
            }

            @Override
            public void onSuccess(List<ShippingNoteInfo> list) {
                // Built only for the log line below.
                List jsonInfoList = new ArrayList();
                for (int i = 0; i < list.size(); i++) {
                    jsonInfoList.add(shippingNoteInfoJSON(list.get(i)));
                }

                E6Log.i(TAG, "jg_sendLocation_Android_Java_成功响应" + jsonInfoList);
                io.flutter.Log.i("msg", "LocationOpenApi send success");
                HashMap ret = new HashMap();
                ret.put("code", 0);
                ArrayList list_ret = new ArrayList();
                for (int i = 0; i < list.size(); i++) {
                    ShippingNoteInfo shippingNoteInfo1 = list.get(i);
                    HashMap map = new HashMap();
                    map.put("interval", shippingNoteInfo1.getInterval());
                    map.put("serialNumber", shippingNoteInfo1.getSerialNumber());
                    map.put("shippingNoteNumber", shippingNoteInfo1.getShippingNoteNumber());
                    list_ret.add(map);
                }
                ret.put("data", list_ret);
                sendResult("sendLocationResult", ret);
            }
        });
    }


    //            停止发送位置信息
    private void stopSdkLocation(ShippingNoteInfo shippingNoteInfo, String vehicleNumber, String driverName, String remark, final MethodChannel.Result result) {
        if (_shipLstSDKData.length < 1) {
            io.flutter.Log.e("msg", "shipLst is null");
            return;
        }
        E6Log.i(TAG, "jg_stopLocation_Android_Java" + vehicleNumber + driverName + remark + shippingNoteInfo.getShippingNoteNumber());
        // The periodic send ends with the stop.
        if (timer != null)
            timer.cancel();
        // The timer was cancelled before this call, so even a failed stop ends the periodic sends.
        // A later successful start creates a new timer.
        LocationOpenApi.stop(context, vehicleNumber, driverName, remark, _shipLstSDKData, new OnResultListener() {
            @Override
            public void onSuccess(List<ShippingNoteInfo> list) {
                List jsonInfoList = new ArrayList();
                for (int i = 0; i < list.size(); i++) {
                    jsonInfoList.add(shippingNoteInfoJSON(list.get(i)));
                }
                E6Log.i(TAG, "jg_stopLocation_Android_Java_成功响应" + jsonInfoList);
                io.flutter.Log.i("msg", "LocationOpenApi stop success");
                HashMap ret = new HashMap();
                ret.put("code", 0);
                ArrayList list_ret = new ArrayList();
                for (int i = 0; i < list.size(); i++) {
                    ShippingNoteInfo shippingNoteInfo1 = list.get(i);
                    HashMap map = new HashMap();
                    map.put("interval", shippingNoteInfo1.getInterval());
                    map.put("serialNumber", shippingNoteInfo1.getSerialNumber());
                    map.put("shippingNoteNumber", shippingNoteInfo1.getShippingNoteNumber());
                    list_ret.add(map);
                }
                ret.put("data", list_ret);
                sendResult("stopSdkResult", ret);
            }

            // Unlike start and send, a stop failure does not go through handleErrorCode; it is
            // only logged and reported to Dart.
            @Override
            public void onFailure(String code, String message) {
                E6Log.i(TAG, "jg_stopLocation_Android_Java_失败响应" + "【" + code + "】" + message);
                io.flutter.Log.e("msg", "LocationOpenApi stop fail,【" + code + "】" + message);
                HashMap ret = new HashMap();
                ret.put("code", code);
                ret.put("message", message);
                sendResult("stopSdkResult", ret);
            }
        });
    }

    //码处理处理错误信息：
    void handleErrorCode(final int code, final SDKResultListener listener) {
        final long timeID = new Date().getTime();
        // Only three codes are acted on and any other is ignored. The first two cases run the same
        // init and auth again and call listener.authSuccess on success.
        switch (code) {
            case 888889:
                E6Log.i(TAG, "jg_initLocSdk_Android_Java_发送" + timeID);
                // 鉴权失败，请重新鉴权
                LocationOpenApi.init(MyApplication.getInstance());

                LocationOpenApi.auth(MyApplication.getInstance(), "YOUR_APP_ID",
                        "YOUR_APP_SECURITY",
                        "YOUR_ENTERPRISE_SENDER_CODE", ENV_TYPE, new OnResultListener() {
                            @Override
                            public void onFailure(String code, String message) {
                                // A failed re-authorization is only logged; neither Dart nor the
                                // listener is told.
                                E6Log.i(TAG, "jg_initLocSdk_Android_Java_失败响应" + timeID + code + message);
                            }

                            @Override
                            public void onSuccess(List<ShippingNoteInfo> list) {
                                List jsonInfoList = new ArrayList();
                                for (int i = 0; i < list.size(); i++) {
                                    jsonInfoList.add(shippingNoteInfoJSON(list.get(i)));
                                }
                                E6Log.i(TAG, "jg_initLocSdk_Android_Java_成功响应" + timeID + jsonInfoList);
                                listener.authSuccess();
                            }
                        });
                break;
            case 888888:
                E6Log.i(TAG, "jg_initLocSdk_Android_Java_发送" + timeID);
                // 鉴权失败，请重新鉴权
                LocationOpenApi.init(MyApplication.getInstance());

                LocationOpenApi.auth(MyApplication.getInstance(), "YOUR_APP_ID",
                        "YOUR_APP_SECURITY",
                        "YOUR_ENTERPRISE_SENDER_CODE", ENV_TYPE, new OnResultListener() {
                            @Override
                            public void onFailure(String code, String message) {
                                E6Log.i(TAG, "jg_initLocSdk_Android_Java_失败响应" + timeID + code + message);
                            }

                            @Override
                            public void onSuccess(List<ShippingNoteInfo> list) {
                                List jsonInfoList = new ArrayList();
                                for (int i = 0; i < list.size(); i++) {
                                    jsonInfoList.add(shippingNoteInfoJSON(list.get(i)));
                                }
                                E6Log.i(TAG, "jg_initLocSdk_Android_Java_成功响应" + timeID + jsonInfoList);
                                listener.authSuccess();
                            }
                        });
                break;
            // Restarts upload with the fields stored by the latest channel call, and on success
            // replaces the timer just as startSdkLocation does. It reads _shipLstSDKData[0], so
            // the array must hold at least one note. Its results reuse the startSdkResult key, so
            // Dart sees them as if it had called start itself.
            case 888884:
                // 重新启动位置上传
           {
                E6Log.i(TAG, "jg_startLocation_Android_Java_发送" + vehicleNumber + driverName + remark + shippingNoteInfoJSON(_shipLstSDKData[0]));
                LocationOpenApi.start(context, vehicleNumber, driverName, remark, _shipLstSDKData, new OnResultListener() {
                    @Override
                    public void onFailure(String code, String message) {
                        E6Log.i(TAG, "jg_startLocation_Android_Java_失败响应," + "【" + code + "】" + message);
                        HashMap ret = new HashMap();
                        ret.put("code", code);
                        ret.put("message", message);
                        sendResult("startSdkResult", ret);
                    }

                    @Override
                    public void onSuccess(List<ShippingNoteInfo> list) {
                        List jsonInfoList = new ArrayList();
                        for (int i = 0; i < list.size(); i++) {
                            jsonInfoList.add(shippingNoteInfoJSON(list.get(i)));
                        }
                        E6Log.i(TAG, "jg_startLocation_Android_Java_成功响应" + jsonInfoList);
                        HashMap ret = new HashMap();
                        ret.put("code", 0);
                        ArrayList list_ret = new ArrayList();
                        for (int i = 0; i < list.size(); i++) {
                            ShippingNoteInfo shippingNoteInfo1 = list.get(i);
                            HashMap map = new HashMap();
                            map.put("interval", shippingNoteInfo1.getInterval());
                            map.put("serialNumber", shippingNoteInfo1.getSerialNumber());
                            map.put("shippingNoteNumber", shippingNoteInfo1.getShippingNoteNumber());
                            list_ret.add(map);
                        }
                        ret.put("data", list_ret);
                        sendResult("startSdkResult", ret);
                        ShippingNoteInfo info1 = list.get(0);
                        if (timer != null)
                            timer.cancel();
                        timer = new Timer();
                        runTask = new RunTask();
                        timer.schedule(runTask, 5 * 1000, info1.getInterval());
                        handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                            }
                        };
                    }
                });
            }
            break;
            default:
                break;
        }
    }

    /**
     * Serializes eleven note fields with fastjson, for log lines only. HashMap gives no fixed key
     * order in the resulting JSON.
     */
    String shippingNoteInfoJSON(ShippingNoteInfo info) {
        HashMap results = new HashMap();
        results.put("shippingNoteNumber", info.getShippingNoteNumber());
        results.put("serialNumber", info.getSerialNumber());
        results.put("startCountrySubdivisionCode", info.getStartCountrySubdivisionCode());
        results.put("endCountrySubdivisionCode", info.getEndCountrySubdivisionCode());

        results.put("startLongitude", info.getStartLongitude());
        results.put("startLatitude", info.getStartLatitude());
        results.put("endLongitude", info.getEndLongitude());
        results.put("endLatitude", info.getEndLatitude());

        results.put("startLocationText", info.getStartLocationText());
        results.put("endLocationText", info.getEndLocationText());
        results.put("interval", info.getInterval());

        return JSON.toJSONString(results);
    }

    /**
     * Sends the SDK's outcome to Dart as method key, on the main thread (RunTask calls this from
     * its timer thread).
     */
    void sendResult(final String key, final HashMap result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A null callback means any value the Dart handler returns is ignored.
                channel.invokeMethod(key, result, null);
            }
        });
    }

    // 间隔打点任务
    class RunTask extends TimerTask {
        private int next = 1;
        public boolean clear = false;

        @Override
        public void run() {
            // Runs on the Timer's own background thread. A tick's outcome goes only to handler and
            // the log; Dart hears about it only when a handleErrorCode restart posts
            // startSdkResult.
            E6Log.i(TAG, "LocationOpenApiD.send");
            // Gives the timer thread a Looper on its first run, so anything running on it that
            // needs one, such as a Handler, can be created there.
            if (Looper.myLooper() == null)
                Looper.prepare();

            //客户端获取当前位置方案
            LocationOpenApi.send(context, vehicleNumber, driverName, remark, _shipLstSDKData, new OnSendResultListener() {

                @Override
                public void onSuccess(List<ShippingNoteInfo> list) {
                    E6Log.i(TAG, "LocationOpenApiD.send_onSuccess" + list);
                    Message msg = new Message();
                    msg.obj = "Success";
                    // handler is assigned right after scheduling, well before the 5000 ms first
                    // tick. Its handleMessage ignores the message.
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(String code, String message, List<ShippingNoteInfo> list) {
                    E6Log.i(TAG, "LocationOpenApiD.send_onFailure" + list);
                    Message msg = new Message();
                    msg.obj = "Failure" + code + message;
                    handler.sendMessage(msg);

                    // 根据错误码处理相应的逻辑
                    handleErrorCode(Integer.parseInt(code), new SDKResultListener() {
                        @Override
                        public void authSuccess() {

                        }

                        @Override
                        public void startSuccess() {
                        }


                    });
                }
            });
        }

    }
}
