/*
 * Runs as an Android Service that tracks the device position and forwards each fix to Dart as
 * JSON. onCreate stores the running instance in a static field that getInstance returns, so
 * startService must have run and creation finished first. startLocation feeds two sources into
 * sendLocBroadcast: the listener registered through LocationUtils, and a timer task that polls the
 * last known location every 7000 ms. sendLocBroadcast posts to MainActivity's UI thread and
 * invokes onLocationChanged on the static channel, which setConfig must have set beforehand.
 */
package com.sydebex.loc_sdk_plugin;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.fanjun.keeplive.config.KeepLiveService;
import com.sydebex.MainActivity;
import com.sydebex.log.E6Log;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LocationService extends Service implements KeepLiveService{

    /**
     * Created with the service. The polling task runs on this timer's background thread, and
     * onDestroy cancels it, after which any further schedule call throws IllegalStateException.
     */
    Timer timer = new Timer();

    static String TAG = "LocationService";

    static LocationService _service;
    @Override
    public void onCreate() {
        super.onCreate();
        // Publishing the instance here is what makes getInstance non-null.
        _service = this;
        Log.i(TAG, "onCreate"+toString());
    }



    /**
     * Must run before getInstance() is used, because the instance only exists after onCreate.
     */
    public static void startService(Context context)
    {
        Intent intent = new Intent(context, LocationService.class);
        context.startService(intent);
    }

    public static LocationService getInstance()
    {
        return _service;

    }

    private static MethodChannel channel;

    public void setConfig(MethodChannel methodChannel)
    {
        channel = methodChannel;
    }

    public void startLocation()
    {
        E6Log.i(TAG, "startLocation");
        LocationUtils.getInstance().startLocation(this.getApplicationContext(), new LocationListener() {


            @Override
            public void onLocationChanged(Location location) {

                Log.i(TAG, "onLocationChanged" + location.toString());


                HashMap locMap = LocationUtils.getInstance().getLocationInfo(location);

                sendLocBroadcast(locMap);

            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {
                Log.i(TAG, "onStatusChanged" + s.toString());
            }

            @Override
            public void onProviderEnabled(String s) {

            }

            @Override
            public void onProviderDisabled(String s) {

            }
        });



        // Poll the last known location every 7 seconds
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                Log.i("loc", "getLocations");
                Location loc = LocationUtils.getInstance().getLocations(MainActivity.getInstance());

                HashMap locMap = LocationUtils.getInstance().getLocationInfo(loc);

                Log.i("loc_loc", locMap.toString());
                // Only a non-null location is forwarded; the map is built and logged first.
                if(loc!=null)
                {
                    sendLocBroadcast(locMap);
                }

            }
        },0,7000);
    }



    /***
     * Sends the location as JSON to Flutter over the method channel.
     */
    public void sendLocBroadcast(HashMap info)
    {

        if(info!=null)
        {
            // Serialised with org.json, so Dart receives a single JSON string.
            final String data = new JSONObject(info).toString();

            Log.i("sendLocBroadcast_loc", data);
            // The timer task runs off the main thread, and Flutter channel calls must be made on
            // the platform main thread, so the invoke is posted to MainActivity's UI thread.
            MainActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Dart's reply is ignored, because all three Result callbacks do nothing.
                    channel.invokeMethod("onLocationChanged", data, new MethodChannel.Result() {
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
            });
        }

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        if(timer!=null)
        {
            timer.cancel();
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onWorking() {

    }

    @Override
    public void onStop() {

    }
}
