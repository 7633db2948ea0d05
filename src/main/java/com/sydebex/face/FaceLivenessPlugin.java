/*
 * Starts the face-liveness activity when Dart calls "startLiveness" and keeps that call's Result
 * until setBestImage hands back the image, or null if the screen was cancelled. registerWith must
 * run first, because it stores the Activity that launches the screen. pendingResult holds one
 * waiting call at a time.
 */
package com.sydebex.face;

import android.app.Activity;
import android.content.Intent;

import com.face.liveness.FaceLivenessActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Starts the face-liveness screen for request code 1; MainActivity hands its "bestImage" back
 * through setBestImage, which answers the waiting Dart call.
 */
public class FaceLivenessPlugin implements MethodChannel.MethodCallHandler {
    private static final String CHANNEL_NAME = "com.sydebex.face";
    /**
     * The request code for startActivityForResult; the screen's result comes back to the activity
     * under this code.
     */
    public static final int REQUEST_LIVENESS = 1;
    private static FaceLivenessPlugin mInstance;
    private Activity activity;
    private MethodChannel channel;
    /**
     * Set by startLiveness and cleared by setBestImage, so each waiting Dart call is answered at
     * most once.
     */
    private MethodChannel.Result pendingResult;

    public static FaceLivenessPlugin getInstance() {
        if (mInstance == null) {
            mInstance = new FaceLivenessPlugin();
        }
        return mInstance;
    }

    public void registerWith(Activity activity, FlutterEngine flutterEngine) {
        this.activity = activity;
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("startLiveness")) {
            // Stored before the launch, because the image only arrives later through setBestImage.
            pendingResult = result;
            activity.startActivityForResult(new Intent(activity, FaceLivenessActivity.class), REQUEST_LIVENESS);
        } else {
            result.notImplemented();
        }
    }

    /**
     * 活体检测结果，取消时为 null
     */
    public static void setBestImage(String image) {
        MethodChannel.Result result = getInstance().pendingResult;
        // The Result is taken and cleared before replying. A second setBestImage with no call
        // waiting then does nothing, instead of answering the same call twice.
        getInstance().pendingResult = null;
        if (result != null) {
            result.success(image);
        }
    }
}
