package com.cisco.androidcisco;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cisco.androidcisco.ui.activity.FlashScreen;
import com.cisco.androidcisco.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README "Start"): the stand-in server on stubs/data, the program from its
 * launcher, the host's loop until the main screen shows, then what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Launches FlashScreen as the launcher does and runs the host until a new MainActivity shows. */
    public static MainActivity run(AppHost host) {
        host.step();
        MainActivity before = host.find(MainActivity.class);
        launch(host);
        return shown(host, MainActivity.class, before);
    }

    /** Runs the host until a newer activity of the class shows and the app's requests are done. */
    public static <T extends Activity> T shown(AppHost host, Class<T> cls, T before) {
        host.runUntil(() -> host.find(cls) != before
                && host.services.stream().allMatch(s -> shadowOf(s).isStoppedBySelf()), 20000);
        return host.find(cls);
    }

    public static FlashScreen launch(AppHost host) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return host.launch(FlashScreen.class, launcher.setClass(AppHost.app(), FlashScreen.class));
    }

    /** The toolbar title, then the drawer: groups, their children indented, counters and locks. */
    public static String screen(MainActivity main) {
        StringBuilder out = new StringBuilder(main.getSupportActionBar().getTitle() + "\n");
        ExpandableListView list = main.findViewById(R.id.left_drawer);
        ExpandableListAdapter ad = list.getExpandableListAdapter();
        for (int g = 0; g < ad.getGroupCount(); g++) {
            out.append(row(ad.getGroupView(g, list.isGroupExpanded(g), null, list))).append('\n');
            for (int c = 0; c < ad.getChildrenCount(g); c++)
                out.append("  ").append(row(ad.getChildView(g, c, false, null, list))).append('\n');
        }
        return out.toString();
    }

    private static String row(View v) {
        String s = ((TextView) v.findViewById(v.findViewById(R.id.group) != null ? R.id.group : R.id.txtMenuItemTitle)).getText().toString();
        View counter = v.findViewById(R.id.txtMenuCounterTitle), lock = v.findViewById(R.id.imgMenuProfile);
        if (counter != null && counter.getVisibility() == View.VISIBLE) s += " (" + ((TextView) counter).getText() + ")";
        if (lock != null && lock.getVisibility() == View.VISIBLE) s += " [locked]";
        return s;
    }

    @Test
    public void start() {
        AppHost.startServer();
        String screen = screen(run(new AppHost()));
        System.out.println("==== main screen ====\n" + screen + "=====================");
        assertTrue(screen, screen.contains("Log in\nMain\n  Home\n"));
    }
}
