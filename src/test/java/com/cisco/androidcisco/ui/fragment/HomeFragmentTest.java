/*
 * Robolectric tests of the phone home screen. The first speeds up the hero carousel and waits for
 * its titles to turn, then checks three news rows and which activity and extras each tap opens.
 * The second points the server at a feed file and checks that a failed load leaves the list empty,
 * shows a toast and hides the progress bar. opened steps the host and returns the newest activity
 * after checking its class.
 */
package com.cisco.androidcisco.ui.fragment;

import static com.cisco.androidcisco.AppHost.texts;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cisco.androidcisco.AppHost;
import com.cisco.androidcisco.R;
import com.cisco.androidcisco.ui.activity.HomeVideoActivity;
import com.cisco.androidcisco.ui.activity.HtmlActivity;
import com.cisco.androidcisco.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The phone home. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    /**
     * Steps once, so an activity started by a tap is created before it is read from the end of
     * host.activities.
     */
    private Activity opened(Class<? extends Activity> cls) {
        host.step();
        Activity a = host.activities.get(host.activities.size() - 1);
        assertEquals(cls, a.getClass());
        return a;
    }

    @Test
    public void heroCarouselAndCategorizedNews() {
        // The interval drops from 5 to 1, so the hero title changes within the 3000 ms waits
        // below.
        AppHost.startServerWith("apps/default.json", "\"heroImagesChangeInterval\": 5", "\"heroImagesChangeInterval\": 1");
        MainActivity main = host.startMain();
        ListView news = main.findViewById(R.id.home_news_list);
        host.runUntil(() -> news.getCount() == 3, 10000);
        // texts renders each text of a row view in brackets: title, date and category.
        assertEquals("[Catalyst 9300 ships][July 01 2025][Products]", texts(news.getAdapter().getView(0, null, news)));
        assertEquals("[Campus network tour][June 30 2025][Video]", texts(news.getAdapter().getView(2, null, news)));
        assertEquals(View.GONE, main.findViewById(R.id.material_progress_bar).getVisibility());

        TextView hero = main.findViewById(R.id.imageTitle);
        // The test waits for the first title and then the second, so the click below lands on the
        // partner slide.
        host.runUntil(() -> hero.getText().toString().equals("Catalyst 9300 launch"), 3000);
        host.runUntil(() -> hero.getText().toString().equals("Partner summit"), 3000);
        hero.performClick();
        assertEquals("http://content.example:8093/files/partner.html", opened(HtmlActivity.class).getIntent().getStringExtra("URL"));

        // Row 2 is the video item: it opens HomeVideoActivity with a YouTube URL and the HTML body
        // in CONTENT, while row 0 opens HtmlActivity with URL and NAME.
        news.performItemClick(null, 2, 0);
        Activity video = opened(HomeVideoActivity.class);
        assertEquals("https://www.youtube.com/watch?v=stnd1n", video.getIntent().getStringExtra("URL"));
        assertEquals("<p>A short tour of the campus network.</p>", video.getIntent().getStringExtra("CONTENT"));
        news.performItemClick(null, 0, 0);
        Activity page = opened(HtmlActivity.class);
        assertEquals("http://content.example:8093/files/page.html", page.getIntent().getStringExtra("URL"));
        assertEquals("Catalyst 9300 ships", page.getIntent().getStringExtra("NAME"));
    }

    /** A news feed the server does not have: the list stays empty and the error shows as a toast. */
    @Test
    public void newsErrorShowsAsToast() {
        AppHost.startServerWith("sources/newsfeed_categorized.json", null, null);
        MainActivity main = host.startMain();
        host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("Data can not be loaded at this time. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) main.findViewById(R.id.home_news_list)).getCount());
        // The progress bar must be hidden even though the load failed.
        assertEquals(View.GONE, main.findViewById(R.id.material_progress_bar).getVisibility());
    }
}
