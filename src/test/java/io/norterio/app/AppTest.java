package io.norterio.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh server stand-in at the app's server_url, with a new controller as
 * a new start of the app makes it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer("stubs/stubserver");
        server.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
        controller.createInstance(RuntimeEnvironment.getApplication());
        // Robolectric gives each test a new application, but LocalBroadcastManager keeps one
        // instance, with the receivers of the earlier tests' screens, for the whole run.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the activity that the given one started last, after checking its class.
     */
    static <T extends Activity> ActivityController<T> followController(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> activity = Robolectric.buildActivity(type, next).setup();
        idle();
        return activity;
    }

    static <T extends Activity> T follow(Activity from, Class<T> type) {
        return followController(from, type).get();
    }

    static SplashActivity launcher(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

    static MainActivity start() {
        return follow(launcher(new Intent()), MainActivity.class);
    }

    /**
     * Logs the seeded user in, which saves the token, and starts the app again.
     */
    static SplashActivity launcherAfterLogin() {
        controller.getInstance().Yalp_login("demo@example.com", "secret1", false);
        return launcher(new Intent());
    }

    static MainActivity signedIn() {
        return follow(launcherAfterLogin(), MainActivity.class);
    }

    static void tab(MainActivity main, int position) {
        ((ViewGroup) main.bottomBar.getBar()).getChildAt(position).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
