// The start command's launcher, with the Flutter stand-in (not a test, and not run by the test
// command). Android is the host here, run by Robolectric: the launcher creates MainActivity (after
// MyApplication, from the manifest), creates each service and activity that the app starts, and
// hands a finished activity's result back to MainActivity. Then it plays Dart, the device and the
// clock, one line of standard input at a time:
//   <channel> <method> [JSON arguments]   a call from Dart; its reply is printed when it comes
//   gps <lat> <lon>                       a fix from the GPS provider
//   wait <ms>                             lets the fake clock and the app's timers run
//   tap <view id name> / back             a click on a view, or system back, in the foremost screen
//   allow / deny                          answers the app's latest permission request
//   notification <JSON extras>            the push SDK's "notification opened" broadcast
// Every call that the native side makes to Dart is printed as "dart <- channel method arguments".
package io.flutter.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sydebex.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    public static void main(String[] args) {
        org.junit.runner.Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private Application app;
    private MainActivity main;
    private DartExecutor dart;
    private LocationManager locationManager;
    /** Activities that the app started, with the intent that started each. */
    private final Map<Activity, Intent> started = new LinkedHashMap<>();
    /** Calls from Dart whose reply has not been printed yet. */
    private final Map<DartExecutor.Reply, String> waiting = new LinkedHashMap<>();
    private int printedCalls;
    /** The permission request that the app made last and that has not been answered yet. */
    private Intent permissionRequest;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The device: location granted by the driver, GPS on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = main.getFlutterEngine().getDartExecutor();
        settle();
        // Dart's first call comes after Flutter's first frame: the app's start-up work runs first.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        settle();
        System.out.println("started; channels: " + dart.handlers.keySet());
        print();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split("\\s+", 3);
            try {
                if (words[0].equals("wait")) {
                    pass(Long.parseLong(words[1]));
                } else if (words[0].equals("gps")) {
                    gps(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                } else if (words[0].equals("tap")) {
                    foremost().findViewById(app.getResources().getIdentifier(words[1], "id", app.getPackageName())).performClick();
                } else if (words[0].equals("back")) {
                    foremost().onBackPressed();
                } else if (words[0].equals("allow") || words[0].equals("deny")) {
                    answer(words[0].equals("allow"));
                } else if (words[0].equals("notification")) {
                    app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                            .setPackage(app.getPackageName()).putExtra("cn.jpush.android.EXTRA", line.split("\\s+", 2)[1]));
                } else {
                    waiting.put(dart.call(words[0], words[1], words.length > 2 ? words[2] : null), words[0] + " " + words[1]);
                }
                settle();
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            print();
        }
    }

    /** Runs what is due on the main thread, and starts and finishes activities and services as Android would. */
    private void settle() {
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; changed = true) {
                String name = intent.getComponent().getClassName();
                System.out.println("service started: " + name);
                Robolectric.buildService(Launcher.<Service>load(name), intent).create().startCommand(0, 1);
            }
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; changed = true) {
                String name = intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
                System.out.println("activity started: " + name + " " + JSON.toJSONString(extras(intent)));
                if (intent.getComponent() == null || name.equals(main.getClass().getName())) {
                    if (name.equals(PackageManager.ACTION_REQUEST_PERMISSIONS)) {
                        permissionRequest = intent;
                    }
                    continue; // a system screen such as the permission dialog, or the running MainActivity (singleTop)
                }
                Activity activity = Robolectric.buildActivity(Launcher.<Activity>load(name), intent).setup().get();
                started.put(activity, intent);
                List<String> shown = new ArrayList<>();
                show(activity.getWindow().getDecorView(), shown);
                System.out.println("activity shown: " + name + " " + shown);
            }
            for (Iterator<Map.Entry<Activity, Intent>> it = started.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Activity, Intent> entry = it.next();
                if (entry.getKey().isFinishing()) {
                    it.remove();
                    int code = shadowOf(entry.getKey()).getResultCode();
                    Intent data = shadowOf(entry.getKey()).getResultIntent();
                    System.out.println("activity finished: " + entry.getKey().getClass().getName() + " result " + code);
                    shadowOf(main).receiveResult(entry.getValue(), code, data);
                    changed = true;
                }
            }
        }
    }

    /** Lets ms pass, in steps of at most a second, on the fake clock and for the app's own timer threads. */
    private void pass(long ms) throws InterruptedException {
        while (ms > 0) {
            long step = Math.min(ms, 1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            Thread.sleep(step);
            settle();
            print();
            ms -= step;
        }
    }

    /** The screen on top: the last activity that the app started and that is still open. */
    private Activity foremost() {
        Activity top = null;
        for (Activity activity : started.keySet()) {
            top = activity;
        }
        if (top == null) {
            throw new IllegalStateException("no screen that the app started is open");
        }
        return top;
    }

    /** Answers the latest permission request as Android does: the device then holds, or lacks, each permission. */
    private void answer(boolean allow) {
        if (permissionRequest == null) {
            throw new IllegalStateException("no permission request is open");
        }
        String[] permissions = permissionRequest.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        if (allow) {
            shadowOf(app).grantPermissions(permissions);
        } else {
            shadowOf(app).denyPermissions(permissions);
        }
        int[] results = new int[permissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The system screen's result, which Activity hands to onRequestPermissionsResult with the request's code.
        shadowOf(main).receiveResult(permissionRequest, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        permissionRequest = null;
    }

    /** What a person sees: the texts of the views, and the page that each WebView loaded. */
    private static void show(View view, List<String> shown) {
        if (view instanceof WebView) {
            shown.add("web page " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            shown.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }

    private void gps(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
    }

    private void print() {
        List<DartExecutor.Call> calls;
        synchronized (dart.calls) {
            calls = new ArrayList<>(dart.calls.subList(printedCalls, dart.calls.size()));
        }
        printedCalls += calls.size();
        for (DartExecutor.Call call : calls) {
            System.out.println("dart <- " + call.channel + " " + call.method + " " + JSON.toJSONString(call.arguments));
        }
        for (Iterator<Map.Entry<DartExecutor.Reply, String>> it = waiting.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<DartExecutor.Reply, String> entry = it.next();
            if (entry.getKey().answered) {
                it.remove();
                System.out.println("reply to " + entry.getValue() + ": " + entry.getKey().kind + " " + JSON.toJSONString(entry.getKey().value));
            }
        }
    }

    private static Map<String, Object> extras(Intent intent) {
        Map<String, Object> extras = new LinkedHashMap<>();
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                extras.put(key, intent.getExtras().get(key));
            }
        }
        return extras;
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> load(String name) {
        try {
            return (Class<T>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
