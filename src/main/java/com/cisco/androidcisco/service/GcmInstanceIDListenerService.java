package com.cisco.androidcisco.service;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GcmInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "InstanceIDLS";

    /**
     * Called when the system determines that the tokens need to be refreshed. This is
     * also called if the server has deleted the InstanceID or requires that the application
     * issue new tokens.
     */
    @Override
    public void onTokenRefresh() {
        System.out.println("InstanceIDLSonTokenRefresh");
        // Token refresh is handed to RegistrationIntentService, which runs as a separate started
        // service.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
