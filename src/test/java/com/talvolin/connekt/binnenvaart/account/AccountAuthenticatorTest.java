package com.talvolin.connekt.binnenvaart.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Intent;
import android.os.Bundle;

import com.talvolin.connekt.binnenvaart.AppHost;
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

    static final String TYPE = "com.talvolin.connekt.binnenvaart";
    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Asks the bound authenticator for the "Full access" token, as AccountManager does. */
    public static Bundle getAuthToken(Account account) throws Exception {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.setupService(AccountAuthenticatorService.class)
                        .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
        final Bundle[] result = new Bundle[1];
        authenticator.getAuthToken(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                result[0] = value;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int code, String message) {
                throw new AssertionError(code + " " + message);
            }
        }, account, "Full access", new Bundle());
        assertNotNull(result[0]);
        return result[0];
    }

    /** Leaves the app as a login does: the account with its password in AccountManager, its token stored. */
    public static Account storeAccount(String user, String password) throws Exception {
        Account account = new Account(user, TYPE);
        AccountManager.get(AppHost.app()).addAccountExplicitly(account, password, null);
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

        server.expireTokens();
        am.invalidateAuthToken(TYPE, first);
        am.clearPassword(account); // only the refresh token can give a new access token now
        Bundle result = getAuthToken(account);

        String renewed = result.getString(AccountManager.KEY_AUTHTOKEN);
        assertNotNull(renewed);
        assertNotEquals(first, renewed);
        assertEquals(server.accessTokenOf("schipper@example.nl"), renewed);
        assertEquals(renewed, am.peekAuthToken(account, "Full access"));
        assertEquals(renewed, BinnenvaartApp.getInstance().getAuthenticationToken());
        assertEquals("schipper@example.nl", result.getString(AccountManager.KEY_ACCOUNT_NAME));
    }
}
