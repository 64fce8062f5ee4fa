package com.cisco.androidcisco;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.cisco.androidcisco.ui.fragment.MainFragment;
import com.cisco.standin.StandInServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric, which runs no started service and opens no started activity by
 * itself: it starts the services and activities the app asks for and runs the main looper while
 * the app's background threads work.
 */
public class AppHost {

    public final List<Activity> activities = new ArrayList<>();
    public final List<Service> services = new ArrayList<>();

    /** A host stands for a fresh process: the app's static state starts as a new process has it. */
    public AppHost() {
        MainFragment.mMenuAdapter = null;
        MainFragment.currentPos = MainFragment.currentGroupPos = -1;
    }

    public static void startServer() {
        StandInServer.start(new File("stubs/data").getAbsoluteFile());
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        activities.add(activity);
        return activity;
    }

    /** One round: start what was asked for, then run the main looper. */
    @SuppressWarnings("unchecked")
    public void step() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Service service = Robolectric.buildService((Class<? extends Service>) classOf(intent), intent).create().get();
            services.add(service);
            service.onStartCommand(intent, 0, services.size());
        }
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            launch((Class<? extends Activity>) classOf(intent), intent);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A host that also takes each finished activity through onPause, onStop and onDestroy, before
     * and after a round, as the system does before it starts the next activity (FlashScreen and
     * ErrorActivity unregister their receivers there).
     */
    public static AppHost closingFinished() {
        return new AppHost() {
            @Override
            public void step() {
                close();
                super.step();
                close();
            }

            private void close() {
                Instrumentation in = InstrumentationRegistry.getInstrumentation();
                for (Activity a : activities)
                    if (a.isFinishing() && !a.isDestroyed()) {
                        in.callActivityOnPause(a);
                        in.callActivityOnStop(a);
                        in.callActivityOnDestroy(a);
                    }
            }
        };
    }

    /** Runs rounds until the condition holds; fails after the timeout. */
    public void runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            step();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The newest open (not finishing) activity of the class, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T find(Class<T> cls) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i);
            if (cls.isInstance(a) && !a.isFinishing()) return (T) a;
        }
        return null;
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
