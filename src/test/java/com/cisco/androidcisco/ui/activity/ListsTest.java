/*
 * Opens list channels from the synced menu, once on the phone layout and once on an xlarge
 * landscape tablet layout. Each test checks the rows the list or grid shows and the intent a tap
 * produces. Rows read as bar-joined text, and most taps pick a row by that text.
 */
package com.cisco.androidcisco.ui.activity;

import static com.cisco.androidcisco.ContentScreens.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.AdapterView;

import com.cisco.androidcisco.AppHost;
import com.cisco.androidcisco.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The children of a list channel, grouped when their metadata says so; a tap opens the row's screen. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Test
    public void phoneListGroupsChildrenUnderTheirTitlesAndRoutesTaps() {
        AppHost host = menu(null);
        // Channel 14 is Library; its first row is a group header that joins the group title and
        // its subtitle, then the children follow.
        ListActivity screen = host.launch(ListActivity.class, list(ListActivity.class, "14", "Library"));
        AdapterView<?> rows = screen.findViewById(R.id.lv_items);
        host.runUntil(() -> rows(rows).size() == 5, 5000);
        assertEquals(Arrays.asList("Guides|Start here", "Overview", "Datasheet", "Links", "Partner site"), rows(rows));

        tap(rows, "Datasheet");
        // The datasheet opens in HtmlActivity with the list's title passed as TYPE_CONTENT.
        Intent page = next();
        assertEquals(HtmlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://content.example:8093/files/datasheet.pdf", page.getStringExtra("URL"));
        assertEquals("Library", page.getStringExtra("TYPE_CONTENT"));
        tap(rows, "Partner site");
        // A link row leaves the app with an ACTION_VIEW intent on the link's address.
        Intent link = next();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.acme.example/", link.getDataString());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletGridShowsChildrenAndOpensSettingsWithItsExtras() {
        AppHost host = menu(null);
        ListTabActivity screen = host.launch(ListTabActivity.class, list(ListTabActivity.class, "1", "Main"));
        AdapterView<?> grid = screen.findViewById(R.id.gv_products);
        // Settings is next to last, so its presence means the grid is nearly filled before the
        // full list is compared.
        host.runUntil(() -> rows(grid).contains("Settings"), 5000);
        assertEquals(Arrays.asList("Home", "About us", "Company site", "Feeds", "Library", "Documents", "Videos",
                "Video of the week", "Products", "My offline files", "Notifications", "Augmented reality",
                "Partner portal", "Settings", "Log in"), rows(grid));

        tap(grid, "Settings");
        Intent settings = next();
        assertEquals(SettingsAppActivity.class.getName(), settings.getComponent().getClassName());
        // ID holds, as a string, the value id() gives for server id 23.
        assertEquals(String.valueOf(id("23")), settings.getStringExtra("ID"));
        assertEquals("Main", settings.getStringExtra("TYPE_CONTENT"));
    }
}
