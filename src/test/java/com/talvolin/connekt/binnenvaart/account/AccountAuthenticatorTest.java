/*
 * Drives the account authenticator the way AccountManager does, by binding
 * AccountAuthenticatorService under Robolectric and calling its IAccountAuthenticator binder
 * directly. Answer captures the Bundle the authenticator sends back. The static helpers
 * getAuthToken and storeAccount leave a logged-in account that other tests can reuse. Each test
 * assigns server from AppHost.start(), and stopServer needs that assignment because it stops the
 * server after every test.
 */
package com.talvolin.connekt.binnenvaart.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.talvolin.connekt.binnenvaart.AppHost;
import com.talvolin.connekt.binnenvaart.R;
import com.talvolin.connekt.binnenvaart.activity.LoginActivity;
import com.talvolin.connekt.binnenvaart.app.BinnenvaartApp;
import com.talvolin.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account authenticator as AccountManager reaches it: through the bound service's binder. */
@RunWith(RobolectricTestRunner.class)
public class AccountAuthenticatorTest {

    /**
     * Account type under which storeAccount registers accounts, and which addAccount passes to the
     * authenticator.
     */
    static final String TYPE = "com.talvolin.connekt.binnenvaart";
    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** What the authenticator answers, as AccountManager receives it. */
    static class Answer extends IAccountAuthenticatorResponse.Stub {
        /**
         * Holds the last Bundle passed to onResult and stays null until one arrives; the
         * add-account test resets it so it can wait for a second answer.
         */
        Bundle value;

        @Override
        public void onResult(Bundle value) {
            this.value = value;
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int code, String message) {
            // Turns any error reply from the authenticator into a test failure, so a failed
            // request never looks like a missing answer.
            throw new AssertionError(code + " " + message);
        }
    }

    /**
     * Each call creates and binds a fresh service instance, so no authenticator state carries over
     * between calls.
     */
    static IAccountAuthenticator bound() {
        // Grants the permission AccountManager holds, so the binder's calls run as if
        // AccountManager made them.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        // Binds with the authenticator action, the intent AccountManager uses, and wraps the
        // returned IBinder in the AIDL proxy.
        return IAccountAuthenticator.Stub.asInterface(Robolectric.setupService(AccountAuthenticatorService.class)
                .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
    }

    /** Asks the bound authenticator for the "Full access" token, as AccountManager does. */
    public static Bundle getAuthToken(Account account) throws Exception {
        Answer answer = new Answer();
        // The assertion that follows requires the authenticator to call onResult before this call
        // returns, not later.
        bound().getAuthToken(answer, account, "Full access", new Bundle());
        assertNotNull(answer.value);
        return answer.value;
    }

    /** Leaves the app as a login does: the account with its password in AccountManager, its token stored. */
    public static Account storeAccount(String user, String password) throws Exception {
        Account account = new Account(user, TYPE);
        // The password is stored with no user data, so getAuthToken below can log in to the server
        // with it and cache the resulting token.
        AccountManager.get(AppHost.app()).addAccountExplicitly(account, password, null);
        // Marks this account as the app's current one, which BinnenvaartApp.getAuthToken reads in
        // the tests.
        BinnenvaartApp.getInstance().setAccountName(user);
        getAuthToken(account);
        return account;
    }

    @Test
    public void expiredAccessTokenIsRefreshedWithTheRefreshToken() throws Exception {
        server = AppHost.start();
        server.addAccount("schipper@example.nl", "vaarwel");
        Account account = storeAccount("schipper@example.nl", "vaarwel");
        AccountManager am = AccountManager.get(AppHost.app());
        String first = am.peekAuthToken(account, "Full access");
        assertEquals(server.accessTokenOf("schipper@example.nl"), first);
        assertEquals(first, BinnenvaartApp.getAuthToken(AppHost.app()));

        // The server now rejects the old access token, and the stored expiry moves into the past
        // so the app also treats the token as stale.
        server.expireTokens();
        BinnenvaartApp.getInstance().saveInSharedPrefs("binnenvaart_auth_expires", "2000-01-01T00:00:00.000Z");
        BinnenvaartApp.getAuthToken(AppHost.app()); // the stale token leaves AccountManager's cache
        assertNull(am.peekAuthToken(account, "Full access"));
        am.clearPassword(account); // only the refresh token can give a new access token now
        Bundle result = getAuthToken(account); // what AccountManager then asks the authenticator on a device

        String renewed = result.getString(AccountManager.KEY_AUTHTOKEN);
        assertNotNull(renewed);
        // The new token must differ from the first one and match the server's current token for
        // this user; it must be in AccountManager's cache, in the app's own store, and be what the
        // app now hands out.
        assertNotEquals(first, renewed);
        assertEquals(server.accessTokenOf("schipper@example.nl"), renewed);
        assertEquals(renewed, am.peekAuthToken(account, "Full access"));
        assertEquals(renewed, BinnenvaartApp.getInstance().getAuthenticationToken());
        assertEquals("schipper@example.nl", result.getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(renewed, BinnenvaartApp.getAuthToken(AppHost.app()));
    }

    @Test
    public void addAccountOpensTheLoginScreenWhichAnswersWithTheAccount() throws Exception {
        server = AppHost.start();
        server.addAccount("schipper@example.nl", "vaarwel");
        Answer answer = new Answer();
        // Instead of a result, addAccount answers with an intent for the login screen, which the
        // test then opens.
        bound().addAccount(answer, TYPE, "Full access", null, new Bundle());
        Intent intent = answer.value.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        // Cleared so the wait below only sees the answer sent by the login screen.
        answer.value = null;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("schipper@example.nl");
        ((EditText) login.findViewById(R.id.password)).setText("vaarwel");
        login.findViewById(R.id.btnLogin).performClick();
        AppHost.waitUntil("account answer", () -> answer.value != null);
        assertEquals("schipper@example.nl", answer.value.getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(server.accessTokenOf("schipper@example.nl"), answer.value.getString(AccountManager.KEY_AUTHTOKEN));
        assertTrue(login.isFinishing());
    }
}
