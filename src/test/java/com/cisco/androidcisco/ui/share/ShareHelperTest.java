/*
 * Opens a page in HtmlActivity with one registered text/plain send target, taps the share menu
 * item, reads the chooser dialog's rows, then taps rows and checks the intent the app starts.
 * installSendTarget registers apps with the package manager before the chooser is built. share
 * opens a fresh chooser and returns its labels joined by commas. choose clicks a row of the latest
 * dialog and takes the activity that click started. The second test adds a Twitter package and
 * checks that its row takes the place of the Twitter fallback.
 */
package com.cisco.androidcisco.ui.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cisco.androidcisco.AppHost;
import com.cisco.androidcisco.R;
import com.cisco.androidcisco.Steps;
import com.cisco.androidcisco.ui.activity.HtmlActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The "Share with..." chooser of a page, with the Facebook and Twitter fallbacks. */
@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
    /**
     * The URL carries a port, a path and a query with "=" and "&", so the fallback links below
     * show how each reserved character is percent-encoded, e.g. ":" as %3A, "/" as %2F, "?" as %3F
     * and "&" as %26.
     */
    static final String PAGE = "http://content.example:8093/files/page.html?rev=3&lang=nl";
    HtmlActivity page;

    /** An installed app that takes text/plain ACTION_SEND. */
    static void installSendTarget(String pkg, String label) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        // The activity name is the package plus ".Send"; the first test checks the mail intent's
        // component against "com.example.mail.Send".
        ri.activityInfo.name = pkg + ".Send";
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = pkg;
        ri.nonLocalizedLabel = label;
        // Registered against an ACTION_SEND intent of type text/plain; the first test's row order
        // shows the chooser lists such targets before the two fallbacks.
        shadowOf(AppHost.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), ri);
    }

    /** Opens the page's chooser and returns its rows as they read. */
    String share() {
        shadowOf(page).clickMenuItem(R.id.it_share);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Share with...", shadowOf(chooser).getTitle());
        ListView rows = chooser.getListView();
        ListAdapter adapter = rows.getAdapter();
        StringBuilder sb = new StringBuilder();
        // A separator goes only before rows after the first, so Mail plus the fallbacks reads
        // "Mail, Facebook, Twitter".
        for (int i = 0; i < adapter.getCount(); i++) sb.append(i > 0 ? ", " : "").append(Steps.text(adapter.getView(i, null, rows)));
        return sb.toString();
    }

    Intent choose(int row) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
        // getNextStartedActivity hands back the oldest started intent and removes it, so each call
        // here sees the activity its own click started.
        return shadowOf(AppHost.app()).getNextStartedActivity();
    }

    @Before
    public void setUp() {
        AppHost.startServer();
        installSendTarget("com.example.mail", "Mail");
        // NAME becomes the share subject and the start of the tweet text checked below; URL is the
        // link that is shared.
        Intent i = new Intent(AppHost.app(), HtmlActivity.class).putExtra("URL", PAGE).putExtra("NAME", "Catalyst 9300").putExtra("ID", "11");
        page = new AppHost().launch(HtmlActivity.class, i);
    }

    @Test
    public void offersTheSendTargetsAndTheFallbacks() {
        assertEquals("Mail, Facebook, Twitter", share());

        Intent mail = choose(0);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("com.example.mail.Send", mail.getComponent().getClassName());
        assertEquals("Catalyst 9300 | " + PAGE, mail.getStringExtra(Intent.EXTRA_SUBJECT) + " | " + mail.getStringExtra(Intent.EXTRA_TEXT));

        // The chooser is opened again before each further choice, because choose acts on the
        // latest dialog.
        share();
        // The whole page URL is encoded into the u parameter, so its own "?rev=3&lang=nl" stays
        // part of the link rather than becoming parameters of the sharer.
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=http%3A%2F%2Fcontent.example%3A8093%2Ffiles%2Fpage.html%3Frev%3D3%26lang%3Dnl",
                choose(1).getDataString()); // the whole link, encoded
        share();
        // The tweet text is the name, a space and the link, all encoded, so the spaces become %20.
        assertEquals("https://twitter.com/intent/tweet?text=Catalyst%209300%20http%3A%2F%2Fcontent.example%3A8093%2Ffiles%2Fpage.html%3Frev%3D3%26lang%3Dnl",
                choose(2).getDataString());
    }

    /** An installed Twitter client replaces its fallback and gets subject and body together. */
    @Test
    public void anInstalledTwitterClientGetsSubjectAndBody() {
        installSendTarget("com.twitter.android", "Twitter app");
        // With a Twitter package installed, its row comes second and only the Facebook fallback
        // follows; the Twitter fallback no longer shows.
        assertEquals("Mail, Twitter app, Facebook", share());
        Intent tweet = choose(1);
        assertEquals("com.twitter.android", tweet.getComponent().getPackageName());
        // Unlike the mail target, which gets the name and the link in separate extras, this client
        // gets them joined by a space in EXTRA_TEXT.
        assertEquals("Catalyst 9300 " + PAGE, tweet.getStringExtra(Intent.EXTRA_TEXT));
    }
}
