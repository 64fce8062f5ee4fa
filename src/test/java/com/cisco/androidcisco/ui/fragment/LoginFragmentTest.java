/*
 * Runs the sign-in flow as a guest on a phone through SignInHost's static helpers. At first the
 * drawer lacks the employee items; tapping the locked Partner portal item puts LoginFragment in
 * the content area, and submit drives its form. An empty username, an empty password and a wrong
 * password each give a toast and no sign-in. The correct password switches the content to an
 * HtmlFragment for the partner page. The test then checks the stored access level, the user
 * details from Login and the Users table, the extended drawer and the remembered user name.
 */
package com.cisco.androidcisco.ui.fragment;

import static com.cisco.androidcisco.SignInHost.content;
import static com.cisco.androidcisco.SignInHost.drawer;
import static com.cisco.androidcisco.SignInHost.signedIn;
import static com.cisco.androidcisco.SignInHost.submit;
import static com.cisco.androidcisco.SignInHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;

import com.cisco.androidcisco.SignInHost;
import com.cisco.androidcisco.database.CiscoContract;
import com.cisco.androidcisco.ui.activity.MainActivity;
import com.cisco.androidcisco.utils.Login;
import com.cisco.dft.oauth.utils.AuthPreferences;
import com.cisco.dft.oauth.utils.AuthUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** On a phone: a guest taps a locked drawer item, signs in on LoginFragment, the item opens. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    @Test
    public void lockedItemOpensAfterSignIn() {
        SignInHost host = new SignInHost();
        MainActivity main = host.start();
        // The guest's drawer has no Employee news item; the last checks expect it after sign-in.
        assertFalse(drawer(main).contains("Employee news"));
        host.openDrawerItem(main, "Partner portal");
        host.step();
        View form = content(main).getView();
        assertTrue(content(main) instanceof LoginFragment);

        // The boolean is true only on the final submit, after which Login.IsSaveLogin and the
        // remembered user are expected; an empty username is rejected before the password is
        // looked at.
        submit(form, "", "", false);
        // The double space is part of the expected message and must match exactly.
        assertEquals("Please  enter a username", toast());
        submit(form, "employee", "", false);
        assertEquals("Please enter a password", toast());
        submit(form, "employee", "customer-pass", false);
        // The rejection arrives asynchronously, so host.run polls until the toast starts with the
        // hint about the user name form.
        host.run(() -> toast().startsWith("Please try again with your user name (without @company.example)"));
        assertFalse(signedIn());

        submit(form, "employee", "employee-pass", true);
        // Polls until both the switch to HtmlFragment and access level 4 in the stored auth have
        // taken place.
        host.run(() -> content(main) instanceof HtmlFragment && "4".equals(AuthUtils.getAuth(main).accesslevel));
        assertEquals("You are logged in as employee", toast());
        // The HtmlFragment shown is the locked item's page, identified by its URL argument.
        assertTrue(content(main).getArguments().getString("URL").endsWith("/files/partner.html"));
        assertTrue(signedIn());
        assertEquals("Employee", Login.getUserType(main));
        assertEquals("Eve", Login.getUserFirstName(main));
        // The Users table must hold the signed-in user's id, last name and email; this cursor is
        // closed by hand.
        Cursor c = main.getContentResolver().query(CiscoContract.Users.CONTENT_URI,
                new String[]{"user_id", "user_lastname", "email"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("employee|Evans|eve.evans@company.example", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
        c.close();
        // The drawer text is joined with pipes, so these substrings show a Log out item and an
        // Employees group that starts with Employee news.
        assertTrue(drawer(main).contains("|Log out|") && drawer(main).contains("|Employees|Employee news"));
        assertEquals("employee", AuthPreferences.getRememberUser(main));
        assertTrue(Login.IsSaveLogin(main));
    }
}
