/*
 * Signs in as the "partner" user, swaps the profile fragment into the main activity's container,
 * and reads every row of its contact list back as "header: value|" pairs. A single string
 * comparison then checks both the order and the content of the profile rows.
 */
package com.cisco.androidcisco.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.SignInHost;
import com.cisco.androidcisco.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile of the user who signed in. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileFragmentTest {

    @Test
    public void showsTheSignedInUser() {
        MainActivity main = new SignInHost().signIn("partner", false);
        // commitNow runs the replacement before it returns, so the fragment's view already exists
        // when the list is looked up on the next line.
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new UserProfileFragment()).commitNow();
        ListView list = SignInHost.content(main).getView().findViewById(R.id.lv_contact);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is inflated straight from the adapter with no recycled view, so the reading
            // does not depend on which rows the ListView has laid out.
            View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.lv_hdr_item)).getText()).append(": ")
                    .append(((TextView) row.findViewById(R.id.lv_item)).getText()).append('|');
        }
        assertEquals("CCO ID: partner|Full Name: Park|Entitlement: Partner|Email: pat.park@company.example|", rows.toString());
    }
}
