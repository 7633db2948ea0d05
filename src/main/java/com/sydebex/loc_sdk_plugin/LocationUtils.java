/*
 * Wraps Android's LocationManager for the GPS and network providers. startLocation registers a
 * listener for continuous updates, getLocations picks the most recent cached fix, and
 * getLocationInfo turns a Location into a map. Both LocationManager paths are guarded by
 * hasPermission, which accepts either fine or coarse location; without it they return quietly,
 * with nothing or with null. Providers the device does not list are skipped, so a device with only
 * GPS uses GPS alone.
 */
package com.sydebex.loc_sdk_plugin;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.HashMap;

/**
 * 设备定位：GPS（及网络）定位更新与最近一次位置
 */
public class LocationUtils {
    /**
     * Providers are checked in this order. In getLocations a tie keeps the earlier one, GPS,
     * because only a strictly newer time replaces the current choice.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static LocationUtils mInstance;

    public static LocationUtils getInstance() {
        if (mInstance == null) {
            mInstance = new LocationUtils();
        }
        return mInstance;
    }

    /**
     * Sends updates of each provider that the device has to listener, on the calling thread's
     * Looper. Does nothing without location permission.
     */
    public void startLocation(Context context, LocationListener listener) {
        if (!hasPermission(context)) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider)) {
                // A minimum time of 0 and a minimum distance of 0 ask for every update the
                // provider gives.
                manager.requestLocationUpdates(provider, 0, 0, listener);
            }
        }
    }

    /**
     * The newest last known location of the providers, or null.
     */
    public Location getLocations(Context context) {
        if (!hasPermission(context)) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : PROVIDERS) {
            // getLastKnownLocation gives null when a provider has no cached fix; such providers
            // are simply passed over.
            Location location = manager.getAllProviders().contains(provider) ? manager.getLastKnownLocation(provider) : null;
            // Keeps the fix with the larger getTime. Example: GPS at 1000 and network at 1500
            // gives the network fix; with both at 1000 the GPS fix stays.
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /**
     * latitude, longitude and time of the fix; empty for null.
     */
    public HashMap getLocationInfo(Location location) {
        // The keys are latitude and longitude as doubles and time as epoch milliseconds; a null
        // location gives an empty map.
        HashMap info = new HashMap();
        if (location != null) {
            info.put("latitude", location.getLatitude());
            info.put("longitude", location.getLongitude());
            info.put("time", location.getTime());
        }
        return info;
    }

    private static boolean hasPermission(Context context) {
        // Either grant is enough, so an app holding only coarse permission still passes this
        // check.
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
