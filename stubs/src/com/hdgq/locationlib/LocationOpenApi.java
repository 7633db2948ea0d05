// Stand-in for the location-upload SDK (not served, and its platform server can't be had here).
// It keeps the rules of the service on this device: init before auth, auth before anything else,
// and a note has to be started before it is sent. State belongs to the application given to init,
// as it belongs to one process on a phone. Every answer comes on the calling thread.
package com.hdgq.locationlib;

import android.content.Context;
import android.text.TextUtils;

import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocationOpenApi {
    public static final String CODE_NOT_INITIALISED = "100001";
    public static final String CODE_EMPTY_CREDENTIAL = "100002";
    public static final String CODE_NOT_RUNNING = "888884";
    public static final String CODE_NOT_AUTHORISED = "888889";
    /** How often, in milliseconds, a running note is to be sent. */
    public static final long SEND_INTERVAL = 60 * 1000;

    private static Context application;
    private static boolean authorised;
    private static final Set<String> running = new HashSet<>();

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        if (app != application) {
            application = app;
            authorised = false;
            running.clear();
        }
    }

    public static synchronized void auth(Context context, String appId, String appSecurity,
            String enterpriseSenderCode, String environment, OnResultListener listener) {
        if (application == null || application != context.getApplicationContext()) {
            listener.onFailure(CODE_NOT_INITIALISED, "init has not been called");
        } else if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecurity)
                || TextUtils.isEmpty(enterpriseSenderCode) || TextUtils.isEmpty(environment)) {
            authorised = false;
            listener.onFailure(CODE_EMPTY_CREDENTIAL, "a credential is empty");
        } else {
            // Any four non-empty strings authorise here, while the SDK's auth checks them with its
            // platform, which this stub never asks.
            authorised = true;
            List<ShippingNoteInfo> notes = new ArrayList<>();
            for (String key : running) {
                ShippingNoteInfo note = new ShippingNoteInfo();
                note.setShippingNoteNumber(key.substring(0, key.indexOf('\n')));
                note.setSerialNumber(key.substring(key.indexOf('\n') + 1));
                note.setInterval(SEND_INTERVAL);
                notes.add(note);
            }
            listener.onSuccess(notes);
        }
    }

    public static synchronized void start(Context context, String vehicleNumber, String driverName,
            String remark, ShippingNoteInfo[] notes, OnResultListener listener) {
        if (!authorised(context)) {
            listener.onFailure(CODE_NOT_AUTHORISED, "not authorised, call auth again");
            return;
        }
        for (ShippingNoteInfo note : notes) {
            running.add(key(note));
            note.setInterval(SEND_INTERVAL);
        }
        listener.onSuccess(Arrays.asList(notes));
    }

    public static synchronized void send(Context context, String vehicleNumber, String driverName,
            String remark, ShippingNoteInfo[] notes, OnSendResultListener listener) {
        List<ShippingNoteInfo> list = Arrays.asList(notes);
        if (!authorised(context)) {
            listener.onFailure(CODE_NOT_AUTHORISED, "not authorised, call auth again", list);
            return;
        }
        for (ShippingNoteInfo note : notes) {
            if (!running.contains(key(note))) {
                listener.onFailure(CODE_NOT_RUNNING, "note " + note.getShippingNoteNumber() + " is not started", list);
                return;
            }
            note.setInterval(SEND_INTERVAL);
        }
        listener.onSuccess(list);
    }

    public static synchronized void stop(Context context, String vehicleNumber, String driverName,
            String remark, ShippingNoteInfo[] notes, OnResultListener listener) {
        if (!authorised(context)) {
            listener.onFailure(CODE_NOT_AUTHORISED, "not authorised, call auth again");
            return;
        }
        for (ShippingNoteInfo note : notes) {
            running.remove(key(note));
        }
        listener.onSuccess(Arrays.asList(notes));
    }

    private static boolean authorised(Context context) {
        return authorised && application == context.getApplicationContext();
    }

    private static String key(ShippingNoteInfo note) {
        return note.getShippingNoteNumber() + "\n" + note.getSerialNumber();
    }
}
