/*
 * Covers two ways a signed-in employee loses the session. Expiring the token, then pausing and
 * resuming MainActivity, opens DialogCookieActivity, drops the session and leaves a guest drawer;
 * the dialog's button then leads to LoginFragment. Choosing "Log out" in the drawer shows a toast
 * and replaces the activity with a guest one. It clears the token, the saved-login flag and the
 * cookies, but keeps the remembered user name.
 */
package com.cisco.androidcisco.utils;

import static com.cisco.androidcisco.SignInHost.content;
import static com.cisco.androidcisco.SignInHost.drawer;
import static com.cisco.androidcisco.SignInHost.signedIn;
import static com.cisco.androidcisco.SignInHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.SignInHost;
import com.cisco.androidcisco.ui.activity.DialogCookieActivity;
import com.cisco.androidcisco.ui.activity.MainActivity;
import com.cisco.androidcisco.ui.fragment.LoginFragment;
import com.cisco.dft.oauth.utils.AuthPreferences;
import com.cisco.dft.oauth.utils.AuthUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The session check in onResume and the drawer's "Log out". */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void expiredSessionLogsOutAndOffersToLogInAgain() {
        SignInHost host = new SignInHost();
        MainActivity main = host.signIn("employee", false);
        SignInHost.expireToken();
        // Pausing first makes the resume a real return to the screen, and that return is what
        // triggers the session check.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // The expiry dialog comes up asynchronously, so the host keeps stepping until it is found.
        host.run(() -> host.find(DialogCookieActivity.class) != null);
        DialogCookieActivity expired = host.find(DialogCookieActivity.class);
        assertEquals("Log in Expired", expired.getTitle());
        assertFalse(signedIn());
        assertEquals("", AuthUtils.getAuth(main).accessToken);
        MainActivity guest = host.find(MainActivity.class);
        // A guest drawer starts with "Log in" and lacks the employee-only "Employee news" item.
        assertTrue(drawer(guest).startsWith("|Log in|") && !drawer(guest).contains("Employee news"));

        expired.findViewById(R.id.bt_push).performClick();
        host.step();
        assertTrue(content(host.find(MainActivity.class)) instanceof LoginFragment);
    }

    @Test
    public void logOutClearsTheSessionAndResyncsTheGuestMenu() {
        SignInHost host = new SignInHost();
        MainActivity main = host.signIn("employee", true);
        // A cookie is set first, so the cookie check after logout shows that logout removed it,
        // not that none existed.
        CookieManager.getInstance().setCookie("https://sso.corp.example", "ObSSOCookie=abc");
        host.openDrawerItem(main, "Log out");
        assertEquals("You are logged out", toast());
        // Logout finishes the signed-in activity; the guest checks below need the new MainActivity
        // to exist as well.
        host.run(() -> main.isFinishing() && host.find(MainActivity.class) != null);
        MainActivity guest = host.find(MainActivity.class);
        assertTrue(drawer(guest).startsWith("|Log in|") && !drawer(guest).contains("Employee news"));
        assertFalse(signedIn());
        assertEquals("Guest", Login.getUserType(guest));
        assertFalse(Login.IsSaveLogin(guest));
        assertEquals("", AuthUtils.getAuth(guest).accessToken);
        assertFalse(CookieManager.getInstance().hasCookies());
        // The remembered user name outlives logout, unlike the token and the saved-login flag
        // checked just above.
        assertEquals("employee", AuthPreferences.getRememberUser(guest));
    }
}
