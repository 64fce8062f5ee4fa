/*
 * Tests the main activity's drawer and toolbar, using a shared AppHost and a MainActivity that
 * setUp starts with Start.run once the server is up. tap finds a drawer child by title across all
 * groups, clicks it at its flat list position and waits through Start.shown; content returns the
 * fragment in the container. One test checks the drawer text, checks that Feeds opens
 * RssTabsFragment and marks its item, and checks that the search box starts
 * SearchResultsTabsActivity with the query. The other test checks BACK from an item other than
 * Home.
 */
package com.cisco.androidcisco.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.cisco.androidcisco.AppHost;
import com.cisco.androidcisco.R;
import com.cisco.androidcisco.Start;
import com.cisco.androidcisco.ui.activity.MainActivity;
import com.cisco.androidcisco.ui.activity.SearchResultsTabsActivity;
import com.cisco.androidcisco.ui.adapters.MenuExpandableAdapter.MenuExpandableItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main shell's toolbar and drawer, the screens its items open, its search box, BACK. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    /**
     * JUnit creates a new instance for each test, so each test gets a fresh host from this field.
     */
    private final AppHost host = new AppHost();
    private MainActivity main;

    @Before
    public void setUp() {
        AppHost.startServer();
        main = Start.run(host);
    }

    /**
     * Walks every group and child and clicks the first child whose title matches.
     */
    private void tap(String title) {
        ExpandableListView list = main.findViewById(R.id.left_drawer);
        ExpandableListAdapter ad = list.getExpandableListAdapter();
        for (int g = 0; g < ad.getGroupCount(); g++)
            for (int c = 0; c < ad.getChildrenCount(g); c++)
                if (((MenuExpandableItem) ad.getChild(g, c)).getTitle().equals(title)) {
                    // The packed (group, child) position becomes the list's flat index, which
                    // counts group headers and the children of expanded groups. For example, if
                    // group 0 shows only its header and group 1 is expanded, child 3 of group 1 is
                    // at flat position 5 (headers at 0 and 1, children at 2 to 5).
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    // getChildAt takes an index among the views laid out on screen, so the first
                    // visible position is subtracted; the child index c is passed as the row id.
                    list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, c);
                    // Waits until MainActivity is the shown screen again before returning.
                    Start.shown(host, MainActivity.class, null);
                    return;
                }
        // Reached only when no child in any group has that title.
        throw new AssertionError("no drawer item " + title);
    }

    private Fragment content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void drawerItemOpensItsScreenAndSearchBoxOpensSearch() {
        String screen = Start.screen(main);
        // The screen text lists groups and their indented children, and marks locked items with
        // [locked].
        assertTrue(screen, screen.startsWith("Cisco\nLog in\nMain\n  Home\n") && screen.endsWith("  Partner portal [locked]\n  Settings\n"));
        assertTrue(content() instanceof HomeFragment);
        tap("Feeds");
        assertTrue(content() instanceof RssTabsFragment);
        assertEquals("Feeds", main.getSupportActionBar().getTitle());
        // mMenuAdapter is static on MainFragment; Feeds is child 3 of group 1, and its clicked
        // flag marks the current item.
        assertTrue(MainFragment.mMenuAdapter.getChild(1, 3).isClicked());

        EditText search = main.findViewById(R.id.editMenuItemSearch);
        search.performClick();
        search.setText("switch");
        main.findViewById(R.id.imgMenuItemSearch).performClick();
        // Start.shown waits for the search activity and returns it; the query extra carries the
        // typed text.
        assertEquals("switch", Start.shown(host, SearchResultsTabsActivity.class, null).getIntent().getStringExtra("query"));
    }

    /** S1: BACK from a drawer item other than Home goes to Home, under its title, past the items opened before. */
    @Test
    public void backFromAnotherItemReturnsHome() {
        tap("Feeds");
        tap("Products");
        assertTrue(content() instanceof ProductsFragment);
        // BACK is sent as a down event and then an up event, the pair a real key press produces.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Start.shown(host, MainActivity.class, null);
        // Two items were opened, yet a single BACK lands on Home rather than on Feeds; the
        // fragment is the assertion message.
        assertTrue(String.valueOf(content()), content() instanceof HomeFragment);
        assertTrue(MainFragment.mMenuAdapter.getChild(1, 0).isClicked());
        assertEquals("Home", main.getSupportActionBar().getTitle());
        // BACK must not close the activity.
        assertFalse(main.isFinishing());
    }
}
