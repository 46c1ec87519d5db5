/*
 * Checks startup: the splash activity calls the server's update check and, depending on the two
 * versions the server is set to answer, either shows an update dialog or goes on to login. Each
 * test sets the server's answer before AppHost.launch starts the launcher activity, then follows
 * with AppHost.next to the activity started next. Play services status and a refused key id are
 * varied the same way. The RC4 stream pair is also checked on its own, outside any activity.
 */
package com.talvolin.connekt.binnenvaart.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.talvolin.android.encryption.RC4InputStream;
import com.talvolin.android.encryption.RC4OutputStream;
import com.talvolin.connekt.binnenvaart.AppHost;
import com.talvolin.connekt.binnenvaart.Constants;
import com.talvolin.connekt.binnenvaart.R;
import com.talvolin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The version check at startup and the start to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.start();
        AppHost.setLocation(51.9225, 4.4792);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The manifest's launcher activity asks the update service and, up to date with no account stored, opens login. */
    @Test
    public void upToDateWithoutAccountGoesToLogin() throws Exception {
        // With these versions there is no update: no dialog, and with no account stored the splash
        // opens login and finishes.
        server.setUpdateVersions("1.0", "1.0");
        Activity splash = AppHost.launch().get();
        assertTrue(splash instanceof SplashActivity);
        LoginActivity login = AppHost.next(splash, LoginActivity.class);
        assertNotNull(login.findViewById(R.id.username));
        assertTrue(splash.isFinishing());
        // updateChecked scans the request log for the check call carrying the key id and a token.
        assertTrue(updateChecked());
    }

    /** Required: the server's message with OK only, startup held; OK with the market action opens it and ends the splash. */
    @Test
    public void requiredUpdateShowsOkOnlyAndOkOpensTheAction() throws Exception {
        // With these versions the server reports an update that the app must take: only OK is
        // offered.
        server.setUpdateVersions("2.0", "1.5");
        Activity splash = AppHost.launch().get();
        AlertDialog dialog = updateDialog(splash);
        assertEquals("Versie 2.0 is beschikbaar. Deze versie van de app wordt niet meer ondersteund; werk de app bij.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // Startup is held while the dialog shows, so no activity has been started yet.
        assertNull(shadowOf(splash).getNextStartedActivity());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the started intent is read.
        ShadowLooper.idleMainLooper();
        Intent view = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // OK opens the store page for the update bundle with ACTION_VIEW and finishes the splash.
        assertEquals("market://details?id=" + Constants.UPDATE_BUNDLE, view.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void optionalUpdateShowsOkAndCancel() throws Exception {
        server.setUpdateVersions("1.1", "1.0");
        AlertDialog dialog = updateDialog(AppHost.launch().get());
        assertEquals("Versie 1.1 is beschikbaar. Wilt u de app nu bijwerken?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertEquals("Annuleren", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    /** Annuleren on an optional update goes on as an up-to-date answer: no account stored, login opens. */
    @Test
    public void optionalUpdateDeclinedGoesToLogin() throws Exception {
        server.setUpdateVersions("1.1", "1.0");
        Activity splash = AppHost.launch().get();
        // Annuleren closes the dialog, and after the looper runs the splash continues to login.
        updateDialog(splash).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        AppHost.next(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    /** Play services missing: OK on their dialog goes on to login; services the user cannot fix go on at once. */
    @Test
    public void withoutPlayServicesStartupGoesOnToLogin() throws Exception {
        server.setUpdateVersions("1.0", "1.0");
        try {
            // The status is reset in finally because it is set through a static call and would
            // otherwise carry over into later tests.
            GooglePlayServicesUtil.setStatus(ConnectionResult.SERVICE_MISSING);
            Activity splash = AppHost.launch().get();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppHost.next(splash, LoginActivity.class);
            GooglePlayServicesUtil.setStatus(9); // SERVICE_INVALID, not recoverable
            AppHost.next(AppHost.launch().get(), LoginActivity.class);
        } finally {
            GooglePlayServicesUtil.setStatus(ConnectionResult.SUCCESS);
        }
    }

    /** The service refuses the key id (403): the check fails and startup goes on to login without a dialog. */
    @Test
    public void failedCheckGoesOnToLogin() throws Exception {
        // The check is still made and logged, as updateChecked shows below, but no AlertDialog
        // fragment is added.
        server.setUpdateKey(Constants.UPDATE_ENCRYPTION_KEY_ID, null);
        server.setUpdateVersions("2.0", "2.0");
        SplashActivity splash = (SplashActivity) AppHost.launch().get();
        AppHost.next(splash, LoginActivity.class);
        assertTrue(updateChecked());
        assertNull(splash.getSupportFragmentManager().findFragmentByTag("AlertDialog"));
    }

    /** What RC4OutputStream writes at once (no flush) is plain RC4, and RC4InputStream with the same key reads it back. */
    @Test
    public void rc4StreamsRoundTrip() throws Exception {
        byte[] plain = "Plaintext".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        RC4OutputStream out = new RC4OutputStream(raw, "Key");
        // Both write overloads are used, a single byte and then the rest, so the expected bytes
        // also show that the cipher state carries across calls.
        out.write(plain[0]);
        out.write(plain, 1, plain.length - 1);
        byte[] sealed = raw.toByteArray();
        assertArrayEquals(new byte[] {(byte) 0xBB, (byte) 0xF3, 0x16, (byte) 0xE8, (byte) 0xD9, 0x40, (byte) 0xAF, 0x0A, (byte) 0xD3},
                sealed);

        InputStream in = new RC4InputStream(new ByteArrayInputStream(sealed), "Key");
        byte[] back = new byte[plain.length];
        // Reads mirror the writes: one byte, then the rest in one call that must return its count,
        // then -1 for end of stream.
        back[0] = (byte) in.read();
        assertEquals(plain.length - 1, in.read(back, 1, plain.length - 1));
        assertEquals(-1, in.read());
        assertArrayEquals(plain, back);
    }

    private static AlertDialog updateDialog(Activity splash) {
        DialogFragment[] fragment = new DialogFragment[1];
        // The fragment is stored inside the poll in a one-element array so it can be used after
        // waitUntil returns; it must have a dialog that is showing, not just be added.
        AppHost.waitUntil("update dialog", () -> (fragment[0] = (DialogFragment) ((SplashActivity) splash)
                .getSupportFragmentManager().findFragmentByTag("AlertDialog")) != null
                && fragment[0].getDialog() != null && fragment[0].getDialog().isShowing());
        AlertDialog dialog = (AlertDialog) fragment[0].getDialog();
        // Every update dialog is titled Nieuwe versie, and the splash must still be alive while it
        // shows.
        assertEquals("Nieuwe versie", shadowOf(dialog).getTitle().toString());
        assertFalse(splash.isFinishing());
        return dialog;
    }

    private boolean updateChecked() {
        for (String request : server.requests()) {
            // Only the prefix is matched, so any token value passes.
            if (request.startsWith("GET /update/check?key=" + Constants.UPDATE_ENCRYPTION_KEY_ID + "&token=")) {
                return true;
            }
        }
        return false;
    }
}
