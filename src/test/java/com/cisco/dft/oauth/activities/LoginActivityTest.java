package com.cisco.dft.oauth.activities;

import static com.cisco.androidcisco.SignInHost.submit;
import static com.cisco.androidcisco.SignInHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cisco.androidcisco.AppHost;
import com.cisco.androidcisco.R;
import com.cisco.androidcisco.ui.activity.AboutAppActivity;
import com.cisco.androidcisco.ui.activity.ErrorActivity;
import com.cisco.dft.oauth.utils.AuthPreferences;
import com.cisco.dft.oauth.utils.AuthUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J19: a caller starts the library's LoginActivity; config.nprd selects the password form. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void signsInAndOpensTheCallersNextScreen() {
        AppHost.startServer();
        AppHost host = new AppHost();
        Intent intent = new Intent(AppHost.app(), LoginActivity.class)
                .putExtra("nextActivity", AboutAppActivity.class)
                .putExtra("errorActivity", ErrorActivity.class)
                .putExtra("app_title", "Sales Connect");
        LoginActivity login = host.launch(LoginActivity.class, intent);
        assertEquals("Sales Connect", ((TextView) login.findViewById(R.id.apptitle)).getText().toString());
        View form = login.getWindow().getDecorView();
        submit(form, "partner", "employee-pass", true);
        host.runUntil(() -> toast().equals("Username & Password does not match"), 20000);
        assertFalse(login.isFinishing());

        submit(form, "partner", "partner-pass", true);
        host.runUntil(() -> host.find(AboutAppActivity.class) != null
                && "3".equals(AuthUtils.getAuth(login).accesslevel), 20000);
        assertTrue(login.isFinishing());
        assertEquals("partner", AuthUtils.getAuth(login).username);
        assertEquals(106, AuthUtils.getAuth(login).granttype);
        assertEquals("partner", AuthPreferences.getRememberUser(login));
    }
}
