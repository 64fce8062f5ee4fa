/*
 * Robolectric test of the settings dialog on a tablet layout. It opens Settings from the drawer,
 * picks a font size from the popup list, and checks the subtitle and the saved preference. It then
 * walks the About panel's terms and privacy pages in the dialog's WebView and closes the dialog
 * with Done.
 */
package com.cisco.androidcisco.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cisco.androidcisco.AppHost;
import com.cisco.androidcisco.R;
import com.cisco.androidcisco.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** On a tablet: the settings dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class SettingPrefDialogTest {
    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    @Test
    public void fontSizeAboutTermsAndPrivacy() {
        // The two strings replace text in apps/default.json, so the terms and privacy pages
        // asserted below load from the content.example base.
        AppHost.startServerWith("apps/default.json", "http://www.company.example/web/mobile/", "http://content.example:8093/web/mobile/");
        MainActivity main = host.startMain();
        AppHost.openDrawerItem(main, "Settings");
        // One step lets the dialog opened from the drawer show before it is read.
        host.step();
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.font_size).performClick();
        ListView fonts = shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.listViewFonts);
        // Position 2 of the font list is "Small"; the test requires it both in the subtitle and
        // saved under "app_font_size" in the "cisco_settings" preferences.
        fonts.performItemClick(null, 2, 2);
        assertEquals("Small", ((TextView) settings.findViewById(R.id.fontSubTitle)).getText().toString());
        assertEquals("Small", AppHost.app().getSharedPreferences("cisco_settings", 0).getString("app_font_size", null));

        settings.findViewById(R.id.about_app).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.incAbout).getVisibility());
        assertEquals("Version 1.0", ((TextView) settings.findViewById(R.id.tv_version_1)).getText().toString());
        WebView web = settings.findViewById(R.id.webViewSettings);
        settings.findViewById(R.id.item1).performClick();
        assertEquals("http://content.example:8093/web/mobile/terms.html", shadowOf(web).getLastLoadedUrl());
        // Back from a web page returns to the About panel, which must be visible again before the
        // privacy item is tapped.
        settings.findViewById(R.id.img_back).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.incAbout).getVisibility());
        settings.findViewById(R.id.item2).performClick();
        assertEquals("http://content.example:8093/web/mobile/privacy.html", shadowOf(web).getLastLoadedUrl());
        settings.findViewById(R.id.tv_settings_done).performClick();
        assertFalse(settings.isShowing());
    }
}
