/*
 * Signs the user in with a username and password, registers the resulting account with the
 * device's AccountManager, and then either returns the token to the caller or loads the user's
 * profile and ships before opening the home screen. The SpiceManager runs every network request;
 * it is started in onStart and stopped in onStop, so requests are issued only between those calls.
 * submit starts the login request. Its listener passes the returned token bundle to finishLogin.
 * When the launching intent carries "start_home", the flow continues through the account-details
 * request, insertOrUpdate and the ships request, and ends in HomeActivity. The shared
 * progressDialog field lets each listener in that flow close the spinner that submit opened.
 */
package com.talvolin.connekt.binnenvaart.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talvolin.analytics.core.EventManagerFactory;
import com.talvolin.commons.view.BorderlessProgressDialog;
import com.talvolin.connekt.binnenvaart.R;
import com.talvolin.connekt.binnenvaart.app.BinnenvaartApp;
import com.talvolin.connekt.binnenvaart.bo.Skipper;
import com.talvolin.connekt.binnenvaart.bo.auth.AFLAuthReference;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider;
import com.talvolin.connekt.binnenvaart.service.AFLRetrofitSpiceService;
import com.talvolin.connekt.binnenvaart.service.exception.BadCredentialsException;
import com.talvolin.connekt.binnenvaart.service.exception.BannedCredentialsException;
import com.talvolin.connekt.binnenvaart.service.exception.NoNetworkException;
import com.talvolin.connekt.binnenvaart.service.request.afl.GetShipsSpiceRequest;
import com.talvolin.connekt.binnenvaart.service.request.auth.AccountDetailsSpiceRequest;
import com.talvolin.connekt.binnenvaart.service.request.auth.LoginSpiceRequest;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;

/**
 * Logs the user in and adds the account to the device's account manager.
 */
public class LoginActivity extends SherlockAccountAuthenticatorActivity {

    public static final String PARAM_USER_PASS = "USER_PASS";
    private static final String TAG = LoginActivity.class.getSimpleName();
    public static final String KEY_ERROR_MESSAGE = "ERR_MSG";
    /**
     * Created once per activity instance and tied to the activity's lifecycle in onStart and
     * onStop. Every execute call in this class goes through it.
     */
    private SpiceManager spiceManager = new SpiceManager(AFLRetrofitSpiceService.class);
    private AutoCompleteTextView username;
    private AutoCompleteTextView password;
    public static final String ARG_ACCOUNT_TYPE = "ACCOUNT_TYPE";

    public static final String ARG_AUTH_TYPE = "AUTH_TYPE";

    public static final String ARG_ACCOUNT_NAME = "ACCOUNT_NAME";
    public static final String ARG_IS_ADDING_NEW_ACCOUNT = "IS_ADDING_ACCOUNT";
    private AccountManager mAccountManager;
    private BorderlessProgressDialog progressDialog;

    @Override
    protected void onStop() {
        // Stops the manager before the superclass stop, mirroring onStart, where it is started
        // before the superclass start.
        spiceManager.shouldStop();
        super.onStop();
        EventManagerFactory.getManager().onEndPageView("Login screen");

    }

    @Override
    protected void onStart() {
        spiceManager.start(this);
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_login);
        getSupportActionBar().hide();
        EventManagerFactory.getManager().onPageView("Login screen");
        // The info text gets link colours from a state list, clickable links through
        // LinkMovementMethod, and non-underlined spans from stripUnderlines, which must run after
        // Linkify so that the links exist.
        TextView infoText = (TextView) findViewById(R.id.extraInfoText);
        username = (AutoCompleteTextView) findViewById(R.id.username);
        password = (AutoCompleteTextView) findViewById(R.id.password);
        infoText.setLinkTextColor(getResources().getColorStateList(R.drawable.state_list_links));
        Linkify.addLinks(infoText, Linkify.ALL);
        infoText.setMovementMethod(LinkMovementMethod.getInstance());
        stripUnderlines(infoText);
        Button login = (Button) findViewById(R.id.btnLogin);
        Button skip = (Button) findViewById(R.id.btnSkip);
        mAccountManager = AccountManager.get(getBaseContext());

        final ArrayList<String> accountNames = new ArrayList<>();

        // This account type string must match the one used in finishLogin's existence check;
        // otherwise the suggestions and the duplicate check see different accounts.
        Account[] accounts = mAccountManager
                .getAccountsByType("com.talvolin.connekt.binnenvaart");
        for (Account account : accounts) {
            accountNames.add(account.name);
        }

