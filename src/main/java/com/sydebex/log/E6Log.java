/*
 * Provides leveled logging that writes to the Android log and also posts each accepted message to
 * a remote log server, along with a general helper that sends query-parameter HTTP requests. The
 * static v, d, i, w and e helpers feed dealLogData, which filters by the shared static LogLevel,
 * writes through android.util.Log and then calls submitLog on the lazily created singleton. Both
 * submitLog and requestByPost build their URLs with OkHttp, send asynchronously with enqueue, and
 * only log the outcome. The static ID, set by resetIDByContext, is sent with every submitted log
 * as orderNo.
 */
package com.sydebex.log;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 日志处理
 *
 */
public class E6Log {

    /**
     * Created on the first getInstance call and returned on every later call; dealLogData reaches
     * the OkHttp client through it.
     */
    private static E6Log mInstance;
    /**
     * Shared by every request, so all of them use the same 30-second connect and read timeouts.
     */
    private OkHttpClient mOkHttpClient;
    private Handler mHandler;



    /**
     * Threshold for dealLogData: a level passes when its ordinal is at least this one's. At the
     * default NONE, none of v, d, i, w or e passes, so nothing is logged or submitted.
     */
    public static Level LogLevel = Level.NONE;

    /**
     * Base address of the log server that submitLog posts to.
     */
    public static String LogServer = "https://prd.logs.example/weixin/";

    public interface AppConstants {
        // 设定 HTTP Post 请求连接超时时长 30秒
        int HTTP_CONNECT_TIME_OUT = 30000;
        // 设定 HTTP Post 设置服务器响应超时时长 30秒
        int HTTP_READ_TIME_OUT = 30000;
        // HTTP Post 请求类型
        MediaType HTTP_MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded");
        // HTTP Post 请求类型（带JSON）
        MediaType HTTP_JSON_MEDIA_TYPE = MediaType.parse("application/json;charset=utf-8");
    }


    /**
     * HTTP 请求回调接口
     *
     */
    public interface HttpCallBack {

        /**
         * 请求成功
         *
         * @param json
         */
        void onSuccess(JSONObject json);



        /**
         * 服务器错误
         *
         * @param msg
         */
        void onError(String msg);

        /**
         * 请求失败
         */
        void onFailure();
    }


    /**
     * 单一实例获取方法
     *
     * @return an instance of E6Log
     */
    public static E6Log getInstance() {

        if (mInstance == null) {

            mInstance = new E6Log();
        }

        return mInstance;
    }


    /**
     * Sent as orderNo by submitLog; it holds its initial value until resetIDByContext runs.
     */
    public static String ID = "";

    public static void resetIDByContext(Context context){

        // Reads the setting keyed by ANDROID_ID through the context's content resolver, so context
        // must be non-null.
        ID = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }



    /**
     * 构造方法
     */
    public E6Log() {

        mOkHttpClient = new OkHttpClient.Builder()
                .readTimeout(AppConstants.HTTP_READ_TIME_OUT, TimeUnit.MILLISECONDS)
                .connectTimeout(AppConstants.HTTP_CONNECT_TIME_OUT, TimeUnit.MILLISECONDS)
                .build();

        // new Handler() binds to the calling thread's Looper and throws on a thread without one,
        // so the first getInstance call must come from a Looper thread such as the main thread.
        mHandler = new Handler();
    }

    /**
     * 请求提交
     * <p>
     * Method = GET
     *
     * @param url      请求地址
     * @param params   请求参数（Map）
     * @param callBack 请求回调方法
     */
    public void request(String url, Map params, final HttpCallBack callBack) {

        // Delegates unchanged, so the request is built and sent by requestByPost.
        requestByPost(url, params, callBack);
    }


