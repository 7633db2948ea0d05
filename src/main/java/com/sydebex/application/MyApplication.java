package com.sydebex.application;

import android.app.Application;

import com.hdgq.locationlib.LocationOpenApi;
import com.sydebex.log.E6Log;

/**
 * The app's Application. getInstance returns the running instance once onCreate has run.
 */
public class MyApplication extends Application {

    private static MyApplication mInstance;

    public static MyApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // E6Log's upload sends the ID set here as orderNo.
        E6Log.resetIDByContext(this);
    }

    /**
     * 初始化位置上传 SDK
     */
    public void initLocationOpenApi() {
        LocationOpenApi.init(this);
    }
}
