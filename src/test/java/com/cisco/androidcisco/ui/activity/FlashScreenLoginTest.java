/*
 * Signs in as an employee through SignInHost, expires the token and launches FlashScreen again,
 * once with the remember flag and once without. With it, the session is renewed: the user is
 * signed in, the token is valid, the access level is "4" and the drawer lists Employee news.
 * Without it, the user drops to Guest with an empty access token. Neither run may open
 * DialogCookieActivity.
 */
package com.cisco.androidcisco.ui.activity;

import static com.cisco.androidcisco.SignInHost.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cisco.androidcisco.SignInHost;
import com.cisco.androidcisco.utils.Login;
import com.cisco.dft.oauth.utils.AuthUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The saved login: at start FlashScreen renews an expired session the user asked to remember. */
@RunWith(RobolectricTestRunner.class)
public class FlashScreenLoginTest {

    /** Signs in, lets the token expire and starts the app again; the MainActivity it opens. */
    private static MainActivity restartExpired(SignInHost host, boolean remember) {
        MainActivity before = host.signIn("employee", remember);
        SignInHost.expireToken();
        host.launch(FlashScreen.class, new Intent(SignInHost.app(), FlashScreen.class));
        // The check compares by identity, so it holds only once find returns a MainActivity other
        // than the one from sign-in.
        host.run(() -> host.find(MainActivity.class) != before);
        assertNull(host.find(DialogCookieActivity.class));
        return host.find(MainActivity.class);
    }

    @Test
    public void rememberedLoginSignsInAgainAtStart() {
        SignInHost host = new SignInHost();
        MainActivity main = restartExpired(host, true);
        assertTrue(signedIn());
        assertTrue(Login.validateToken(main));
        // The access level is waited for rather than asserted at once, as it may be set after the
        // screen opens.
        host.run(() -> "4".equals(AuthUtils.getAuth(main).accesslevel));
        assertTrue(SignInHost.drawer(main).contains("Employee news"));
    }

    @Test
    public void expiredLoginNotRememberedIsClearedAtStart() {
        MainActivity main = restartExpired(new SignInHost(), false);
        assertFalse(signedIn());
        assertEquals("Guest", Login.getUserType(main));
        assertEquals("", AuthUtils.getAuth(main).accessToken);
    }
}
