package com.baidu.rom.flash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;



import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Shared plumbing of the tests: waiting while the app's threads work, starting the services the
 * app asks for (Robolectric only records startService), and reading what the stand-ins of
 * stubs/ recorded (the su log and the server's report log).
 */
public final class TestSupport {
    private static final Map<Class<?>, ServiceController<? extends Service>> services =
            new HashMap<Class<?>, ServiceController<? extends Service>>();

    /** The test application the services above belong to: a new test starts with none. */
    private static Application servicesOwner;

    private TestSupport() {
    }

    private static void forgetServicesOfEarlierTests() {
        if (servicesOwner != app()) {
            services.clear();
            servicesOwner = app();
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition gives a non-null, non-false value. */
    public static <T> T waitFor(Callable<T> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            ShadowLooper.idleMainLooper();
            pumpServices();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + timeoutMillis + " ms");
            }
            Thread.sleep(50);
        }
    }

    /** Delivers every startService the app made to its service, created once per test. */
    @SuppressWarnings("unchecked")
    public static void pumpServices() throws Exception {
        forgetServicesOfEarlierTests();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(
                    intent.getComponent().getClassName());
            ServiceController<? extends Service> controller = services.get(type);
            if (controller == null) {
                controller = Robolectric.buildService(type, intent).create();
                services.put(type, controller);
            }
            controller.withIntent(intent).startCommand(0, 0);
        }
    }

    public static <T extends Service> T service(Class<T> type) {
        forgetServicesOfEarlierTests();
        ServiceController<? extends Service> controller = services.get(type);
        return controller == null ? null : type.cast(controller.get());
    }

    /** Forgets the services of the last test; call it from a test's @After. */
    public static void resetServices() {
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
    }

    /** The su stand-in's log (surefire sets SU_LOG). */
    public static File suLog() {
        return new File(System.getenv("SU_LOG"));
    }

    public static List<String> suCommands() throws Exception {
        File log = suLog();
        return log.exists() ? Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)
                : new ArrayList<String>();
    }

    /** Makes the su stand-in refuse root until the returned file is deleted. */
    public static File denyRoot() throws Exception {
        File deny = new File(suLog().getPath() + ".deny");
        Files.write(deny.toPath(), new byte[0]);
        return deny;
    }

    /** The reports the server stand-in received, one JSON line each. */
    public static List<String> serverRecords() throws Exception {
        File log = new File(System.getProperty("stub.records"));
        return log.exists() ? Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)
                : new ArrayList<String>();
    }
}
