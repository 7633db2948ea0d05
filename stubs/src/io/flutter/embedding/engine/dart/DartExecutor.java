// Stand-in for the Flutter engine's DartExecutor (not served here), with the Dart side that the
// launcher and the tests play: it keeps each channel's handler, hands Dart's calls to it, and
// records every call that the native side makes to Dart.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DartExecutor implements BinaryMessenger {
    /** A call from the native side to Dart. */
    public static final class Call {
        public final String channel;
        public final String method;
        public final Object arguments;

        Call(String channel, String method, Object arguments) {
            this.channel = channel;
            this.method = method;
            this.arguments = arguments;
        }
    }

    /** What the native side answered a call from Dart; answered stays false until it does. */
    public static final class Reply implements MethodChannel.Result {
        public volatile boolean answered;
        public String kind;
        public Object value;

        @Override
        public void success(Object result) {
            answer("success", result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            answer("error", errorCode + " " + errorMessage);
        }

        @Override
        public void notImplemented() {
            answer("notImplemented", null);
        }

        private void answer(String kind, Object value) {
            if (answered) {
                throw new IllegalStateException("Reply already submitted");
            }
            this.kind = kind;
            this.value = value;
            answered = true;
        }
    }

    public final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    public final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result callback) {
        calls.add(new Call(channel, method, arguments));
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    /** Dart calls method on channel with arguments given as JSON (null or "" for none). */
    public Reply call(String channel, String method, String json) throws JSONException {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        Object arguments = json == null || json.isEmpty() ? null : decode(new JSONTokener(json).nextValue());
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }

    /** Calls to Dart on channel with the given method, in order. */
    public List<Call> callsOf(String channel, String method) {
        List<Call> found = new ArrayList<>();
        synchronized (calls) {
            for (Call call : calls) {
                if (call.channel.equals(channel) && call.method.equals(method)) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    /** The types that Flutter's standard codec delivers: HashMap, ArrayList, Integer or Long, Double, String. */
    private static Object decode(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, decode(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(decode(array.get(i)));
            }
            return list;
        }
        if (json instanceof Long && (Long) json == ((Long) json).intValue()) {
            return ((Long) json).intValue();
        }
        return json == JSONObject.NULL ? null : json;
    }
}
