/*
 * Walks one passcode through its life. Passcode sets it by entry and re-entry, with a mismatch in
 * between, then checks it on a later launch; ChangePasscode replaces it, and the old code fails
 * afterwards. enter types into the focus field and returns the header, so each prompt shows the
 * screen's state. matched reports that the screen finished OK with the match flag set. All the
 * screens share the stored code, so the steps must run in this order.
 */
package com.cisco.dft.oauth.passcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cisco.androidcisco.AppHost;
import com.cisco.androidcisco.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Passcode sets (enter, confirm) and checks a code; ChangePasscode replaces it. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

    private final AppHost host = new AppHost();

    private <T extends Activity> T open(Class<T> cls) {
        // Each screen is launched with a bare intent and no extras.
        return host.launch(cls, new Intent(AppHost.app(), cls));
    }

    /** Types the code; the header the screen shows then. */
    private static String enter(Activity screen, String code) {
        ((EditText) screen.findViewById(R.id.id_edittext_focus)).setText(code);
        // The header is read right after setText, so the screen's change in heading shows at once.
        return ((TextView) screen.findViewById(R.id.id_textview_head)).getText().toString();
    }

    private static boolean matched(Activity screen) {
        // A match needs all three: the screen finishing, RESULT_OK, and the "Passcode Match Flag"
        // extra true.
        return screen.isFinishing() && shadowOf(screen).getResultCode() == Activity.RESULT_OK
                && shadowOf(screen).getResultIntent().getBooleanExtra("Passcode Match Flag", false);
    }

    @Test
    public void setConfirmCheckAndChange() {
        Passcode set = open(Passcode.class);
        // Empty text leaves the screen on its first prompt, showing which mode it opened in.
        assertEquals("For security purposes, set your passcode", enter(set, ""));
        assertEquals("Re-enter your passcode", enter(set, "1234"));
        // After a mismatch the following two entries set and confirm the code again, as the next
        // lines show with 1234 twice.
        assertEquals("Passcode did not match. Please try again.", enter(set, "1235"));
        enter(set, "1234");
        enter(set, "1234");
        assertTrue(matched(set));

        Passcode check = open(Passcode.class);
        assertEquals("Enter your passcode", enter(check, ""));
        // A wrong code changes the header, and the screen stays open.
        assertEquals("Invalid Passcode. Please try again.", enter(check, "9999"));
        assertFalse(check.isFinishing());
        enter(check, "1234");
        assertTrue(matched(check));

        ChangePasscode change = open(ChangePasscode.class);
        assertEquals("Enter your current passcode", enter(change, ""));
        // The current code is accepted first, and then the new one is set and confirmed.
        assertEquals("Set your new passcode", enter(change, "1234"));
        assertEquals("Re-enter your passcode", enter(change, "4321"));
        enter(change, "4321");
        assertTrue(change.isFinishing());

        Passcode again = open(Passcode.class);
        // After the change, the old code 1234 is rejected and only 4321 matches.
        assertEquals("Invalid Passcode. Please try again.", enter(again, "1234"));
        enter(again, "4321");
        assertTrue(matched(again));
    }
}
