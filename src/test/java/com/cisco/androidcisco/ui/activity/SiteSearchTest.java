/*
 * Robolectric tests for the two search screens: each launches a screen with a "query" extra, waits
 * on the host until the result list fills from the server, then checks row texts and what a tap
 * opens. searchRouterNotes writes a sitesearch.json with a chosen number of HTML docs into a
 * copied data folder, starts StandInServer on it, and scrolls until every page is in. The paging
 * tests share it with totals of 25 and 20. The drawer test launches SearchResultsActivity twice,
 * the second time with a metadata extra that limits the results to one search path.
 */
package com.cisco.androidcisco.ui.activity;

import static com.cisco.androidcisco.ContentScreens.*;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cisco.androidcisco.AppHost;
import com.cisco.androidcisco.R;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The site search POST; html/pdf results open HtmlActivity, xml results open RssActivity. */
@RunWith(RobolectricTestRunner.class)
public class SiteSearchTest {

    @Test
    public void allContentAndMyBookmarksTabsOpenEachResultByType() {
        AppHost.startServer();
        AppHost host = new AppHost();
        // The Saved row is inserted before the screen launches, with only a title and the other
        // listed columns as empty strings, so it already exists when the My Bookmarks tab loads.
        ContentValues saved = new ContentValues();
        saved.put("title", "Switch guide");
        for (String column : new String[]{"news_id", "url", "type", "path", "filename"}) saved.put(column, "");
        AppHost.app().getContentResolver().insert(CiscoContract.Saved.CONTENT_URI, saved);
        SearchResultsTabsActivity screen = host.launch(SearchResultsTabsActivity.class,
                new Intent(AppHost.app(), SearchResultsTabsActivity.class).putExtra("query", "switch"));
        assertEquals("All Content|My Bookmarks", text(screen.findViewById(R.id.tabs)));
        AdapterView<?> results = screen.findViewById(R.id.lv_results);
        // The rows come from an asynchronous request, so the test polls for up to 5000 ms instead
        // of reading the list at once.
        host.runUntil(() -> rows(results).size() == 4, 5000);
        assertEquals(Arrays.asList("Catalyst 9300 switches|July 01 2025", "Catalyst 9300 data sheet|June 30 2025",
                "Switching blog|June 30 2025", "Troubleshooting switch ports"), rows(results));

        // Index 1 is the data sheet row, whose URL ends in .pdf, so the started intent must name
        // HtmlActivity and carry that URL.
        tap(results, 1);
        Intent pdf = next();
        assertEquals(HtmlActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("http://content.example:8093/files/datasheet.pdf", pdf.getStringExtra("URL"));
        // This row is tapped by its text, not its index; it is the xml result, so the test waits
        // for RssActivity to exist and then for its feed to hold two rows.
        tap(results, "Switching blog|June 30 2025");
        host.runUntil(() -> host.find(RssActivity.class) != null, 5000);
        AdapterView<?> feed = host.find(RssActivity.class).findViewById(R.id.rss_list);
        host.runUntil(() -> rows(feed).size() == 2, 5000);
        assertEquals("Stacking explained|July 01 2025", rows(feed).get(0));
    }

    @Test
    public void allContentPagesByTenUpToTheLastResult() throws Exception {
        // With ten results per page, 25 results take three fetches: 10, then 20, then 25.
        ListView results = searchRouterNotes(25);
        List<String> expected = new ArrayList<>();
        for (int i = 1; i <= 25; i++) expected.add("Router note " + i + "|July 01 2025");
        assertEquals(expected, rows(results));
    }

    @Test
    public void anEmptyPageAfterFullOnesKeepsTheResultsShown() throws Exception {
        // 20 results fill exactly two pages, so the third request finds nothing; the 20 rows must
        // stay and the list must stay visible.
        ListView results = searchRouterNotes(20);
        assertEquals(20, rows(results).size());
        assertEquals(View.VISIBLE, results.getVisibility());
    }

    /** All Content for "router" over that many results, scrolled until the last page is in. */
    private static ListView searchRouterNotes(int total) throws Exception {
        File data = AppHost.copyData();
        // The docs share one URL and one crawltime, so every row reads "July 01 2025", and a comma
        // goes before each doc except the first.
        StringBuilder docs = new StringBuilder("{\"docs\": [");
        for (int i = 1; i <= total; i++)
            docs.append(i > 1 ? "," : "").append("{\"title\": \"Router note ").append(i)
                    .append("\", \"cdcfiletype\": \"HTML\", \"url\": \"http://content.example:8093/files/page.html\", \"crawltime\": \"2025-07-01T09:00:00Z\"}");
        Files.write(new File(data, "sitesearch.json").toPath(), docs.append("]}").toString().getBytes());
        StandInServer.start(data);
        AppHost host = new AppHost();
        SearchResultsTabsActivity screen = host.launch(SearchResultsTabsActivity.class,
                new Intent(AppHost.app(), SearchResultsTabsActivity.class).putExtra("query", "router"));
        ListView results = screen.findViewById(R.id.lv_results);
        // Only the first page of ten is loaded before any scrolling.
        host.runUntil(() -> rows(results).size() == 10, 5000);
        // Each round scrolls by one list height; loading counts as done only when the row count
        // reaches the total and the loading footer is gone, within 10000 ms.
        host.runUntil(() -> { // scrolled to the end, the next page is asked for
            results.scrollListBy(results.getHeight());
            return rows(results).size() == total && results.getFooterViewsCount() == 0;
        }, 10000);
        return results;
    }

    @Test
    public void drawerSearchShowsOnePageAndTheSearchPathNarrowsItFromTheFirstResult() {
        AppHost.startServer();
        AppHost host = new AppHost();
        SearchResultsActivity screen = host.launch(SearchResultsActivity.class, new Intent(AppHost.app(), SearchResultsActivity.class)
                .putExtra("query", "switch").putExtra("name", "Home"));
        AdapterView<?> results = screen.findViewById(R.id.lv_results);
        host.runUntil(() -> rows(results).size() == 4, 5000);
        tap(results, "Troubleshooting switch ports");
        assertEquals("http://content.example:8093/files/page.html", next().getStringExtra("URL"));

        // The metadata extra carries a ciscoSearchPath of "Products", so the same query returns
        // only the two Catalyst rows.
        SearchResultsActivity narrowed = host.launch(SearchResultsActivity.class, new Intent(AppHost.app(), SearchResultsActivity.class)
                .putExtra("query", "switch").putExtra("name", "Home")
                .putExtra("metadata", "[{\"name\":\"ciscoSearchPath\",\"value\":\"Products\"}]"));
        AdapterView<?> inProducts = narrowed.findViewById(R.id.lv_results);
        host.runUntil(() -> rows(inProducts).size() == 2, 5000);
        assertEquals(Arrays.asList("Catalyst 9300 switches|July 01 2025", "Catalyst 9300 data sheet|June 30 2025"), rows(inProducts));
    }
}
