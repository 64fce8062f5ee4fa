/*
 * Tests the offline files list end to end. The first test saves an EPUB from the reader and a PDF
 * whose download it completes by copying a file to the download manager's destination. It then
 * checks the drawer counter, the two rows and opening each one, and deletes a row through the
 * long-press action mode. The second test inserts Saved rows directly with bookmark and expects
 * the employee-only row to be hidden from the guest. It also opens a video with the row's date and
 * path and filters by title through newInstance. today formats the current date as the rows show
 * save dates.
 */
package com.cisco.androidcisco.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.ActionMode;
import android.widget.ListView;

import com.cisco.androidcisco.AppHost;
import com.cisco.androidcisco.HostShadows;
import com.cisco.androidcisco.R;
import com.cisco.androidcisco.Steps;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.epub.SplitPanel;
import com.cisco.androidcisco.ui.activity.EpubActivity;
import com.cisco.androidcisco.ui.activity.HomeVideoActivity;
import com.cisco.androidcisco.ui.activity.MainActivity;
import com.cisco.androidcisco.ui.activity.PdfActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Bookmarks saved from their screens, listed, counted, opened and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.LegacyDownloadRequest.class, HostShadows.Pdf.class, HostShadows.PdfPage.class})
public class MyOfflineFilesFragmentTest {

    // Renders row i through the adapter with no view to recycle and returns its text, so rows can
    // be read whether or not they are laid out.
    static String row(ListView list, int i) {
        return Steps.text(list.getAdapter().getView(i, null, list));
    }

