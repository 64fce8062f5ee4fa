/*
 * Drives data-source channels through MainActivity, ListActivity and DataSourceActivity, reading
 * each channel's unread count from the content provider along the way. The first test checks that
 * the count found at start shows on the main screen and in the menu row. It then checks that
 * opening the source brings that count back to zero, and that taps on item rows give intents for
 * the right activities. The second test edits a copy of the menu data to add three source channels
 * and seeds one count through the content resolver. It then checks each channel's count on its own
 * and opens a source that fails.
 */
package com.cisco.androidcisco.ui.activity;

import static com.cisco.androidcisco.ContentScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cisco.androidcisco.AppHost;
import com.cisco.androidcisco.R;
import com.cisco.androidcisco.Start;
import com.cisco.androidcisco.database.CiscoContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/** A data source's items (type 4) and the unread counters that MainActivity polls from allsources (type 10). */
@RunWith(RobolectricTestRunner.class)
public class DataSourcesTest {

    @Test
    public void counterPolledAtStartThenTheSourceItemsAndTheirTaps() {
        AppHost.startServer();
        AppHost host = new AppHost();
        MainActivity main = host.startMain();
        host.runUntil(() -> count("15") == 3, 5000); // three items added since the empty stamp
        host.returnTo(main);
        // The whole screen text is the assert's message, so a failure prints what was shown; the
        // count must appear in parentheses after the title.
        assertTrue(Start.screen(main), Start.screen(main).contains("\n  Documents (3)\n"));

        // Channel 1 is Main; its rows read as title and count joined by a bar.
        ListActivity lists = host.launch(ListActivity.class, list(ListActivity.class, "1", "Main"));
        AdapterView<?> menuRows = lists.findViewById(R.id.lv_items);
        host.runUntil(() -> rows(menuRows).contains("Documents|3"), 5000);
        tap(menuRows, "Documents|3");
        host.runUntil(() -> host.find(DataSourceActivity.class) != null, 5000);
        AdapterView<?> items = host.find(DataSourceActivity.class).findViewById(R.id.list_news);
        host.runUntil(() -> rows(items).size() == 3 && count("15") == 0, 5000); // opening the source clears its counter
        // The first row has title, date and section, the file rows title and file kind; the taps
        // below go by index into this order.
        assertEquals(Arrays.asList("Catalyst 9300 overview|July 01 2025|Switching", "Catalyst 9300 data sheet|PDF",
                "Network field guide|EPUB"), rows(items));

        // Index 0 is the page item, so its intent names HtmlActivity and carries the page address
        // in URL.
        tap(items, 0);
        // next() is read right after each tap, which pairs every intent with the tap before it.
        Intent page = next();
        assertEquals(HtmlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://content.example:8093/files/page.html", page.getStringExtra("URL"));
        // Index 2 is the EPUB row, which routes to EpubActivity instead.
        tap(items, 2);
        assertEquals(EpubActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void eachChannelOfAnAliasKeepsItsOwnCountAndAFailedSourceShowsTheEmptyView() throws Exception {
        File data = AppHost.copyData();
        // Inserts a LIST channel 26 with three DATA_SOURCE children ahead of the entry whose text
        // starts with id 24, by replacing that opening text; 260 and 261 share one source address,
        // 262 points at a path the server answers with 404.
        edit(data, "apps/default.json", "{\"id\": 24,", "{\"id\": 26, \"index\": 15, \"contentType\": \"LIST\", \"pageIcon\": \"\", \"pageName\": \"Sources\", \"items\": ["
                + "{\"id\": 260, \"index\": 0, \"contentType\": \"DATA_SOURCE\", \"pageIcon\": \"\", \"pageName\": \"Docs\", \"data\": {\"sourceUrl\": \"http://content.example:8093/api/sources/documents\"}},"
                + "{\"id\": 261, \"index\": 1, \"contentType\": \"DATA_SOURCE\", \"pageIcon\": \"\", \"pageName\": \"Docs again\", \"data\": {\"sourceUrl\": \"http://content.example:8093/api/sources/documents\"}},"
                + "{\"id\": 262, \"index\": 2, \"contentType\": \"DATA_SOURCE\", \"pageIcon\": \"\", \"pageName\": \"Gone\", \"data\": {\"sourceUrl\": \"http://content.example:8093/api/sources/gone\"}}]},"
                + "{\"id\": 24,");
        AppHost host = menu(data);
        ContentValues five = new ContentValues();
        five.put("count", 5);
        // An update matched on server_id changes only a row that already exists, so it runs after
        // menu(data); the 5 stored here plus the 3 new items polled give 8 below.
        AppHost.app().getContentResolver().update(CiscoContract.Channels.CONTENT_URI, five, "server_id = ?", new String[]{"260"});

        host.launch(MainActivity.class, new Intent(AppHost.app(), MainActivity.class)); // polls as it is created
        // 261 is waited on because it starts from zero, so any positive value means the poll has
        // run.
        host.runUntil(() -> count("261") > 0, 5000);
        assertEquals(8, count("260")); // 5 stored + 3 new
        assertEquals(3, count("261")); // 3 new, not the other channel's sum
        ListActivity sources = host.launch(ListActivity.class, list(ListActivity.class, "26", "Sources"));
        AdapterView<?> rows = sources.findViewById(R.id.lv_items);
        host.runUntil(() -> rows(rows).size() == 3, 5000);
        // Gone shows 0, as nothing was counted for that source.
        assertEquals(Arrays.asList("Docs|8", "Docs again|3", "Gone|0"), rows(rows));

        tap(rows, "Gone|0"); // the server answers 404
        host.runUntil(() -> host.find(DataSourceActivity.class) != null, 5000);
        // The empty view is fetched once the activity exists; the wait then covers the failed load
        // turning it visible.
        View empty = host.find(DataSourceActivity.class).findViewById(R.id.empty);
        host.runUntil(() -> empty.getVisibility() == View.VISIBLE, 5000);
        assertEquals("No content available.", text(empty));
    }
}
