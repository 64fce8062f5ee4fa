/*
 * Registers an in-memory AndroidKeyStore provider so the library's key code can run, then opts in
 * to fingerprint unlock on FingerPrintActivity and unlocks with FingerPrintAuthentication. KEYS is
 * shared by DeviceKeyStore and DeviceKeyGenerator, so a key generated under an alias can be read
 * back through the key store. The test then sets up the sensor and keyguard shadows and grants the
 * permission. It drives a failed read and then a successful one, checking the status text and the
 * result intent.
 */
package com.cisco.dft.oauth.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cisco.androidcisco.AppHost;
import com.cisco.androidcisco.R;
import com.cisco.androidcisco.ui.activity.AboutAppActivity;
import com.cisco.dft.oauth.activities.FingerPrintActivity;
import com.cisco.dft.oauth.utils.AuthPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/** Fingerprint opt-in (FingerPrintActivity) and unlock (FingerPrintAuthentication). */
@RunWith(RobolectricTestRunner.class)
public class FingerPrintAuthenticationTest {

    /** The device's AndroidKeyStore, which Robolectric lacks: keys in memory by alias. */
    static final Map<String, Key> KEYS = new HashMap<>();

    /**
     * Keeps only key entries, in KEYS; the certificate methods return null or false, and store and
     * load do nothing, so the map is the whole state.
     */
    public static class DeviceKeyStore extends KeyStoreSpi {
        public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        public Certificate[] engineGetCertificateChain(String alias) { return null; }
        public Certificate engineGetCertificate(String alias) { return null; }
        public Date engineGetCreationDate(String alias) { return null; }
        /**
         * The password and certificate chain are ignored; the key is put under its alias,
         * replacing any earlier one.
         */
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
        /**
         * Encoded-key entries are not kept.
         */
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { }
        public void engineSetCertificateEntry(String alias, Certificate cert) { }
        public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        /**
         * Enumerates the live key set of the map.
         */
        public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        public int engineSize() { return KEYS.size(); }
        public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        public boolean engineIsCertificateEntry(String alias) { return false; }
        public String engineGetCertificateAlias(Certificate cert) { return null; }
        public void engineStore(java.io.OutputStream out, char[] password) { }
        public void engineLoad(java.io.InputStream in, char[] password) { }
    }

    /**
     * engineInit with a KeyGenParameterSpec must come before engineGenerateKey, because that is
     * the only place alias is set; otherwise the key is stored under null.
     */
    public static class DeviceKeyGenerator extends KeyGeneratorSpi {
        private String alias;
        protected void engineInit(SecureRandom random) { }
        protected void engineInit(int size, SecureRandom random) { }
        protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
            // Any other spec type fails here with a ClassCastException.
            alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
        }
        protected SecretKey engineGenerateKey() {
            // Makes a 16-byte AES key and puts it in KEYS under the alias, where
            // DeviceKeyStore.engineGetKey finds it.
            SecretKey key = new SecretKeySpec(new byte[16], "AES");
            KEYS.put(alias, key);
            return key;
        }
    }

    @Test
    public void optInThenUnlockWithTheFingerprint() {
        // The check by name keeps a second test in the same JVM from building another provider
        // when one is already installed.
        if (Security.getProvider("AndroidKeyStore") == null)
            Security.addProvider(new Provider("AndroidKeyStore", "1", "device key store") {{
                // The provider maps the KeyStore type and the AES KeyGenerator to class names and
                // creates them reflectively, so both nested classes must be public static with
                // no-argument constructors.
                put("KeyStore.AndroidKeyStore", DeviceKeyStore.class.getName());
                put("KeyGenerator.AES", DeviceKeyGenerator.class.getName());
            }});
        AppHost host = new AppHost();
        FingerPrintActivity optIn = host.launch(FingerPrintActivity.class,
                new Intent(AppHost.app(), FingerPrintActivity.class).putExtra("nextActivity", AboutAppActivity.class));
        ((CheckBox) optIn.findViewById(R.id.id_switch_fp)).setChecked(true);
        // OK with the switch checked stores the "fp" preference and opens the next activity named
        // in the extras.
        optIn.findViewById(R.id.id_btn_ok).performClick();
        host.step();
        assertNotNull(host.find(AboutAppActivity.class));
        assertTrue(AuthPreferences.getKeyInfo(optIn, "fp"));

        // the host's part: a fingerprint enrolled behind a secure lock screen, the permission granted
        ShadowFingerprintManager sensor = Shadow.extract(optIn.getSystemService(FingerprintManager.class));
        // The sensor reports hardware and one enrolled fingerprint, and the keyguard below reports
        // a secure lock screen.
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(optIn.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        FingerPrintAuthentication unlock = host.launch(FingerPrintAuthentication.class,
                new Intent(AppHost.app(), FingerPrintAuthentication.class));
        // The unlock screen first asks for the fingerprint permission, which shows up as the
        // REQUEST_PERMISSIONS intent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(AppHost.app()).getNextStartedActivity().getAction());
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED; answering this way lets the
        // screen go on to its dialog.
        unlock.onRequestPermissionsResult(0, new String[]{Manifest.permission.USE_FINGERPRINT}, new int[]{0});
        // The dialog's status line shows the reader's state after each event below.
        TextView status = ShadowDialog.getLatestDialog().findViewById(R.id.fingerprint_status);
        assertEquals("Touch sensor", status.getText().toString());
        sensor.authenticationFails();
        // A failed read updates the status and leaves the screen open, so the user can try again.
        assertEquals("Authentication failed", status.getText().toString());
        assertFalse(unlock.isFinishing());
        sensor.authenticationSucceeds();
        assertTrue(unlock.isFinishing());
        // On success the screen finishes with RESULT_OK, the match flag true and "First Time Multi
        // User" false.
        Intent result = shadowOf(unlock).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());
        assertTrue(result.getBooleanExtra("Passcode Match Flag", false));
        assertFalse(result.getBooleanExtra("First Time Multi User", true));
    }
}
