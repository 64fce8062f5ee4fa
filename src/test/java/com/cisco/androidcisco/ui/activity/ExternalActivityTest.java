package com.cisco.androidcisco.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.cisco.androidcisco.AppHost;
import com.cisco.androidcisco.R;
import com.cisco.androidcisco.ui.fragment.HomeFragment;
import com.cisco.androidcisco.utils.ExternalData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The deep link. */
@RunWith(RobolectricTestRunner.class)
public class ExternalActivityTest {
    private final AppHost host = new AppHost();

    @After
    public void close() {
        // JUnit runs this after every test, failed ones included, so the host each test used is
        // always closed.
        host.close();
    }

    /** Follows the link from ExternalActivity through the start and the main screen to the page it opens. */
    private HtmlActivity follow(String link) {
        // The link goes in as the data of an ACTION_VIEW intent.
        host.launch(ExternalActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // The limit here is 20000 against 5000 elsewhere, since this one wait covers the whole
        // walk through the start and main screens.
        host.runUntil(() -> host.find(HtmlActivity.class) != null, 20000);
        return host.find(HtmlActivity.class);
    }

    @Test
    public void homeLinkOpensThePageAndProductsLinkWalksToTheProduct() {
        AppHost.startServer();
        // The path reads section, group, the word title, the encoded page title, then the scheme
        // and the rest of the page address; each assert below ties one of these to where it lands.
        HtmlActivity page = follow("androidcisco://Home/News/title/Partner%20summit/http/content.example:8093/files/partner.html");
        SharedPreferences stored = AppHost.app().getSharedPreferences("ciscoprefs", 0);
        assertEquals("Home", stored.getString("external", null));
        assertEquals("News", stored.getString("external_group", null));
        assertEquals("http://content.example:8093/files/partner.html", page.getIntent().getStringExtra("URL"));
        assertEquals("Partner summit", page.getIntent().getStringExtra("NAME"));
        // Index 1 is the second activity the host started, a FlashScreen, and it must carry the
        // external flag.
        assertTrue(((FlashScreen) host.activities.get(1)).getIntent().getBooleanExtra("external", false));
        page.finish();

        HtmlActivity product = follow("androidcisco://Products/Products/Switches/Catalyst%20Switches/Catalyst%209300");
        // The category stays percent-encoded in the preference, while the product name in NAME
        // arrives decoded.
        assertEquals("Catalyst%20Switches", stored.getString("products_category", null));
        assertEquals("Catalyst 9300", product.getIntent().getStringExtra("NAME"));
        assertEquals("http://content.example:8093/files/page.html", product.getIntent().getStringExtra("URL"));
    }

    /** A products link while the menu has no products page ends on the home screen. */
    @Test
    public void productsLinkWithoutAProductsPageOpensHome() {
        // With every "PRODUCTS" type turned into "HTML", the menu has no products page for the
        // link to reach.
        AppHost.startServerWith("apps/default.json", "\"PRODUCTS\"", "\"HTML\"");
        host.launch(ExternalActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("androidcisco://Products/Products/Switches")));
        // Waits for a MainActivity carrying main_external, not just any MainActivity.
        host.runUntil(() -> host.find(MainActivity.class) != null && host.find(MainActivity.class).getIntent().getBooleanExtra("main_external", false), 20000);
        MainActivity main = host.find(MainActivity.class);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
        // Once home is shown instead, the products flag must be off.
        assertFalse(ExternalData.isExternalProducts(main));
    }
}
