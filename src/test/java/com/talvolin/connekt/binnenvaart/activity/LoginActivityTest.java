package com.talvolin.connekt.binnenvaart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.talvolin.connekt.binnenvaart.AppHost;
import com.talvolin.connekt.binnenvaart.ProfileConstants;
import com.talvolin.connekt.binnenvaart.R;
import com.talvolin.connekt.binnenvaart.account.AccountAuthenticatorTest;
import com.talvolin.connekt.binnenvaart.app.BinnenvaartApp;
import com.talvolin.connekt.binnenvaart.bo.Skipper;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider.ShipContract;
import com.talvolin.connekt.binnenvaart.db.BinnenvaartContentProvider.SkipperContract;
import com.talvolin.connekt.binnenvaart.service.AFLRetrofitSpiceService;
import com.talvolin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

/** Login, create profile, startup with a stored account and logout, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Account type the login stores its device account under; the tests look up the password, the
     * token and the account count with it.
     */
    static final String TYPE = "com.talvolin.connekt.binnenvaart";
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // A new server for every test keeps accounts, profiles and recorded requests from carrying
        // over between tests.
        server = AppHost.start();
        AppHost.setLocation(51.9225, 4.4792);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * setup runs create, start and resume, so the views exist before the fields are filled. The
     * start_home extra is the one later asserted on the LoginActivity that reopens after logout.
     */
    static LoginActivity submit(String user, String pass) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(AppHost.app(), LoginActivity.class).putExtra("start_home", true)).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(pass);
        // The click only starts the login, which finishes later, so callers wait for its outcome
        // with AppHost.next or AppHost.waitUntil rather than asserting right away.
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void loginSyncsAccountAndShipsThenHomeAndLogoutReturnsToLogin() {
        // This account has a profile and one vessel, so the login should go straight to Home
        // without the create-profile step and should leave exactly one ship row.
        int id = server.addAccount("schipper@example.nl", "vaarwel");
        server.setProfile(id, "Jan", "de Vries", "Rotterdam", "Maasboulevard 1", "0612345678");
        JsonObject ship = new JsonObject();
        ship.addProperty("number", "02312345");
        ship.addProperty("name", "Zwaluw");
        server.addVessel(id, ship);

        LoginActivity login = submit("schipper@example.nl", "vaarwel");
        HomeActivity home = AppHost.next(login, HomeActivity.class);

        assertTrue(home.getIntent().getBooleanExtra("login", false));
        AccountManager am = AccountManager.get(AppHost.app());
        Account account = new Account("schipper@example.nl", TYPE);
        // The device account keeps the typed password, and the server's access token is stored
        // under the "Full access" token type.
        assertEquals("vaarwel", am.getPassword(account));
        assertEquals(server.accessTokenOf("schipper@example.nl"), am.peekAuthToken(account, "Full access"));
        assertEquals("schipper@example.nl", BinnenvaartApp.getInstance().getAccountName());
        assertEquals(id, BinnenvaartApp.getInstance().getCurrentSkipperId());
        assertEquals("Jan", BinnenvaartApp.getInstance().getSkipper().getFirstName());
        // try-with-resources closes the cursor; the single row matches the one vessel added to the
        // server.
        try (Cursor ships = AppHost.app().getContentResolver().query(ShipContract.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, ships.getCount());
        }

        home.findViewById(R.id.logoutContainer).performClick();
        // The logout confirmation is a DialogFragment tagged "AlertDialog" that can appear after
        // the click returns, so the test waits for it before pressing the positive button.
        AppHost.waitUntil("logout dialog", () -> home.getSupportFragmentManager().findFragmentByTag("AlertDialog") != null);
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("AlertDialog");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Logout returns to LoginActivity with start_home set. It also clears the account name to
        // null and the token to an empty string, and it finishes Home.
        LoginActivity again = AppHost.next(home, LoginActivity.class);
        assertTrue(again.getIntent().getBooleanExtra("start_home", false));
        assertNull(BinnenvaartApp.getInstance().getAccountName());
        assertEquals("", BinnenvaartApp.getInstance().getAuthenticationToken());
        assertTrue(home.isFinishing());
    }

    /** The AFL API stops answering (a closed loopback port); the other stand-in services stay up. */
    static void apiUnreachable() throws Exception {
        // Port 0 lets the system pick a free loopback port. The socket is closed when the try
        // block ends, so the URL then names a port with no listener.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ProfileConstants.setRemoteApiUrl("http://127.0.0.1:" + closed.getLocalPort());
        }
        // Robolectric's bindService hands out whatever binder the shadow application has
        // registered. Registering this new instance, which reads the changed URL, makes the
        // activities bind to it.
        AFLRetrofitSpiceService service = Robolectric.setupService(AFLRetrofitSpiceService.class); // takes the new URL
        shadowOf(AppHost.app()).setComponentNameAndServiceForBindService(
                new ComponentName(AppHost.app(), AFLRetrofitSpiceService.class), service.onBind(null));
    }

    @Test
    public void unreachableServerShowsNetworkToastAndSkipOpensHomeWithoutLogin() throws Exception {
        apiUnreachable();
        LoginActivity login = submit("schipper@example.nl", "vaarwel");
        String network = AppHost.app().getString(R.string.error_netowrk);
        AppHost.waitUntil("network toast", () -> network.equals(ShadowToast.getTextOfLatestToast()));
        // After a network failure the login screen starts no activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        login.findViewById(R.id.btnSkip).performClick();
        // Skip opens Home with the login extra false and finishes the login screen.
        assertFalse(AppHost.next(login, HomeActivity.class).getIntent().getBooleanExtra("login", true));
        assertTrue(login.isFinishing());
    }

    @Test
    public void newAccountCreatesItsProfileBeforeHome() {
        int id = server.addAccount("nieuw@example.nl", "geheim");
        // An account with no profile set makes login open CreateProfileActivity instead of Home.
        // Clearing the requests here means the later checks only see requests sent from the
        // profile screen.
        CreateProfileActivity profile = AppHost.next(submit("nieuw@example.nl", "geheim"), CreateProfileActivity.class);
        server.clearRequests();

        int[] fields = {R.id.firstName, R.id.lastName, R.id.city, R.id.address, R.id.phone};
        int[] containers = {R.id.firstNameContainer, R.id.lastNameContainer, R.id.cityContainer, R.id.addressContainer,
                R.id.phoneContainer};
        // Saving with every field empty marks all five containers with the red text-field
        // background.
        profile.findViewById(R.id.btnSaveProfile).performClick();
        for (int container : containers) {
            assertEquals(R.drawable.textfield_activated_holo_red, background(profile.findViewById(container)));
        }
        // A nine-character phone number is still rejected while the other four fields pass. The
        // index check below expects containers 0 to 3 to get bg_autocomplete and container 4 to
        // stay red.
        String[] values = {"Piet", "Bakker", "Dordrecht", "Wantijdijk 2", "061234567"}; // phone 9 characters
        for (int i = 0; i < fields.length; i++) {
            ((EditText) profile.findViewById(fields[i])).setText(values[i]);
        }
        profile.findViewById(R.id.btnSaveProfile).performClick();
        for (int i = 0; i < containers.length; i++) {
            assertEquals(i < 4 ? R.drawable.bg_autocomplete : R.drawable.textfield_activated_holo_red,
                    background(profile.findViewById(containers[i])));
        }
        // Failed validation sends nothing to the server.
        assertTrue(server.requests().isEmpty());

        ((EditText) profile.findViewById(R.id.phone)).setText("0612345678");
        // A 500 answer gives the same network toast as an unreachable server. failWith(0) then
        // lets the next save through.
        server.failWith(500);
        profile.findViewById(R.id.btnSaveProfile).performClick();
        String network = AppHost.app().getString(R.string.error_netowrk);
        AppHost.waitUntil("server error toast", () -> network.equals(ShadowToast.getTextOfLatestToast()));
        server.failWith(0);
        profile.findViewById(R.id.btnSaveProfile).performClick();
        HomeActivity home = AppHost.next(profile, HomeActivity.class);

        assertTrue(home.getIntent().getBooleanExtra("login", false));
        // The successful save sends a PUT to the accounts endpoint, and the server keeps the
        // entered first name and phone for this id.
        assertTrue(server.requests().contains("PUT /v1/accounts"));
        assertEquals("Piet", server.account(id).get("name_first").getAsString());
        assertEquals("0612345678", server.account(id).get("phone").getAsString());
        assertEquals(id, BinnenvaartApp.getInstance().getCurrentSkipperId());
        assertEquals("Bakker", BinnenvaartApp.getInstance().getSkipper().getLastName());
    }

    /**
     * Returns the resource id the background drawable was created from, which tells the red error
     * background apart from the normal one.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void wrongPasswordAndBannedAccountShowTheirToasts() {
        // Neither a wrong password nor a banned account starts an activity, finishes the login
        // screen or leaves an account on the device.
        server.addAccount("schipper@example.nl", "vaarwel");
        server.addAccount("verboden@example.nl", "vaarwel");
        server.ban("verboden@example.nl");

        LoginActivity wrong = submit("schipper@example.nl", "fout");
        String badCredentials = AppHost.app().getString(R.string.error_email_auth);
        // Each submit builds its own LoginActivity. Waiting for the exact toast text of each case
        // stops the second check from passing on the first case's toast.
        AppHost.waitUntil("wrong password toast", () -> badCredentials.equals(ShadowToast.getTextOfLatestToast()));

        LoginActivity banned = submit("verboden@example.nl", "vaarwel");
        String bannedText = AppHost.app().getString(R.string.error_banned_number);
        AppHost.waitUntil("banned toast", () -> bannedText.equals(ShadowToast.getTextOfLatestToast()));

        for (LoginActivity login : new LoginActivity[]{wrong, banned}) {
            assertNull(shadowOf(login).getNextStartedActivity());
            assertFalse(login.isFinishing());
        }
        assertEquals(0, AccountManager.get(AppHost.app()).getAccountsByType(TYPE).length);
    }

    @Test
    public void startWithStoredAccountFetchesDetailsAndShipsThenHome() throws Exception {
        int id = server.addAccount("schipper@example.nl", "vaarwel");
        server.setProfile(id, "Jan", "de Vries", "Rotterdam", "Maasboulevard 1", "0612345678");
        // With an account already on the device, SplashActivity logs in without the login screen.
        // Requests are cleared after setup, so the GETs asserted below come from that start alone.
        AccountAuthenticatorTest.storeAccount("schipper@example.nl", "vaarwel");
        server.clearRequests();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        HomeActivity home = AppHost.next(splash, HomeActivity.class);

        assertTrue(home.getIntent().getBooleanExtra("login", false));
        assertTrue(server.requests().contains("GET /v1/accounts"));
        // The vessels request is made per skipper, with the account id in its path.
        assertTrue(server.requests().contains("GET /v1/accounts/" + id + "/vessels"));
        assertNotNull(BinnenvaartApp.getInstance().getSkipper().getFirstName());
        assertEquals(id, BinnenvaartApp.getInstance().getCurrentSkipperId());
    }

    @Test
    public void startWithStoredAccountAndNoServerOpensHomeWithTheLastSkipperElseWithoutLogin() throws Exception {
        // At first only the current skipper id is set and no Skipper row exists, so with the API
        // down Splash opens Home without login and shows the no-network, no-skipper toast. After a
        // Skipper row for that id is inserted, a second start opens Home logged in.
        int id = server.addAccount("schipper@example.nl", "vaarwel");
        AccountAuthenticatorTest.storeAccount("schipper@example.nl", "vaarwel");
        BinnenvaartApp.getInstance().setCurrentSkipperId(id);
        apiUnreachable();

        HomeActivity home = AppHost.next(Robolectric.buildActivity(SplashActivity.class).setup().get(), HomeActivity.class);
        assertFalse(home.getIntent().getBooleanExtra("login", true));
        assertEquals(AppHost.app().getString(R.string.error_login_no_network_no_kipper), ShadowToast.getTextOfLatestToast());

        AppHost.app().getContentResolver().insert(SkipperContract.CONTENT_URI,
                new Skipper(id, "Jan", "de Vries", "Rotterdam", "Maasboulevard 1", "0612345678").toContentValues());
        home = AppHost.next(Robolectric.buildActivity(SplashActivity.class).setup().get(), HomeActivity.class);
        assertTrue(home.getIntent().getBooleanExtra("login", false));
    }
}
