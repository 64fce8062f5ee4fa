/*
 * IntentService that, on its worker thread, reads the stored OAuth token, checks it with
 * AuthUtils, and then ends the session through Logout. Either outcome of the check leads to the
 * same session logout.
 */
package com.cisco.androidcisco.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.cisco.androidcisco.utils.Logout;
import com.cisco.dft.oauth.database.DataHelper;
import com.cisco.dft.oauth.entities.EntityAuth;
import com.cisco.dft.oauth.utils.AuthUtils;

public class LoginCookieService extends IntentService {

    public LoginCookieService() {
        super("LoginCookieService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        DataHelper db = new DataHelper(getApplicationContext());
        EntityAuth entity = db.getToken();
        boolean  isInValid =  AuthUtils.isInValidToken(entity);
        if( isInValid)
        {
            logout(getApplicationContext());
        }
        else
        {
            logout(getApplicationContext());
        }
    }


    /**
     * Creates a Logout for the given context and runs its session logout.
     */
    private void logout(final Context context) {
        Logout logout = new Logout(context);
        logout.doSessionLogout();

    }

    public static void destroySession() {
    }


}
