/*
 * Walks the product screens from the Main menu's Products row on phone and tablet layouts: groups,
 * then categories, then products, then the product page intent. On the phone it also opens the A–Z
 * list. The phone group list has an A–Z header row first, so it shows four rows where the tablet
 * grid shows three. Two more tests launch screens directly: a search in a category, and a products
 * screen over an unreadable products file that must show the empty view. open waits for an
 * activity of a given class and returns it.
 */
package com.cisco.androidcisco.ui.activity;

import static com.cisco.androidcisco.ContentScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cisco.androidcisco.AppHost;
import com.cisco.androidcisco.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Product groups (6) -> categories (7) -> products (8) -> product page; A-Z (11); search in a category. */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

    @Test
    public void phoneWalksGroupCategoryProductAndTheAToZList() {
        AppHost host = menu(null);
        ListActivity main = host.launch(ListActivity.class, list(ListActivity.class, "1", "Main"));
        AdapterView<?> menuRows = main.findViewById(R.id.lv_items);
        host.runUntil(() -> rows(menuRows).contains("Products"), 5000);
        tap(menuRows, "Products");
        // open waits until the new screen exists before its list is read.
        AdapterView<?> groups = open(host, ProductsActivity.class).findViewById(R.id.lv_items);
        host.runUntil(() -> rows(groups).size() == 4, 5000);
        // The A–Z entry is row 0 of the phone list; the tablet grid further down has no such row.
        assertEquals(Arrays.asList("Products A–Z", "Data Center", "Routers", "Switches"), rows(groups));

        tap(groups, "Switches");
        AdapterView<?> categories = open(host, ProductCategoryActivity.class).findViewById(R.id.lv_items);
        host.runUntil(() -> rows(categories).size() == 2, 5000);
        assertEquals(Arrays.asList("Catalyst Switches", "Nexus Switches"), rows(categories));
        tap(categories, "Catalyst Switches");
        AdapterView<?> products = open(host, ProductSubCategoryActivity.class).findViewById(R.id.lv_items);
        host.runUntil(() -> rows(products).size() == 2, 5000);
        assertEquals(Arrays.asList("Catalyst 9300", "Catalyst 9200"), rows(products));
        tap(products, "Catalyst 9300");
        Intent page = next();
        assertEquals("http://content.example:8093/files/page.html", page.getStringExtra("URL"));
        assertEquals("Catalyst 9300", page.getStringExtra("NAME"));

        ((ListView) groups).getAdapter().getView(0, null, groups).performClick(); // the A-Z header
        // groups still refers to the earlier ProductsActivity's list, so the A–Z screen opens from
        // it after the product walk.
        AdapterView<?> az = open(host, ProductAlphabetActivity.class).findViewById(R.id.lv_items);
        host.runUntil(() -> rows(az).size() == 9, 5000);
        // Letters are rows of their own: four letters plus five products make the nine rows,
        // sorted by name.
        assertEquals(Arrays.asList("C", "Catalyst 9200", "Catalyst 9300", "I", "ISR 4000", "N", "Nexus 9000", "U", "UCS C220"), rows(az));
        tap(az, "ISR 4000");
        assertEquals("ISR 4000", next().getStringExtra("NAME"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletWalksTheGridsUnderABreadcrumb() {
        AppHost host = menu(null);
        ListTabActivity main = host.launch(ListTabActivity.class, list(ListTabActivity.class, "1", "Main"));
        AdapterView<?> menuGrid = main.findViewById(R.id.gv_products);
        host.runUntil(() -> rows(menuGrid).contains("Products"), 5000);
        tap(menuGrid, "Products");
        AdapterView<?> groups = open(host, ProductsTabActivity.class).findViewById(R.id.gv_products);
        host.runUntil(() -> rows(groups).size() == 3, 5000);
        // Without the A–Z row, the tablet grid holds three groups.
        assertEquals(Arrays.asList("Data Center", "Routers", "Switches"), rows(groups));

        tap(groups, "Switches");
        ProductCategoryTabActivity category = open(host, ProductCategoryTabActivity.class);
        AdapterView<?> categories = category.findViewById(R.id.gv_products_category);
        host.runUntil(() -> rows(categories).size() == 2, 5000);
        tap(categories, "Catalyst Switches");
        ProductSubCategoryTabActivity sub = open(host, ProductSubCategoryTabActivity.class);
        AdapterView<?> products = sub.findViewById(R.id.gv_products_category);
        host.runUntil(() -> rows(products).size() == 2, 5000);
        // The breadcrumb is the parent view of tv_product, and its text joins Main, the group and
        // the category.
        assertEquals("Main|Switches|Catalyst Switches", text((View) sub.findViewById(R.id.tv_product).getParent()));
        assertEquals(Arrays.asList("Catalyst 9300", "Catalyst 9200"), rows(products));
        tap(products, "Catalyst 9200");
        Intent page = next();
        assertEquals("Catalyst 9200", page.getStringExtra("NAME"));
        // The page opened from the tablet grid is flagged with IS_PRODUCTS.
        assertTrue(page.getBooleanExtra("IS_PRODUCTS", false));

        sub.findViewById(R.id.tv_product).performClick(); // back to the groups: both levels close
        assertTrue(sub.isFinishing());
        // receiveResult hands sub's result code to category by hand, and category must then finish
        // as well.
        shadowOf(category).receiveResult(sub.getIntent(), shadowOf(sub).getResultCode(), null);
        assertTrue(category.isFinishing());
    }

    @Test
    public void searchInACategoryThenInASubcategoryOpensTheProduct() {
        AppHost.startServer();
        AppHost host = new AppHost();
        // The extras scope the search: the query text, the type category, the category name and
        // the section name.
        host.launch(SearchResultsProductsActivity.class, new Intent(AppHost.app(), SearchResultsProductsActivity.class)
                .putExtra("query", "catalyst").putExtra("bundle.options.type", "category")
                .putExtra("bundle.options.category", "Switches").putExtra("bundle.options.name", "Products"));
        AdapterView<?> found = host.find(SearchResultsProductsActivity.class).findViewById(R.id.lv_items);
        host.runUntil(() -> rows(found).size() == 2, 5000);
        assertEquals(Arrays.asList("Catalyst 9300", "Catalyst 9200"), rows(found));

        tap(found, "Catalyst 9200");
        // A tap on a result starts a second activity, so a count of two marks it as open.
        host.runUntil(() -> host.activities.size() == 2, 5000);
        AdapterView<?> inSub = host.find(SearchResultsProductsActivity.class).findViewById(R.id.lv_items);
        host.runUntil(() -> rows(inSub).size() == 2, 5000); // every product of Catalyst Switches
        tap(inSub, "Catalyst 9200");
        Intent page = next();
        assertEquals(HtmlActivity.class.getName(), page.getComponent().getClassName());
        // This page is identified by the product's ID rather than by a URL.
        assertEquals("p-9200", page.getStringExtra("ID"));
    }

    @Test
    public void aFailingProductServerShowsTheEmptyView() throws Exception {
        File data = AppHost.copyData();
        Files.write(new File(data, "products.json").toPath(), "{\"docs\": [0]}".getBytes()); // a doc it cannot read: the server answers 500
        AppHost host = menu(data);
        ProductsActivity screen = host.launch(ProductsActivity.class, new Intent(AppHost.app(), ProductsActivity.class)
                .putExtra("ProductsFragment.CHANNEL_ID", String.valueOf(id("18"))).putExtra("ProductsFragment.CHANNEL_TITLE", "Products"));
        View empty = screen.findViewById(R.id.empty);
        // The test passes once the empty view turns visible; its text is not checked here.
        host.runUntil(() -> empty.getVisibility() == View.VISIBLE, 5000);
    }

    /**
     * Generic in the activity class, so callers get the typed screen without a cast; find is
     * called once in the wait and once for the return.
     */
    static <T extends android.app.Activity> T open(AppHost host, Class<T> screen) {
        host.runUntil(() -> host.find(screen) != null, 5000);
        return host.find(screen);
    }
}
