// Stand-in for the JPush Android SDK (not served, and its push server can't be had here). It keeps
// what the SDK keeps on the device: this install's registration ID, made once by init, and the
// alias set for it, in the app's SharedPreferences.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    static final String PREFERENCES = "jpush";
    static final String KEY_REGISTRATION_ID = "registration_id";
    static final String KEY_ALIAS = "alias";
    private static final String TAG = "JPush";
    private static boolean debug;

    public static void setDebugMode(boolean enable) {
        debug = enable;
    }

    public static void init(Context context) {
        SharedPreferences preferences = preferences(context);
        if (getRegistrationID(context).isEmpty()) {
            // The ID is made here at once from a random UUID, while JPush gets it from its server
            // after init.
            preferences.edit().putString(KEY_REGISTRATION_ID, UUID.randomUUID().toString().replace("-", "")).apply();
        }
        log("init, registration ID " + getRegistrationID(context));
    }

    public static String getRegistrationID(Context context) {
        return preferences(context).getString(KEY_REGISTRATION_ID, "");
    }

    /**
     * The alias is stored at once with no callback, while JPush reports the result through
     * JPushMessageReceiver.onAliasOperatorResult.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        if (getRegistrationID(context).isEmpty()) {
            log("setAlias " + sequence + " ignored: init has not been called");
            return;
        }
        preferences(context).edit().putString(KEY_ALIAS, alias).apply();
        log("setAlias " + sequence + ": " + alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        if (getRegistrationID(context).isEmpty()) {
            log("deleteAlias " + sequence + " ignored: init has not been called");
            return;
        }
        preferences(context).edit().remove(KEY_ALIAS).apply();
        log("deleteAlias " + sequence);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }
}
