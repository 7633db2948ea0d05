/*
 * Bridges a Flutter method channel to the JPush alias API and tells Flutter when a notification is
 * opened. The single instance from getInstance must get registerWith before use, because that call
 * stores the context and creates the channel that onMethodCall and onNotifyMessageOpened rely on.
 * Calls from Dart come in through onMethodCall; opened notifications go the other way, launching
 * MainActivity and then invoking onNotifyMessageOpened on the same channel.
 */
package com.sydebex.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.sydebex.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public class PushPlugin implements  MethodChannel.MethodCallHandler {
    private static final String CHANNEL_NAME = "com.cqgy.driver.plugin.push";
    private static final String TAG = "PushPlugin";
    private Context context;
    private MethodChannel.Result callResult;

    /**
     * Fixed JPush sequence number passed to both setAlias and deleteAlias.
     */
    private static int sequence = 1;
    private static PushPlugin mInstance;

    public static PushPlugin getInstance() {
        if (mInstance == null) {
            mInstance = new PushPlugin();
        }
        Log.d(TAG, "mInstance:" + mInstance.toString());
        return mInstance;
    }
              
    public void registerWith(Context context, FlutterEngine flutterEngine) {
        this.context = context;
        // Calling this again replaces the channel and context, so later events go to the engine
        // registered last.
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_NAME);
        channel.setMethodCallHandler(this);
    }

    MethodChannel channel;

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result callResult) {
        // Arguments must be a non-null map, since toString runs on them before the method name is
        // checked.
        final HashMap arguments = (HashMap) call.arguments;
        Log.d(TAG, "onMethodCall_:" + call.method + "_arguments:" + arguments.toString());
        if (call.method.equals("setAlias")) {
            Log.d(TAG, "registrationID:" + JPushInterface.getRegistrationID(context));

            // The alias argument is required; a missing one throws NullPointerException.
            String alias = call.argument("alias").toString();
            Log.d("alias", alias);
            JPushInterface.setAlias(context, sequence, alias);
            callResult.success(null);
        } else if (call.method.equals("deleteAlias")) {
            JPushInterface.deleteAlias(context, sequence);
            callResult.success(null);
        } else if
        (call.method.equals("onReceiveRemoteNotification")) {
            // Keeps the result and answers it at once with an empty JSON object.
            this.callResult = callResult;
            this.callResult.success("{}");
        } else {
            callResult.notImplemented();
        }
    }

    public void onNotifyMessageOpened(String message) {
        Intent launcher = new Intent(context, MainActivity.class);
        context.startActivity(launcher);

        // 等待界面启动后再通知 Flutter 端
        new Handler().postDelayed(new Runnable() {

            // Runs on the Looper of the thread that called onNotifyMessageOpened; the empty result
            // ignores Flutter's reply.
            public void run() {

                channel.invokeMethod("onNotifyMessageOpened", message, new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                    }

                    @Override
                    public void notImplemented() {

                    }

                });
            }
        }, 500);
    }
}
