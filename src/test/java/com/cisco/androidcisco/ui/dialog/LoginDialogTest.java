/*
 * Robolectric tests on a large-screen configuration that sign in through the login dialog using
 * SignInHost helpers, then check the toast, user type, drawer entries and remember-me preferences.
 * The first test submits a wrong password and then the right one in the same dialog with the
 * remember box checked. The second signs in from LoginSecurityDialogActivity with the box
 * unchecked.
 */
package com.cisco.androidcisco.ui.dialog;

import static com.cisco.androidcisco.SignInHost.content;
import static com.cisco.androidcisco.SignInHost.drawer;
import static com.cisco.androidcisco.SignInHost.signedIn;
import static com.cisco.androidcisco.SignInHost.submit;
import static com.cisco.androidcisco.SignInHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.cisco.androidcisco.SignInHost;
import com.cisco.androidcisco.ui.activity.LoginSecurityDialogActivity;
import com.cisco.androidcisco.ui.activity.MainActivity;
import com.cisco.androidcisco.ui.fragment.HtmlFragment;
import com.cisco.androidcisco.utils.Login;
import com.cisco.dft.oauth.utils.AuthPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** On a tablet: LoginDialog over MainActivity for a locked item, and in LoginSecurityDialogActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class LoginDialogTest {

    @Test
    public void lockedItemOpensAfterSignInAndTheBoxIsRemembered() {
        SignInHost host = new SignInHost();
        MainActivity main = host.start();
        host.openDrawerItem(main, "Partner portal");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The customer name is sent with the partner password, so sign-in fails: the toast asks
        // the user to try again, and signedIn stays false.
        submit(dialog.getWindow().getDecorView(), "customer", "partner-pass", true);
        host.run(() -> toast().startsWith("Please try again with your user name (without @cisco.com)"));
        assertFalse(signedIn());

        // The same dialog stays open after the failure and is reused for the second attempt.
        submit(dialog.getWindow().getDecorView(), "customer", "customer-pass", true);
        host.run(() -> content(main) instanceof HtmlFragment);
        assertFalse(dialog.isShowing());
        assertEquals("Customer", Login.getUserType(main));
        // The drawer text holds "|Log out|" but not "Employee news", so a customer sees the
        // sign-out entry and not the employee item.
        assertTrue(drawer(main).contains("|Log out|") && !drawer(main).contains("Employee news"));
        assertEquals("customer", AuthPreferences.getRememberUser(main));
        assertTrue(Login.IsSaveLogin(main));
    }

    @Test
    public void loginSecurityDialogActivityClosesOnSignIn() {
        SignInHost host = new SignInHost();
        MainActivity main = host.start();
        LoginSecurityDialogActivity screen = host.launch(LoginSecurityDialogActivity.class,
                new Intent(SignInHost.app(), LoginSecurityDialogActivity.class));
        submit(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "partner", "partner-pass", false);
        // Done when the dialog activity is finishing and the MainActivity found is a new instance,
        // not the one started above.
        host.run(() -> screen.isFinishing() && host.find(MainActivity.class) != main);
        assertEquals("You are logged in as partner", toast());
        assertEquals("Partner", Login.getUserType(main));
        assertFalse(Login.IsSaveLogin(main));
        // With the remember box unchecked, no user name is kept and the saved-login flag is false.
        assertEquals("", AuthPreferences.getRememberUser(main));
    }
}
