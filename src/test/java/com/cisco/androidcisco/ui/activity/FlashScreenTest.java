/*
 * Tests the start from FlashScreen: the menu sync that fills the Channels table and the
 * MainActivity screen built from it, or ErrorActivity when the server is down and nothing is
 * stored. The server is started both before and after each test, so a test that stops it leaves it
 * up for the next. One test builds a delta by renaming, removing and adding entries in a copy of
 * the served data. It then checks the screen text and Channels columns such as status and
 * permissions, which column reads one value at a time by server id.
 */
package com.cisco.androidcisco.ui.activity;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.TextView;

import com.cisco.androidcisco.AppHost;
import com.cisco.androidcisco.R;
import com.cisco.androidcisco.Start;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.utils.Login;
import com.cisco.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/** The start from FlashScreen through the menu sync to the main screen, or to ErrorActivity. */
@RunWith(RobolectricTestRunner.class)
public class FlashScreenTest {

    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        AppHost.startServer();
    }

    @After
    public void serverUp() {
        // Two tests stop the server, so it is started again after each test.
        AppHost.startServer();
    }

    @Test
    public void startSyncsMenuAndOpensMainScreen() {
        String screen = Start.screen(Start.run(host));
        // Each child of Main is indented by two spaces under its section line.
        assertTrue(screen, screen.startsWith("Cisco\nLog in\nMain\n  Home\n  About us\n  Company site\n"));
        // Channel 24 is the log-in entry, and its stored title must match the row shown.
        assertEquals("Log in", column("title", "24"));
    }

    @Test
    public void serverDownWithoutMenuShowsErrorAndRefreshSyncs() {
        // Stopped before any start, so no menu is stored and the start must end on ErrorActivity.
        StandInServer.stop();
        Start.launch(host);
        ErrorActivity error = Start.shown(host, ErrorActivity.class, null);
        assertEquals(error.getString(R.string.content_error), ((TextView) error.findViewById(R.id.tv_text_error)).getText().toString());

        AppHost.startServer();
        // Refresh with the server back up must sync, open MainActivity and finish the error
        // screen.
        error.findViewById(R.id.buttonRefresh).performClick();
        MainActivity main = Start.shown(host, MainActivity.class, null);
        assertTrue(error.isFinishing());
        assertTrue(Start.screen(main).contains("Main\n  Home\n"));
    }

    /** A later start asks for the modified-only delta and applies it; with the server down it keeps the stored menu. */
    @Test
    public void laterStartAppliesDeltaOrKeepsStoredMenu() throws Exception {
        // The first run stores the full menu, which makes the run further down a later start.
        Start.run(host).finish();
        Path data = Path.of("stubs/data"), copy = Files.createTempDirectory("menu");
        try (Stream<Path> all = Files.walk(data)) {
            // Files.walk gives each directory before its contents, so targets exist before files
            // are copied in; the first path is stubs/data itself, which resolves to the existing
            // temp root, and REPLACE_EXISTING lets that copy pass.
            for (Path p : (Iterable<Path>) all::iterator) Files.copy(p, copy.resolve(data.relativize(p).toString()), REPLACE_EXISTING);
        }
        File menu = copy.resolve("apps/default.json").toFile();
        JSONObject m = new JSONObject(new String(Files.readAllBytes(menu.toPath())));
        String later = "Wed, 02 Jul 2025 10:00:00 GMT";
        // Main is the first top-level item, and its children array is edited in place.
        JSONArray main = m.put("lastModified", later).getJSONArray("items").getJSONObject(0).getJSONArray("items");
        // Child 7 is renamed, stamped as modified and loses its index.
        main.getJSONObject(7).put("pageName", "Video of the month").put("modified", later).remove("index");
        main.remove(2); // Company site (12)
        // The removal is also listed under deleted, with parent 1 and the same stamp.
        m.getJSONArray("deleted").put(new JSONObject().put("id", 12).put("parent", 1).put("at", later));
        // New HTML child 31 takes index 2, the slot Company site left, so it shows between About
        // us and Feeds.
        main.put(new JSONObject().put("id", 31).put("index", 2).put("contentType", "HTML").put("pageName", "What's new")
                .put("pageIcon", "http://images.example:8094/image?icon=new").put("created", later)
                .put("data", new JSONObject().put("source", "http://content.example:8093/files/page.html")));
        Files.write(menu.toPath(), m.toString().getBytes());
        // From here the server serves the edited copy.
        StandInServer.start(copy.toFile());

        MainActivity second = Start.run(host);
        String screen = Start.screen(second);
        assertTrue(screen, screen.contains("  About us\n  What's new\n  Feeds\n") && screen.contains("  Video of the month\n"));
        assertFalse(screen, screen.contains("Company site"));
        assertEquals("new", column("status", "31")); // only the delta marks what it adds
        assertEquals("guest;customer;partner;employee", column("permissions", "31")); // Main's roles, as a full sync gives them
        assertEquals(column("permissions", "31"), column("permissions", "17"));

        second.finish();
        StandInServer.stop();
        // With the server down, a third start must rebuild the same screen from the stored menu.
        assertEquals(screen, Start.screen(Start.run(host)));
    }

    /**
     * Returns the value of the first row whose server_id matches, closing the cursor before it
     * returns.
     */
    private static String column(String name, String serverId) {
        Cursor c = AppHost.app().getContentResolver().query(CiscoContract.Channels.CONTENT_URI,
                new String[]{name}, "server_id = ?", new String[]{serverId}, null);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    /** The stored user type is the role the menu is asked for: an employee also gets the Employees section. */
    @Test
    public void menuFollowsStoredRole() {
        // User type "4" and the saved-login flag are both stored before the start, which then
        // shows the employee menu.
        Login.SetUserType(AppHost.app(), "4");
        Login.SetSaveLogin(AppHost.app(), true);
        String screen = Start.screen(Start.run(host));
        // The Employees section and its one child come last, after Main's Settings row.
        assertTrue(screen, screen.endsWith("  Settings\nEmployees\n  Employee news\n"));
    }
}
