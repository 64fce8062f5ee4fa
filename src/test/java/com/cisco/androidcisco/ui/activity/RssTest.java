/*
 * Opens the Feeds row of the Main menu and checks RssTabsActivity: one tab per feed, each tab's
 * page with its own rss_list. Items from both RSS 2.0 and Atom feeds show as title and date. A tap
 * on an item gives an HtmlActivity intent with the item's address and title. A second test
 * launches RssActivity directly on a feed the server lacks and expects the empty view's text.
 */
package com.cisco.androidcisco.ui.activity;

import static com.cisco.androidcisco.ContentScreens.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import com.cisco.androidcisco.AppHost;
import com.cisco.androidcisco.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** RSS 2.0 and Atom feeds, one tab each (type 2); a tap opens the item's page. */
@RunWith(RobolectricTestRunner.class)
public class RssTest {

    @Test
    public void oneTabAFeedListsRssAndAtomItems() {
        AppHost host = menu(null);
        ListActivity main = host.launch(ListActivity.class, list(ListActivity.class, "1", "Main"));
        AdapterView<?> menuRows = main.findViewById(R.id.lv_items);
        host.runUntil(() -> rows(menuRows).contains("Feeds"), 5000);
        tap(menuRows, "Feeds");
        host.runUntil(() -> host.find(RssTabsActivity.class) != null, 5000);
        RssTabsActivity screen = host.find(RssTabsActivity.class);
        TabLayout tabs = screen.findViewById(R.id.tabs);
        // The two tab titles read as one bar-joined string, one per feed.
        assertEquals("Blog|Updates", text(tabs));

        // The pager's adapter holds the tab pages; items 0 and 1 give the Blog and Updates lists.
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) ((ViewPager) screen.findViewById(R.id.pager)).getAdapter();
        AdapterView<?> blog = pages.getItem(0).getView().findViewById(R.id.rss_list);
        AdapterView<?> updates = pages.getItem(1).getView().findViewById(R.id.rss_list);
        // The two lists load on their own, so one wait covers both before either is compared.
        host.runUntil(() -> rows(blog).size() == 2 && rows(updates).size() == 2, 5000);
        // Items are listed newest first.
        assertEquals(Arrays.asList("Stacking explained|July 01 2025", "Partner summit recap|June 30 2025"), rows(blog));
        assertEquals(Arrays.asList("ISR 4000 software update|July 01 2025", "Branch routing guide|June 30 2025"), rows(updates));

        // Index 1 is the second Updates item, and it opens its page with its own title as NAME.
        tap(updates, 1);
        Intent page = next();
        assertEquals(HtmlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://content.example:8093/files/partner.html", page.getStringExtra("URL"));
        assertEquals("Branch routing guide", page.getStringExtra("NAME"));
    }

    @Test
    public void aFeedTheServerCannotFindShowsTheEmptyView() {
        AppHost.startServer();
        AppHost host = new AppHost();
        RssActivity screen = host.launch(RssActivity.class, new Intent(AppHost.app(), RssActivity.class)
                .putExtra("news_url", "http://content.example:8093/files/feeds/gone.xml").putExtra("NAME", "Gone"));
        View empty = screen.findViewById(R.id.empty);
        host.runUntil(() -> empty.getVisibility() == View.VISIBLE, 5000);
        // The text matches the one a failed data source shows.
        assertEquals("No content available.", text(empty));
    }
}
