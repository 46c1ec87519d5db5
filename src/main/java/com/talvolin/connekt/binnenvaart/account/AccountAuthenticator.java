/*
 * Plugs the app's login into Android's AccountManager. When credentials are needed, addAccount and
 * getAuthToken return an intent for LoginActivity. Otherwise getAuthToken tries three sources in
 * turn: the token cached in AccountManager, then the refresh token held by BinnenvaartApp, then
 * the stored password, logging in over Retrofit against the ProfileConstants URL. Each successful
 * login is stored both in BinnenvaartApp and in AccountManager under the "Full access" type. An
 * unauthorized answer falls through to the next source, and finally to the login screen.
 */
package com.talvolin.connekt.binnenvaart.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talvolin.commons.api.ApiUnauthorizedException;
import com.talvolin.connekt.binnenvaart.ProfileConstants;
import com.talvolin.connekt.binnenvaart.activity.LoginActivity;
import com.talvolin.connekt.binnenvaart.app.BinnenvaartApp;
import com.talvolin.connekt.binnenvaart.bo.auth.AFLAuthReference;
import com.talvolin.connekt.binnenvaart.bo.auth.AFLAuthToken;
import com.talvolin.connekt.binnenvaart.bo.auth.AFLBasicAuth;
import com.talvolin.connekt.binnenvaart.bo.auth.AFLRefreshAuth;
import com.talvolin.connekt.binnenvaart.service.api.AFLAuth;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public class AccountAuthenticator extends AbstractAccountAuthenticator{

    static final String TAG = "AUTHENTICATOR";
    /**
     * Used to build the LoginActivity intents and to obtain the AccountManager.
     */
    private Context mContext;

    public AccountAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        // Returning KEY_INTENT makes AccountManager start LoginActivity; the response object
        // travels along so the activity can report the result back.
        final Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra("ACCOUNT_TYPE", accountType);
        intent.putExtra("AUTH_TYPE", authTokenType);
        // Marks a new account; the intent built in getAuthToken leaves this extra out.
        intent.putExtra("IS_ADDING_ACCOUNT", true);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
        final Bundle result = new Bundle();
        // Reports every requested feature as unsupported.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    /**
     * Returns null when no password is stored or the server answers 401/403, which makes
     * getAuthToken open LoginActivity. Throws when the server is unreachable or fails, and returns
     * an empty token when login yields nothing for any other reason.
     */
    private AFLAuthToken checkPasswd(Account account) throws NetworkErrorException {
        AFLAuthToken aflAuth = null;
        AccountManager am = AccountManager.get(mContext);
        final String password = am.getPassword(account);
        if (password != null) {
            try {
                aflAuth = login(new AFLAuthReference(account.name, password));
            } catch (ApiUnauthorizedException e) {
                return aflAuth;
            }
            if (aflAuth != null) {
                BinnenvaartApp.getInstance().setAFLAuthToken(aflAuth);
                // Stored under "Full access" whatever type was requested, so the next
                // peekAuthToken in checkAuthToken finds it.
                am.setAuthToken(account, "Full access", aflAuth.getAccessToken());
            } else {
                aflAuth = new AFLAuthToken();
            }
        }
        return aflAuth;
    }

    /**
     * Tries the cached access token first, then the refresh token, then the password. Null means
     * only a manual login can help.
     */
    private AFLAuthToken checkAuthToken(Account account, String authTokenType) throws NetworkErrorException {
        AFLAuthToken aflAuth;
        AccountManager am = AccountManager.get(mContext);

        // The result is dereferenced below without a null check, so this relies on the app
        // instance already holding a token object.
        aflAuth = BinnenvaartApp.getInstance().getAFLAuthToken();

        final String authToken = am.peekAuthToken(account, authTokenType);
        if (authToken != null) {
            // A cached token is reused as is, with no server call and no expiry check here.
            aflAuth.setAccessToken(authToken);
        } else if (aflAuth.isRefreshTokenValid()) {
            // login with refresh token
            try {
                aflAuth = login(new AFLRefreshAuth(aflAuth.getRefreshToken()));
            } catch (ApiUnauthorizedException e) {
                // The refresh token was rejected, so it falls back to the password; null from
                // there leads getAuthToken to the login screen.
                aflAuth = checkPasswd(account);
                return aflAuth;
            }
            if (aflAuth != null) {
                BinnenvaartApp.getInstance().setAFLAuthToken(aflAuth);
                am.setAuthToken(account, "Full access", aflAuth.getAccessToken());
            } else {
                // The refresh login failed for a reason other than authorization, so an empty
                // token is used and getAuthToken answers with a bundle instead of the login
                // screen.
                aflAuth = new AFLAuthToken();
            }
        } else {
            aflAuth = checkPasswd(account);
        }
        return aflAuth;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        // The requested type is ignored here; it is only forwarded to the login intent.
        final AFLAuthToken aflAuth = checkAuthToken(account, "Full access");
        final Bundle bundle;
        if (aflAuth != null) {
            bundle = new Bundle();
            bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            bundle.putString(AccountManager.KEY_AUTHTOKEN, aflAuth.getAccessToken());
        } else {
            // No usable credentials: AccountManager is handed an intent to start LoginActivity.
            final Intent intent = new Intent(mContext, LoginActivity.class);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            intent.putExtra("ACCOUNT_TYPE", account.type);
            intent.putExtra("AUTH_TYPE", authTokenType);
            bundle = new Bundle();
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        }

        return bundle;
    }

    /**
     * A new adapter is built per call, so the endpoint follows the current ProfileConstants URL.
     * No answer or a server error (5xx) is a network error.
     */
    private AFLAuthToken login(AFLBasicAuth login) throws ApiUnauthorizedException, NetworkErrorException {
        final RestAdapter restAdapter = new RestAdapter.Builder().
                setEndpoint(ProfileConstants.getRemoteApiUrl()).
                build();
        final AFLAuth aflAuthService = restAdapter.create(AFLAuth.class);

        AFLAuthToken aflAuth = null;
        try {
            // Each AFLBasicAuth subtype supplies its own body and request token, which is how
            // password and refresh logins share this call.
            aflAuth = aflAuthService.login(login, login.getRequestAuthToken());
        }  catch (RetrofitError ex) {
            // Traces: 401 or 403 gives unauthorized; 400 on a refresh gives unauthorized; 400 on a
            // password login matches neither and returns null; 503 or no response gives
            // NetworkErrorException.
            if (ex.getResponse() != null) {
                if (isNotAuthorized(ex.getResponse().getStatus())) {
                    throw new ApiUnauthorizedException("Unauthorized");
                } else if (login instanceof AFLRefreshAuth && ex.getResponse().getStatus() == 400) {
                    // a rejected refresh token is treated as unauthorized as well
                    throw new ApiUnauthorizedException("Unauthorized");
                }
            }
            if (ex.getResponse() == null || ex.getResponse().getStatus() >= 500) {
                throw new NetworkErrorException(ex);
            }
        } catch (final Exception ex) {
            // Any other failure is printed and null is returned.
            ex.printStackTrace();
        }
        return aflAuth;
    }

    private boolean isNotAuthorized(int status) {
        return status == 401 || status == 403;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // The same label is returned for every token type.
        return "Full access";
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        return null;
    }
}
