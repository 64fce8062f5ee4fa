/*
 * Checks two sign-in rules against the test server. For each of four users, a password login
 * followed by a user-info fetch yields the role the app reports. A stored token validates only
 * until it is expired.
 */
package com.cisco.androidcisco.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cisco.androidcisco.AppHost;
import com.cisco.androidcisco.SignInHost;
import com.cisco.dft.oauth.connections.AuthConnection;
import com.cisco.dft.oauth.database.DataHelper;
import com.cisco.dft.oauth.entities.EntityAuth;
import com.cisco.dft.oauth.utils.AuthConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules sign-in rests on: the role each access level gives, the token's lifetime. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void accessLevelGivesRole() {
        AppHost.startServer();
        Context ctx = AppHost.app();
        // The auth library's environment is initialised from the context before AuthConnection is
        // used below.
        AuthConstants.initializeEnvironmentVariables(ctx);
        StringBuilder roles = new StringBuilder();
        for (String user : new String[]{"guest", "customer", "partner", "employee"}) {
            // Each pass stores this user's login before its user info is fetched and parsed, so
            // the role read next comes from this user and not from the previous one.
            new DataHelper(ctx).persistAuthDataIntoDB(new AuthConnection(ctx).loginRoc(user, user + "-pass"));
            Login.parseJsonNew(ctx, new AuthConnection(ctx).getUserInfo());
            roles.append(Login.getUserType(ctx)).append(Login.IsGuest(ctx) ? " (guest) " : " ");
        }
        assertEquals("Guest (guest) Customer Partner Employee ", roles.toString());
    }

    @Test
    public void tokenIsValidForItsLifetimeOnly() {
        Context ctx = AppHost.app();
        // Nothing is stored yet, so validation fails before any auth is persisted.
        assertFalse(Login.validateToken(ctx));
        EntityAuth auth = new EntityAuth();
        auth.accessToken = "token";
        new DataHelper(ctx).persistAuthDataIntoDB(auth);
        assertTrue(Login.validateToken(ctx));
        // After expireToken, the same stored auth no longer validates.
        SignInHost.expireToken();
        assertFalse(Login.validateToken(ctx));
    }
}
