/*
 * A shared fixture for the SDK tests. The constructor starts StandInServer, grants the Robolectric
 * application fine-location permission and sets high-accuracy location mode. initUser then
 * initialises CSUserSession with a token credential provider and records every bus event. await,
 * awaitEvent and find poll that record while idling the main looper. runStartedServicesAfter plays
 * the system's part in running the services an action started.
 */
package com.elvetro.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.elvetro.sdk.credentialprovider.TokenElvetroCredentialProvider;
import com.elvetro.sdk.event.Event;
import com.elvetro.sdk.event.Type;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Starts the stand-in, inits the SDK as the app does, and waits for its asynchronous answers. */
final class SdkTestSupport {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list lets find iterate while the bus subscriber adds events; tests clear it
     * to forget earlier events.
     */
    final List<Event> events = new CopyOnWriteArrayList<>();

    SdkTestSupport() throws Exception {
        StandInServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    }

    CSUserSession initUser(String usageToken) {
        CSUserSession.init(app, new TokenElvetroCredentialProvider(usageToken));
        // The subscription is made before the session is returned, so events from the very first
        // calls on it are recorded.
        CSUserSession.getInstance().getEventBus().getObservable().subscribe(events::add);
        return CSUserSession.getInstance();
    }

    /** Idles the main looper (where Retrofit delivers) until the condition holds, at most 10 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of idling plus a 20 ms sleep, about 10 s; the loop stops as soon as
        // the condition holds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle and check, so a result posted during the final sleep still counts before
        // failing.
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in time");
        }
    }

    Event awaitEvent(Type type) throws InterruptedException {
        // find can return null until the event arrives; after await succeeds, the second lookup
        // finds it.
        await(() -> find(type) != null);
        return find(type);
    }

    /**
     * Returns the earliest recorded event of the given type, or null. Later events of the same
     * type stay hidden until events is cleared.
     */
    Event find(Type type) {
        for (Event event : events) {
            if (event.type == type) {
                return event;
            }
        }
        return null;
    }

    /** Does the action, then runs the services it started (as the system would), in order. */
    void runStartedServicesAfter(Runnable action) {
        action.run();
        // Idling first lets work the action posted to the main looper start its services before
        // the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Drains started-service intents in start order. Those with no component get an empty name
        // and are dropped, as are intents for any class other than the two services.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            if (name.equals(LocationService.class.getName())) {
                Robolectric.buildIntentService(LocationService.class, intent).create().handleIntent();
            } else if (name.equals(UserLocationUpdateService.class.getName())) {
                Robolectric.buildIntentService(UserLocationUpdateService.class, intent).create().handleIntent();
            }
        }
    }
}
