package com.talvolin.connekt.binnenvaart;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.talvolin.connekt.binnenvaart.activity.HomeActivity;
import com.talvolin.connekt.binnenvaart.activity.LoginActivity;
import com.talvolin.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app on this host against the stand-in server, as a new user would, and saves
 * a screenshot of each screen it reaches under target/screens/. Run it with
 * {@code mvn -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        server = AppHost.start();
        server.addAccount("schipper@example.nl", "vaarwel");
        AppHost.setLocation(51.9225, 4.4792);

        Activity splash = launchLauncherActivity();
        AppHost.screenshot(splash, "01-splash");
        LoginActivity login = AppHost.next(splash, LoginActivity.class);
        AppHost.screenshot(login, "02-login");
    }

    /** Launches the manifest's launcher activity the way the system does. */
    static Activity launchLauncherActivity() throws ClassNotFoundException {
        Intent intent = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
