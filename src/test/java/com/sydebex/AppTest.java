/*
 * Base class for the Robolectric tests. Before each test it launches MainActivity, takes the
 * engine's DartExecutor so tests can play Dart's calls, and creates LocationService from the
 * service start the app requested. After each test it destroys that service. idle moves the main
 * Looper's clock forward, and sent collects the arguments of native-to-Dart calls.
 */
package com.sydebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sydebex.loc_sdk_plugin.LocationService;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Starts the app as the launcher does; Dart is played through the engine's DartExecutor. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected ActivityController<MainActivity> main;
    protected DartExecutor dart;
    protected Intent serviceIntent;
    protected ServiceController<LocationService> service;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        // setup runs create, start and resume, so the activity has registered its channels and
        // asked to start the service before any test body runs.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        dart = main.get().getFlutterEngine().getDartExecutor();
        // Takes the next queued service start; AppStartTest expects it to name LocationService.
        serviceIntent = shadowOf(app).getNextStartedService();
        // Only create runs here, and stopService destroys the service after each test.
        service = Robolectric.buildService(LocationService.class, serviceIntent).create();
    }

    @After
    public void stopService() {
        service.destroy();
    }

    protected static void idle(long ms) {
        // Runs the main-Looper tasks due within ms of simulated time; idle(0) runs only the tasks
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The arguments of each call that the native side made to Dart on channel with method. */
    protected List<Object> sent(String channel, String method) {
        List<Object> arguments = new ArrayList<>();
        for (DartExecutor.Call call : dart.callsOf(channel, method)) {
            arguments.add(call.arguments);
        }
        return arguments;
    }
}
