/*
 * Tests the font size setting and the screens around it on a shared AppHost, which close tears
 * down after each test. fontSize reads the stored choice directly from the settings preferences,
 * fontPopup opens a screen's font popup and returns its list, and items joins the three entries.
 * The tests change the size through the settings popup and through the radio screen, and check
 * that HtmlActivity's WebView text zoom follows the choice. They also check that the about and
 * terms screens open, and that the walkthrough fragment hides the action bar and that Skip returns
 * to Home.
 */
package com.cisco.androidcisco.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cisco.androidcisco.AppHost;
import com.cisco.androidcisco.R;
import com.cisco.androidcisco.ui.activity.AboutAppActivity;
import com.cisco.androidcisco.ui.activity.FontSizePreferenceActivity;
import com.cisco.androidcisco.ui.activity.HtmlActivity;
import com.cisco.androidcisco.ui.activity.MainActivity;
import com.cisco.androidcisco.ui.activity.SettingsAppActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** On a phone: settings, about, the font size screen and the walkthrough. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAppFragmentTest {
    private final AppHost host = new AppHost();

    @After
    public void close() {
        // Runs after every test, including a failed one, to close the host.
        host.close();
    }

    private static String fontSize() {
        // Mode 0 is MODE_PRIVATE; null means no size has been stored yet.
        return AppHost.app().getSharedPreferences("cisco_settings", 0).getString("app_font_size", null);
    }

    /** Opens the font size popup of the screen and returns its list. */
    private static ListView fontPopup(Activity screen) {
        screen.findViewById(R.id.font_size).performClick();
        // Robolectric records the most recently shown popup window on the application's shadow.
        PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(R.id.listViewFonts);
    }

    private static String items(ListView list) {
        // Only the first three items are read, since the popup offers three sizes in these tests.
        return list.getAdapter().getItem(0) + "," + list.getAdapter().getItem(1) + "," + list.getAdapter().getItem(2);
    }

    @Test
    public void fontSizeAboutAndTermsInThatSize() {
        AppHost.startServer();
        MainActivity main = host.startMain();
        AppHost.openDrawerItem(main, "Settings");
        host.step();
        TextView size = main.findViewById(R.id.fontSubTitle);
        // The subtitle reads Normal before any choice is made.
        assertEquals("Normal", size.getText().toString());
        // Position 1 is Large in the popup's first order.
        fontPopup(main).performItemClick(null, 1, 1);
        assertEquals("Large", size.getText().toString());
        assertEquals("Large", fontSize());

        main.findViewById(R.id.about_app).performClick();
        host.step();
        AboutAppActivity about = host.find(AboutAppActivity.class);
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_version_1)).getText().toString());
        about.findViewById(R.id.tv_about_terms).performClick();
        host.step();
        WebView page = host.find(HtmlActivity.class).findViewById(R.id.webViewHome);
        assertEquals("http://www.company.example/web/mobile/terms.html", shadowOf(page).getLastLoadedUrl());
        // The terms page uses the zoom of 150 that goes with the Large choice made above, so the
        // size carries across screens.
        assertEquals(150, page.getSettings().getTextZoom());
    }

    /**
     * The font size choice: the chosen size moves to the top of the popup and is shown again on
     * the next visit; the font size screen stores its radio choice; pages read the size.
     */
    @Test
    public void fontSizeChoice() {
        Intent settings = new Intent(AppHost.app(), SettingsAppActivity.class).putExtra("TYPE_CONTENT", "Settings").putExtra("ID", "23");
        ListView fonts = fontPopup(host.launch(SettingsAppActivity.class, settings));
        fonts.performItemClick(null, 2, 2);
        assertEquals("Small", fontSize());
        // Traced through the clicks: position 2 picks Small and the list then reads
        // Small,Large,Normal, the chosen item trading places with the top one. Position 2 is then
        // Normal, giving Normal,Large,Small, and position 1 of that list picks Large.
        assertEquals("Small,Large,Normal", items(fonts));
        fonts.performItemClick(null, 2, 2);
        assertEquals("Normal", fontSize());
        fonts.performItemClick(null, 1, 1);
        // A new launch shows the stored Large in the subtitle and at the top of the popup,
        // followed by Normal and Small.
        Activity again = host.launch(SettingsAppActivity.class, settings);
        assertEquals("Large", ((TextView) again.findViewById(R.id.fontSubTitle)).getText().toString());
        assertEquals("Large,Normal,Small", items(fontPopup(again)));

        // Clicking the radio group's third child stores Small, and a new launch of the screen
        // shows that radio checked.
        Intent screen = new Intent(AppHost.app(), FontSizePreferenceActivity.class);
        ((RadioGroup) host.launch(FontSizePreferenceActivity.class, screen).findViewById(R.id.radioGroup)).getChildAt(2).performClick();
        assertEquals("Small", fontSize());
        RadioGroup radios = host.launch(FontSizePreferenceActivity.class, screen).findViewById(R.id.radioGroup);
        assertTrue(((RadioButton) radios.getChildAt(2)).isChecked());

        Intent page = new Intent(AppHost.app(), HtmlActivity.class).putExtra("URL", "http://content.example:8093/files/page.html").putExtra("NAME", "Page").putExtra("ID", "1");
        // Small gives a text zoom of 75, half of the 150 that Large gives.
        assertEquals(75, ((WebView) host.launch(HtmlActivity.class, page).findViewById(R.id.webViewHome)).getSettings().getTextZoom());
    }

    /** TutorialFragment, when started in the main screen: the walkthrough for the orientation; Skip goes home. */
    @Test
    public void tutorialWhenStarted() {
        AppHost.startServer();
        MainActivity main = host.startMain();
        // The fragment is put into the container with commitNow, so its WebView exists at once.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new TutorialFragment()).commitNow();
        WebView web = main.findViewById(R.id.webViewHome);
        assertEquals("https://www.appdemostore.com/m/5585035063197696", shadowOf(web).getLastLoadedUrl());
        // The walkthrough hides the action bar.
        assertFalse(main.getSupportActionBar().isShowing());
        main.findViewById(R.id.rl_skip).performClick();
        host.step();
        // Skip puts HomeFragment back in the container.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
    }
}
