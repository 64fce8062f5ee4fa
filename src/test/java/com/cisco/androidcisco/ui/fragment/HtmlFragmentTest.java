/*
 * A single Robolectric test of HtmlActivity. It stores Large as the font size, opens a page by URL
 * and checks the WebView's loaded URL, its text zoom and the action bar title, then uses the share
 * and save menu items. The saved row read back from the Saved table is turned into the Intent the
 * bookmarks list would send: TYPE 1, with a file URL built from the path and filename columns. A
 * second HtmlActivity is launched with that Intent, and its delete item must finish the activity
 * and empty the table. Each step relies on the database state the previous one left, so the order
 * matters.
 */
package com.cisco.androidcisco.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;

import com.cisco.androidcisco.AppHost;
import com.cisco.androidcisco.R;
import com.cisco.androidcisco.Steps;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.ui.activity.HtmlActivity;
import com.cisco.androidcisco.utils.GlobalSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The web page screen, and the page saved from it opened again (TYPE 1). */
@RunWith(RobolectricTestRunner.class)
public class HtmlFragmentTest {
    /**
     * The page served by the local server; it is also the SEND_URL of the reopened bookmark.
     */
    static final String PAGE = "http://content.example:8093/files/page.html";

    @Test
    public void showsThePageInTheSettingsFontSize_savesIt_andTheSavedPageOpensAndIsDeleted() {
        AppHost.startServer();
        Steps.storage();
        AppHost host = new AppHost();
        // commit writes synchronously, so the Large choice is stored before the activity reads it
        // at launch.
        AppHost.app().getSharedPreferences(GlobalSettings.APP_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(GlobalSettings.APP_FONT_SIZE, "Large").commit();
        Intent i = new Intent(AppHost.app(), HtmlActivity.class);
        i.putExtra("URL", PAGE);
        i.putExtra("NAME", "Catalyst 9300 overview");
        i.putExtra("ID", "11");
        i.putExtra("TYPE_CONTENT", "Documents");
        HtmlActivity a = host.launch(HtmlActivity.class, i);
        WebView web = a.findViewById(R.id.webViewHome);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // Large maps to a text zoom of 150 (SettingsAppFragmentTest shows Small giving 75), so the
        // WebView zoom follows the stored preference.
        assertEquals(150, web.getSettings().getTextZoom());
        assertEquals("Catalyst 9300 overview", a.getSupportActionBar().getTitle());

        shadowOf(a).clickMenuItem(R.id.it_share);
        // Share opens an AlertDialog instead of starting an activity; only the dialog's title is
        // checked.
        assertEquals("Share with...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        shadowOf(a).clickMenuItem(R.id.it_save);
        // Saving completes asynchronously, so the test waits for the confirming toast before it
        // reads the table.
        host.runUntil(() -> "Bookmark saved".equals(ShadowToast.getTextOfLatestToast()), 10000);
        Intent saved = new Intent(AppHost.app(), HtmlActivity.class);
        try (Cursor c = a.getContentResolver().query(CiscoContract.Saved.CONTENT_URI,
                new String[] {"news_id", "type", "url", "path", "filename"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // news_id comes from the ID extra and url from the URL extra, while type is the
            // literal html.
            assertEquals("11 html " + PAGE, c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
            // The page is stored as an .mht file whose folder is the path column and whose name is
            // the filename column.
            assertTrue(c.getString(4).endsWith(".mht"));
            // As the bookmarks list opens it.
            saved.putExtra("TYPE", 1).putExtra("ID", c.getString(0)).putExtra("NAME", "Catalyst 9300 overview")
                    .putExtra("URL", "file:///" + c.getString(3) + "/" + c.getString(4)).putExtra("SEND_URL", PAGE);
        }

        HtmlActivity b = host.launch(HtmlActivity.class, saved);
        WebView savedWeb = b.findViewById(R.id.webViewHome);
        // The reopened screen loads the local file URL instead of the web address.
        assertEquals(saved.getStringExtra("URL"), shadowOf(savedWeb).getLastLoadedUrl());
        // File access has to be enabled for the WebView to read the file URL.
        assertTrue(savedWeb.getSettings().getAllowFileAccess());
        shadowOf(b).clickMenuItem(R.id.it_delete);
        // Delete finishes the activity, so the test waits for isFinishing before it checks the
        // table.
        host.runUntil(b::isFinishing, 5000);
        try (Cursor c = b.getContentResolver().query(CiscoContract.Saved.CONTENT_URI, null, null, null, null)) {
            // With a null projection every column is returned; a count of zero shows that the only
            // row was removed.
            assertEquals(0, c.getCount());
        }
    }
}