    @Test
    public void savedFromTheirScreens_countedListedOpenedAndDeleted() throws Exception {
        AppHost.startServer();
        Steps.storage();
        AppHost host = new AppHost();
        MainActivity main = host.startMain();

        // The EPUB of the Documents source: downloaded, opened in the reader, saved.
        AppHost.openDrawerItem(main, "Documents");
        // The Documents list loads asynchronously; the test waits for three rows, the third being
        // the EPUB.
        host.runUntil(() -> main.findViewById(R.id.list_news) != null
                && ((ListView) main.findViewById(R.id.list_news)).getCount() == 3, 10000);
        ListView docs = main.findViewById(R.id.list_news);
        assertTrue(row(docs, 2).startsWith("Network field guide"));
        // Clicks position 2, the guide row checked above.
        docs.performItemClick(null, 2, 0);
        // Waits for both the reader activity and its SplitPanel fragment, which appear
        // asynchronously.
        host.runUntil(() -> host.find(EpubActivity.class) != null
                && host.find(EpubActivity.class).getFragmentManager().findFragmentById(R.id.MainLayout) != null, 10000);
        EpubActivity epub = host.find(EpubActivity.class);
        SplitPanel panel = (SplitPanel) epub.getFragmentManager().findFragmentById(R.id.MainLayout);
        // The reader opens at the book's first chapter.
        assertTrue(panel.getPage(), panel.getPage().endsWith("/OEBPS/chapter1.xhtml"));
        shadowOf(epub).clickMenuItem(R.id.it_save);
        host.runUntil(() -> "Bookmark saved".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The reader is finished before the PDF screen is launched.
        epub.finish();

        // A PDF from its screen: the download manager is asked for the file.
        Intent pdf = new Intent(AppHost.app(), PdfActivity.class);
        pdf.putExtra("URL", "http://content.example:8093/files/datasheet.pdf");
        pdf.putExtra("NAME", "Catalyst 9300 data sheet");
        pdf.putExtra("ID", "141");
        PdfActivity pa = host.launch(PdfActivity.class, pdf);
        shadowOf(pa).clickMenuItem(R.id.it_save);
        ShadowDownloadManager dm = shadowOf((DownloadManager) pa.getSystemService(Context.DOWNLOAD_SERVICE));
        // Saving a PDF issues exactly one download request, and its URI is the PDF's URL.
        assertEquals(1, dm.getRequestCount());
        assertEquals(pdf.getStringExtra("URL"), shadowOf(dm.getRequest(0)).getUri().toString());
        // The request's destination is where the app expects the finished file, so copying the
        // sample there lets the later open find it.
        File target = new File(shadowOf(dm.getRequest(0)).getDestination().getPath());
        Files.copy(new File("stubs/data/files/datasheet.pdf").toPath(), target.toPath()); // the download completes
        pa.finish();
        // One step after finishing, so that the main screen is back before its drawer is read.
        host.step();

        // The drawer row shows the count of unseen bookmarks after the title; two saves give 2.
        assertEquals("My offline files 2", Steps.drawerRow(main, "My offline files"));
        AppHost.openDrawerItem(main, "My offline files");
        host.runUntil(() -> main.findViewById(R.id.lv_my_offline_files) != null
                && ((ListView) main.findViewById(R.id.lv_my_offline_files)).getCount() == 2, 5000);
        ListView list = main.findViewById(R.id.lv_my_offline_files);
        // Rows show the title, the save date and, for the EPUB, the Documents source; the PDF was
        // launched without TYPE_CONTENT and has no trailing source.
        assertEquals("Network field guide " + today() + " Documents", row(list, 0));
        assertEquals("Catalyst 9300 data sheet " + today(), row(list, 1));
        assertEquals("My offline files", Steps.drawerRow(main, "My offline files")); // seen

        list.performItemClick(null, 1, 0);
        host.step();
        PdfActivity opened = host.find(PdfActivity.class);
        // The PDF opens from the local file path, not from its URL.
        assertEquals(target.getPath(), opened.getIntent().getStringExtra("URL"));
        assertEquals("0:300x200", HostShadows.Pdf.rendered.get(0)); // page 1 of 1, 300 x 200
        opened.finish();

        // Row 0 reopens the saved EPUB at the same chapter.
        list.performItemClick(null, 0, 0);
        host.runUntil(() -> host.find(EpubActivity.class) != null
                && host.find(EpubActivity.class).getFragmentManager().findFragmentById(R.id.MainLayout) != null, 5000);
        panel = (SplitPanel) host.find(EpubActivity.class).getFragmentManager().findFragmentById(R.id.MainLayout);
        assertTrue(panel.getPage(), panel.getPage().endsWith("/OEBPS/chapter1.xhtml"));
        host.find(EpubActivity.class).finish();
        host.step();

        // Long press selects the row; the action mode's delete removes it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // The fragment's private actionMode field is read by reflection, since the test has no
        // other handle on the action mode.
        MyOfflineFilesFragment fragment = (MyOfflineFilesFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ActionMode mode = ReflectionHelpers.getField(fragment, "actionMode");
        assertEquals("1 selected", mode.getTitle().toString());
        // Runs the action mode's delete item on the selected row.
        mode.getMenu().performIdentifierAction(R.id.it_del, 0);
        // Deletion completes asynchronously; the list is polled until one row remains, which must
        // be the PDF.
        host.runUntil(() -> list.getCount() == 1, 5000);
        assertEquals("Catalyst 9300 data sheet " + today(), row(list, 0));
    }

    // Inserts one Saved row with a fixed date, path and content; url and filename are built from
    // id, so id 3 gives filename 3.mp4, which joined to the path is the /sdcard/cisco/video/3.mp4
    // the second test expects.
    static void bookmark(String id, String title, String type, String userType) {
        ContentValues v = new ContentValues();
        v.put("news_id", id);
        v.put("title", title);
        v.put("type", type);
        v.put("user_type", userType);
        v.put("url", "http://content.example:8093/files/" + id);
        v.put("Date", "July 01 2025");
        v.put("content", "About " + title);
        v.put("path", "/sdcard/cisco/video");
        v.put("filename", id + ".mp4");
        v.put("active", 1);
        AppHost.app().getContentResolver().insert(CiscoContract.Saved.CONTENT_URI, v);
    }

    /** Rows of other roles stay hidden, the search query filters by title, and a video opens with its save date. */
    @Test
    public void listsTheUsersBookmarks_filtersByTitle_andOpensAVideoWithItsDate() {
        AppHost.startServer();
        AppHost host = new AppHost();
        MainActivity main = host.startMain();
        // The video has a null user_type, the handbook is employee only, and the guide carries two
        // roles separated by a semicolon, one of them guest.
        bookmark("3", "Campus network tour", "video_content", null);
        bookmark("30", "Employee handbook", "html", "employee");
        bookmark("31", "Partner guide", "html", "guest;partner");

        AppHost.openDrawerItem(main, "My offline files");
        // Two rows are expected, because the employee-only handbook stays hidden from the guest.
        host.runUntil(() -> main.findViewById(R.id.lv_my_offline_files) != null
                && ((ListView) main.findViewById(R.id.lv_my_offline_files)).getCount() == 2, 5000);
        ListView list = main.findViewById(R.id.lv_my_offline_files);
        assertEquals("Campus network tour July 01 2025", row(list, 0));
        assertEquals("Partner guide July 01 2025", row(list, 1));

        // Tapping a video row starts HomeVideoActivity with DATE, CONTENT and a URL joined from
        // path and filename.
        list.performItemClick(null, 0, 0);
        Intent video = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(HomeVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("July 01 2025", video.getStringExtra("DATE"));
        assertEquals("About Campus network tour", video.getStringExtra("CONTENT"));
        assertEquals("/sdcard/cisco/video/3.mp4", video.getStringExtra("URL"));

        // newInstance with a query builds a list filtered by title; commit is asynchronous, so the
        // count is polled.
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, MyOfflineFilesFragment.newInstance("guide")).commit();
        // Of the two visible titles, only Partner guide contains guide.
        host.runUntil(() -> ((ListView) main.findViewById(R.id.lv_my_offline_files)).getCount() == 1, 5000);
        assertEquals("Partner guide July 01 2025", row(main.findViewById(R.id.lv_my_offline_files), 0));
    }

    // Locale.US keeps the month name in English whatever the default locale is, matching the date
    // text the rows show.
    static String today() {
        return new SimpleDateFormat("MMMM dd yyyy", Locale.US).format(new Date());
    }
}