        // Offers the names of accounts already on the device as autocomplete suggestions for the
        // username field.
        final ArrayAdapter<String> usernameAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_dropdown_item_1line,
                accountNames);
        username.setAdapter(usernameAdapter);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping login opens the home screen with the "login" extra false and closes
                // this screen.
                gotoHomeScreen(false);

            }
        });
        // Does nothing when no view has focus yet.
        hideKeyboard();
    }

    /**
     * Relies on Linkify having left a Spannable as the text, so the cast succeeds. Each URLSpan is
     * swapped for an underline-free copy over the same range; for example, a link spanning
     * characters 10 to 25 is removed and re-added at 10 to 25 with the same URL.
     */
    private void stripUnderlines(TextView textView) {
        Spannable s = (Spannable) textView.getText();
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        textView.setText(s);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Finishing this activity keeps Back from returning to the login form after the home screen
     * opens.
     */
    private void gotoHomeScreen(boolean login) {
        Intent i = new Intent(this, HomeActivity.class);
        i.putExtra("login", login);
        startActivity(i);
        finish();
    }

    /**
     * Sends the fields exactly as typed. The progress dialog is stored in a field so the request
     * listeners can dismiss it later.
     */
    public void submit() {

        final String userName = username.getText().toString();
        final String userPass = password.getText().toString();

        AFLAuthReference authReference = new AFLAuthReference(userName, userPass);
        final LoginSpiceRequest loginSpiceRequest = new LoginSpiceRequest(authReference);

        progressDialog = BorderlessProgressDialog.show(
                this,
                "",
                "",
                true);
        progressDialog.setCancelable(true);
        // Cancelling the dialog also cancels the pending login request.
        progressDialog.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        spiceManager.cancel(loginSpiceRequest);
                    }
                }
        );

        // ALWAYS_EXPIRED means a cached "login" result is never reused, so every tap contacts the
        // server.
        spiceManager.execute(loginSpiceRequest, "login", DurationInMillis.ALWAYS_EXPIRED, new LoginSpiceRequestListener());

    }

    private void getAccountDetails() {
        AccountDetailsSpiceRequest accountDetailsSpiceRequest = new AccountDetailsSpiceRequest(this);
        // A cached "account" result less than one minute old may be returned instead of a fresh
        // one.
        spiceManager.execute(accountDetailsSpiceRequest, "account", DurationInMillis.ONE_MINUTE, new AccountDetailsSpiceRequestListener());
    }

    private void gotoCreateProfileScreen(Skipper skipper) {
        Intent i = new Intent(this, CreateProfileActivity.class);
        i.putExtra("skipper", skipper);
        startActivity(i);
    }

    /**
     * Looks up the skipper by skipper_id, updates the row if one or more match and inserts one
     * otherwise. For id 42, the selection argument is {"42"}. It then records the current skipper
     * and starts the ships request, which leads on to the home screen.
     */
    private void insertOrUpdate(Skipper skipper) {

        StringBuilder sb = new StringBuilder();
        sb.append("skipper_id");
        sb.append(" = ");
        sb.append(" ? ");
        String selectionStrings[] = new String[]{
                Integer.toString(skipper.getSkipperId())
        };

        Cursor skipperCursor = getContentResolver().query(BinnenvaartContentProvider.SkipperContract.CONTENT_URI, BinnenvaartContentProvider.SkipperContract.PROJECTION, sb.toString(), selectionStrings, null);

        if (skipperCursor.getCount() >= 1) {
            getContentResolver().update(BinnenvaartContentProvider.SkipperContract.CONTENT_URI, skipper.toContentValues(), sb.toString(), selectionStrings);
        } else {
            getContentResolver().insert(BinnenvaartContentProvider.SkipperContract.CONTENT_URI, skipper.toContentValues());
        }
        skipperCursor.close();
        // Set before the ships request, so the current skipper id is already in place when the
        // request runs.
        BinnenvaartApp.getInstance().setCurrentSkipperId(skipper.getSkipperId());

        GetShipsSpiceRequest getShipsRequest = new GetShipsSpiceRequest(skipper.getSkipperId(), getBaseContext());
        // Cache entries under "get_ships" expire after one second.
        spiceManager.execute(getShipsRequest, "get_ships", DurationInMillis.ONE_SECOND, new ShipsSpiceRequestListener());


    }


    /**
     * Handles the login request. On failure it closes the spinner and shows a toast for each
     * recognised cause. The checks are independent, so one failure can show more than one toast or
     * none.
     */
    private class LoginSpiceRequestListener implements RequestListener<Bundle> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (spiceException != null) {
                if (spiceException.getCause() instanceof BannedCredentialsException) {
                    Toast.makeText(LoginActivity.this, getString(R.string.error_banned_number), Toast.LENGTH_LONG).show();
                }

                if (spiceException.getMessage().equals("Network is not available")) {
                    Toast.makeText(LoginActivity.this, getString(R.string.error_netowrk), Toast.LENGTH_LONG).show();
                }
                if (spiceException.getCause() instanceof NoNetworkException) {
                    Toast.makeText(LoginActivity.this, getString(R.string.error_netowrk), Toast.LENGTH_LONG).show();
                }
                if (spiceException.getCause() instanceof BadCredentialsException) {
                    Toast.makeText(LoginActivity.this, getString(R.string.error_email_auth), Toast.LENGTH_LONG).show();
                }

            }
        }

        @Override
        public void onRequestSuccess(Bundle authtokenBundle) {
            EventManagerFactory.getManager().onApplicationAction("logged in");

            Intent intent = new Intent();
            intent.putExtras(authtokenBundle);
            finishLogin(intent);

        }
    }

    /**
     * Reads the account name, password, type and token from the login result bundle. An account of
     * the app's type with the same name counts as already added, so its password and token are
     * refreshed instead of a duplicate being created. The token is stored under the type "Full
     * access".
     */
    private void finishLogin(Intent intent) {

        String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        String accountPassword = intent.getStringExtra(PARAM_USER_PASS);
        final Account account = new Account(accountName, intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
        String authtoken = intent.getStringExtra(AccountManager.KEY_AUTHTOKEN);
        String authtokenType = "Full access";

        // Creating the account on the device and setting the auth token we got
        // (Not setting the auth token will cause another call to the server to authenticate the user)

        boolean added = false;
        Account[] accounts = mAccountManager
                .getAccountsByType("com.talvolin.connekt.binnenvaart");
        for (Account existingAccount : accounts) {
            if (existingAccount.name.contentEquals(accountName)) {
                added = true;
                break;
            }
        }

        // addAccountExplicitly returns false if the account could not be added, and that leads to
        // the error toast below.
        if (!added)
            added = mAccountManager.addAccountExplicitly(account, accountPassword, null);
        if (added) {
            mAccountManager.setPassword(account, accountPassword);
            mAccountManager.setAuthToken(account, authtokenType, authtoken);
            // Stores the account name in the application object so that other screens can use it.
            BinnenvaartApp.getInstance().setAccountName(account.name);
            // Start home activity if the request was sent from there or close this activity and send the authToken back to the calling activity
            // Note that the data needs to be sent back using the setAccountAuthenticatorResult method in order for it to be REALLY added
            if (getIntent().hasExtra("start_home")) {
                getAccountDetails();


            } else {
                setAccountAuthenticatorResult(intent.getExtras());
                finish();
            }
        } else {
            Toast.makeText(getBaseContext(), "There was an error while adding the account.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Both outcomes dismiss the spinner and open the home screen with "login" set to true, so a
     * failed ship fetch does not block entry.
     */
    private class ShipsSpiceRequestListener implements RequestListener<Boolean> {

        @Override
        public void onRequestFailure(SpiceException e) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            gotoHomeScreen(true);
        }

        @Override
        public void onRequestSuccess(Boolean unused) {
            EventManagerFactory.getManager().onApplicationAction("ships retrieved");

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            gotoHomeScreen(true);

        }
    }


    /**
     * On failure the spinner is closed, matching network and credential toasts are shown, and the
     * user stays on the login form. On success, a skipper with no first name is sent to profile
     * creation, and this activity is not finished. Otherwise the skipper is saved locally and the
     * ships flow begins.
     */
    private class AccountDetailsSpiceRequestListener implements RequestListener<Skipper> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (spiceException != null) {
                if (spiceException.getMessage().equals("Network is not available")) {
                    Toast.makeText(LoginActivity.this, getString(R.string.error_netowrk), Toast.LENGTH_LONG).show();
                }
                if (spiceException.getCause() instanceof NoNetworkException) {
                    Toast.makeText(LoginActivity.this, getString(R.string.error_netowrk), Toast.LENGTH_LONG).show();
                }
                if (spiceException.getCause() instanceof BadCredentialsException) {
                    Toast.makeText(LoginActivity.this, getString(R.string.error_email_auth), Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onRequestSuccess(Skipper skipper) {
            EventManagerFactory.getManager().onApplicationAction("account retrieved");
            if (skipper.getFirstName() == null) {
                gotoCreateProfileScreen(skipper);
            } else {
                insertOrUpdate(skipper);
            }
        }

    }

    /**
     * Keeps the link's URL and click handling. The underline is turned off after the superclass
     * has applied the default link styling.
     */
    private static class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

}