    /**
     * 请求提交
     * <p>
     * Method = GET
     *
     * @param url      请求地址
     * @param params   请求参数（Map）
     * @param callBack 请求回调方法
     */
    public void requestByPost(String url, Map params, final HttpCallBack callBack) {

        // HttpUrl.parse returns null for a malformed URL, and the next line then throws
        // NullPointerException, so url must be an absolute http or https address.
        HttpUrl httpUrl = HttpUrl.parse(url);
        HttpUrl.Builder builder = httpUrl.newBuilder();
        // When params is given it must hold all six keys with non-null values, because each get
        // result is dereferenced; with null params the URL is sent without added query parameters.
        if (params != null) {
            builder.addQueryParameter("version", params.get("version").toString());
            builder.addQueryParameter("data", params.get("data").toString());
            builder.addQueryParameter("host", params.get("host").toString());
            builder.addQueryParameter("type", params.get("type").toString());
            builder.addQueryParameter("time", params.get("time").toString());
            builder.addQueryParameter("tag", params.get("tag").toString());

        }

        // No method or body is set, so OkHttp sends a GET with the parameters in the query string.
        Request request = new Request.Builder()
                .url(builder.build())
                .build();

        Log.i("request_params", String.valueOf(params));
        Log.i("request_onreqest", request.toString());

        // enqueue returns at once; the callbacks run later on an OkHttp worker thread and only
        // write to the Android log.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.e("request_onFailure", e.toString());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // string() reads the whole body into memory and closes it.
                final String result = response.body().string();
                Log.i("request_onResponse", response.toString() + "\r\n" + result);
            }
        });
    }

    public void submitLog(String req, String resp, Boolean isSuccess, final HttpCallBack callBack) {
        HttpUrl httpUrl = HttpUrl.parse(LogServer +
                "/E6-MS-TMS-APPLETS-DRIVER/waybillReport/callbackLog");
        HttpUrl.Builder builder = httpUrl.newBuilder();
        // The same six fields go both into the query string and into the JSON body below. Example:
        // isSuccess true gives state 1 and false gives 2; a null Boolean throws
        // NullPointerException on unboxing.
        builder.addQueryParameter("type", "-2");
        builder.addQueryParameter("state", isSuccess ? "1" : "2");
        builder.addQueryParameter("req", req);
        builder.addQueryParameter("resp", resp);
        builder.addQueryParameter("orderId", "");
        builder.addQueryParameter("orderNo", ID);

        JSONObject params = new JSONObject();
        // JSONObject.put throws only for invalid values; any exception is dropped, and the body is
        // sent with whatever fields were already put.
        try {
            params.put("type","-2");
            params.put("state",isSuccess ? "1" : "2");
            params.put("req",req);
            params.put("resp",resp);
            params.put("orderId","");
            params.put("orderNo",ID);
        } catch (Exception e) {
        }

        // The body is the JSON text, sent with the UTF-8 JSON media type from AppConstants.
        RequestBody requestBody = RequestBody.create(AppConstants.HTTP_JSON_MEDIA_TYPE, params.toString());
        final Request request = new Request.Builder()
                .url(builder.build())
                .post(requestBody)
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

                Log.e("request_onFailure", e.toString());
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                final String result = response.body().string();
                Log.i("request_onResponse", response.toString() + "\r\n" + result);
            }
        });
    }

    /**
     * 枚举日志级别
     *
     */
    public static enum Level {

        /**
         * Declaration order sets the ordinals 0 to 5 that dealLogData compares, so reordering the
         * constants changes the filter.
         */
        VERBOSE, DEBUG, INFO, WARN, ERROR, NONE;
    }

    public static String logLevelName(Level level) {

        // Switching on a null level throws NullPointerException; NONE has no case and falls
        // through to the empty string.
        switch (level) {

            case VERBOSE:

                return "VERBOSE";
            case DEBUG:

                return "DEBUG";
            case INFO:

                return "INFO";
            case WARN:

                return "WARN";
            case ERROR:

                return "ERROR";
        }

        return "";
    }

    public static void dealLogData(final Level level, final String tag, final String msg) {

        // Example with LogLevel INFO: WARN (3) passes and DEBUG (1) is dropped. A NONE level
        // passes this check but matches no case, so it is only submitted.
        if (level.compareTo(LogLevel) >= 0) {

            switch (level) {

                case VERBOSE:

                    Log.v(tag, msg);
                    break;
                case DEBUG:

                    Log.d(tag, msg);
                    break;
                case INFO:

                    Log.i(tag, msg);
                    break;
                case WARN:

                    Log.w(tag, msg);
                    break;
                case ERROR:

                    Log.e(tag, msg);
                    break;
            }
            // Every accepted message is posted as req with an empty resp and the success state;
            // the callback is empty, so the HTTP outcome appears only in the Android log.
            getInstance().submitLog(msg,"",true, new HttpCallBack() {
                @Override
                public void onSuccess(JSONObject json) {

                }
                @Override
                public void onError(String msg) {

                }
                @Override
                public void onFailure() {

                }
            });

        }
    }

    /**
     * Each of these wrappers only fixes the level and hands off to dealLogData.
     */
    public static void v(String tag, String msg) {

        dealLogData(Level.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {

        dealLogData(Level.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {

        dealLogData(Level.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {

        dealLogData(Level.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {

        dealLogData(Level.ERROR, tag, msg);
    }
}
