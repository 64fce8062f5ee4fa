package com.cisco.androidcisco;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cisco.androidcisco.ui.activity.MainActivity;
import com.cisco.androidcisco.ui.adapters.MenuExpandableAdapter;
import com.cisco.androidcisco.ui.fragment.MainFragment;
import com.cisco.standin.StandInServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * The host's part under Robolectric, which runs no started service and opens no started activity by
 * itself: it starts the services and activities the app asks for and runs the main looper while
 * the app's background threads work.
 */
public class AppHost {

    public final List<Activity> activities = new ArrayList<>();
    public final List<Service> services = new ArrayList<>();
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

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
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(controller.get(), controller);
        activities.add(controller.get());
        return controller.get();
    }

    /** A configuration change, such as turning the device: the activity is made anew from its saved state. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T recreate(T activity) {
        ActivityController<T> controller = (ActivityController<T>) controllers.remove(activity);
        activities.remove(activity);
        controller.recreate();
        controllers.put(controller.get(), controller);
        activities.add(controller.get());
        return controller.get();
    }

    /** What the system does to an activity when a screen opened over it closes: pauses and resumes it. */
    public void returnTo(Activity activity) {
        controllers.get(activity).pause().resume();
    }

    /**
     * One round: start what was asked for, then run the main looper. Activities that finished are
     * retired before and after it, as the system does once the next one shows.
     */
    @SuppressWarnings("unchecked")
    public void step() {
        retire();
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
        retire();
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

    /** A copy of stubs/data in a temporary folder, for a test that changes the server's data. */
    public static File copyData() {
        try {
            Path from = new File("stubs/data").toPath(), to = Files.createTempDirectory("standin");
            try (Stream<Path> all = Files.walk(from)) {
                for (Path p : (Iterable<Path>) all::iterator) {
                    Path q = to.resolve(from.relativize(p).toString());
                    if (Files.isDirectory(p)) Files.createDirectories(q);
                    else Files.copy(p, q);
                }
            }
            return to.toFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Starts the server on a copy of stubs/data in which the text {@code from} of one file becomes
     * {@code to}; a null {@code to} leaves the file out.
     */
    public static void startServerWith(String file, String from, String to) {
        try {
            File data = copyData();
            Path q = new File(data, file).toPath();
            if (to == null) Files.delete(q);
            else Files.write(q, new String(Files.readAllBytes(q), StandardCharsets.UTF_8)
                    .replace(from, to).getBytes(StandardCharsets.UTF_8));
            StandInServer.start(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * What the system does to the activities that finished once the next one shows: pauses, stops
     * and destroys them and takes their windows down.
     */
    public void retire() {
        Instrumentation ins = InstrumentationRegistry.getInstrumentation();
        for (Activity a : activities) {
            if (!a.isFinishing() || a.isDestroyed()) continue;
            ins.callActivityOnPause(a);
            ins.callActivityOnStop(a);
            ins.callActivityOnDestroy(a);
            View decor = a.getWindow().getDecorView();
            if (decor.isAttachedToWindow()) a.getWindowManager().removeViewImmediate(decor);
        }
    }

    /** Finishes and retires every activity, so that no window of this test outlives it. */
    public void close() {
        for (Activity a : activities) a.finish();
        retire();
    }

    /** Starts the app from its launcher screen and returns the main screen once it shows. */
    public MainActivity startMain() {
        return Start.run(this);
    }

    /** Taps the drawer row (a group such as "Log in", or an item) with this title. */
    public static void openDrawerItem(MainActivity main, String title) {
        ExpandableListView list = main.findViewById(R.id.left_drawer);
        MenuExpandableAdapter menu = (MenuExpandableAdapter) list.getExpandableListAdapter();
        for (int g = 0; g < menu.getGroupCount(); g++) {
            if (title.equals(menu.getGroup(g).getTitle())) {
                list.performItemClick(menu.getGroupView(g, false, null, list),
                        list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
                return;
            }
            for (int c = 0; c < menu.getChildrenCount(g); c++) {
                if (title.equals(menu.getChild(g, c).getTitle())) {
                    list.expandGroup(g);
                    list.performItemClick(menu.getChildView(g, c, false, null, list),
                            list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
                    return;
                }
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    /** The texts of the visible text views under v, each in brackets. */
    public static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return "[" + ((TextView) v).getText() + "]";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
