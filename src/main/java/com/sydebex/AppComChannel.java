/*
 * Bridges Dart calls on a named method channel to native actions: opening a URL in the in-app web
 * page, or launching a mini program through the WXAPI. getInstance lazily creates one shared
 * instance. registerWith must run before any call arrives, because it stores the context the
 * handler uses and creates the channel that getChannel later returns for sending events back to
 * Dart.
 */
package com.sydebex;

import android.content.Context;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class AppComChannel implements MethodChannel.MethodCallHandler {
    private static final String Open_Web = "openWeb";
    private static final String Open_Mini_Program = "openWeiXinMiniProgram";

    /**
     * getInstance creates this on first use, with no locking.
     */
    private static AppComChannel mInstance;

    /**
     * channel key
     */
    private static final String CHANNEL_NAME = "com.app.channel";

    /**
     * Stays null until registerWith runs; MainActivity reads it through getChannel to send
     * webClose.
     */
    MethodChannel mchannel;

    public MethodChannel getChannel() {
        return mchannel;
    }

    /**
     * 获取 AppComChannel 实例
     */
    public static AppComChannel getInstance() {
        if (mInstance == null) {
            mInstance = new AppComChannel();
        }
        return mInstance;
    }


    private Context context;
    public void registerWith(Context context, FlutterEngine flutterEngine) {
        this.context = context;
        mchannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_NAME);
        mchannel.setMethodCallHandler(this);
    }


    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Map<String, Object> arguments = call.arguments();

        // Each branch needs its named argument keys to be present, because toString is called on
        // every value. Any other method name falls through and still gets a null success.
        if (call.method.equals(Open_Web)) {
            WebViewActivity.start(context,
                    arguments.get("url").toString(),
                    arguments.get("name").toString());

        } else if (call.method.equals(Open_Mini_Program)) {

            String path = arguments.get("path").toString();
            String ghId = arguments.get("ghId").toString();

            IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            // The ghId argument is passed as userName, and the release build is requested.
            req.userName = ghId;
            req.path = path;
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;

            api.sendReq(req);
        }

        // Success is reported as soon as the launch is requested, not when the page or mini
        // program is done. A web page closing is reported separately, as webClose.
        result.success(null);
    }
}
