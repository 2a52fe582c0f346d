package com.mivorio.dev341420.app466740;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helper: plays the system's part for started services. Every startService() the code under
 * test made is delivered to one running instance of that service class, and the main looper is
 * run, until a condition holds.
 */
final class StartedServiceRunner {

    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private int startId;

    /** Makes an instance the tests created the one that started intents for its class reach. */
    void adopt(ServiceController<? extends Service> controller) {
        running.put(controller.get().getClass().getName(), controller);
    }

    void forget(Class<? extends Service> serviceClass) {
        running.remove(serviceClass.getName());
    }

    @SuppressWarnings("unchecked")
    void deliverStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = running.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                running.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** Runs started services and the main looper until the condition holds or time runs out. */
    boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            deliverStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
