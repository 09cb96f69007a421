/*
 * Robolectric tests of starting, signing in, signing out and resuming the app. They cover the
 * splash, the login screen that SplashActivity also shows, the token that PrefUtils keeps under
 * __TOKEN__, and how MainActivity handles back, resume and recreation. Each test follows an
 * activity by building the next one from the intent it started. The signed-in state is read from
 * the controller singleton that the activities share. Two tests stop the server to make the token
 * check fail.
 */
package io.norterio.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void aFreshStartShowsTheSplashThenLandsOnPlayAsAGuestWithRandomTracks() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        // Just after setup nothing has been started. Once the main looper advances 2 seconds, the
        // splash is finishing.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        MainActivity main = follow(splash, MainActivity.class);
        assertFalse(controller.getInstance().user_authenticated);
        // A guest lands on tab position 1 with 10 random tracks listed.
        assertEquals(1, main.bottomBar.getCurrentTabPosition());
        assertEquals(10, ((ListView) main.findViewById(R.id.videoListView)).getAdapter().getCount());
        assertEquals("Uploads from the community", text(main, R.id.results_label));
    }

    /**
     * A guest's PLAYLIST tap leads to the login screen; a wrong password is refused there, the right
     * one signs in, keeps the token and returns to MainActivity, where PLAYLIST loads.
     */
    @Test
    public void aGuestLogsInFromTheForcedLoginScreen() {
        MainActivity main = start();
        tab(main, 0);
        // A guest's tap on tab 0 leaves the selected position at 1 and opens the login screen
        // instead.
        assertEquals(1, main.bottomBar.getCurrentTabPosition());
        SplashActivity login = follow(main, SplashActivity.class);
        assertTrue(text(login, R.id.login_message).startsWith("Please login or create account"));

        setText(login, R.id.login_email, "demo@example.com");
        setText(login, R.id.login_password, "wrong-one");
        login.findViewById(R.id.login_button).performClick();
        idle();
        // The refusal keeps the user on the login screen with its message, still a guest.
        assertEquals("Login refused: wrong email or password.", text(login, R.id.login_message));
        assertFalse(controller.getInstance().user_authenticated);

        setText(login, R.id.login_password, "secret1");
        login.findViewById(R.id.login_button).performClick();
        idle();
        assertTrue(controller.getInstance().user_authenticated);
        // A successful login also clears force_registration.
        assertFalse(controller.getInstance().force_registration);
        // The token must be saved under __TOKEN__, where later starts look for it.
        assertNotNull(PrefUtils.getToken(login, "__TOKEN__"));
        MainActivity signedIn = follow(login, MainActivity.class);
        tab(signedIn, 0);
        assertEquals(0, signedIn.bottomBar.getCurrentTabPosition());
        // The signed-in user can now open tab 0, whose list shows 3 rows.
        assertEquals(3, ((ListView) signedIn.findViewById(R.id.fav_list_view)).getAdapter().getCount());
    }

    @Test
    public void aNewAccountSignsInAndATakenEmailIsRefused() {
        // With force_registration set, the launched SplashActivity shows the login fields.
        controller.getInstance().force_registration = true;
        SplashActivity login = launcher(new Intent());
        setText(login, R.id.login_email, "demo@example.com");
        setText(login, R.id.login_password, "another1");
        login.findViewById(R.id.create_account_button).performClick();
        idle();
        assertTrue(text(login, R.id.login_message).startsWith("The account was not created"));

        setText(login, R.id.login_email, "new@example.com");
        login.findViewById(R.id.create_account_button).performClick();
        idle();
        assertTrue(controller.getInstance().user_authenticated);
        MainActivity main = follow(login, MainActivity.class);
        tab(main, 2);
        // The new account's profile shows the email it registered with.
        assertEquals("new@example.com", text(main, R.id.profileEmail));
    }

    @Test
    public void backFromTheLoginScreenLeavesAGuest() {
        controller.getInstance().force_registration = true;
        SplashActivity login = launcher(new Intent());
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertFalse(controller.getInstance().force_registration);
        assertFalse(controller.getInstance().user_authenticated);
    }

    @Test
    public void aSavedTokenSignsInAndARefusedOneIsDeleted() {
        signedIn();
        assertTrue(controller.getInstance().user_authenticated);

        // The next start sends a token the server does not know. It must come up as a guest and
        // remove the token from the preferences.
        PrefUtils.saveToken(RuntimeEnvironment.getApplication(), "__TOKEN__", "expired");
        start();
        assertFalse(controller.getInstance().user_authenticated);
        assertNull(PrefUtils.getToken(RuntimeEnvironment.getApplication(), "__TOKEN__"));
    }

    /**
     * Logout deletes the token, closes the Facebook session and restarts the app without the
     * splash: MainActivity opens at once, for a guest.
     */
    @Test
    public void logoutRestartsWithoutTheSplashAsAGuest() {
        MainActivity main = signedIn();
        // A Facebook token is set so the test can check that logout clears it.
        AccessToken.setCurrentAccessToken(new AccessToken("fb", "000000000000000", "user", null, null, null, null, null, null));
        tab(main, 2);
        main.findViewById(R.id.logout).performClick();
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(PrefUtils.getToken(main, "__TOKEN__"));

        Intent restart = shadowOf(main).getNextStartedActivity();
        // Built from this restart intent, the splash moves on to MainActivity after idle() alone,
        // without the 2-second wait of a fresh start.
        assertTrue(restart.getBooleanExtra("skipSplashScreen", false));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        idle();
        follow(splash, MainActivity.class);
        assertFalse(controller.getInstance().user_authenticated);
    }

    /**
     * Back sends a signed-in user home; a token that fails the check on resume restarts the app.
     */
    @Test
    public void backGoesHomeAndTheTokenIsCheckedOnResume() {
        ActivityController<MainActivity> activity = followController(launcherAfterLogin(), MainActivity.class);
        activity.get().onBackPressed();
        // Back starts the home screen instead of finishing, so the activity stays alive.
        assertTrue(shadowOf(activity.get()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.get().isFinishing());

        // With the server stopped, the token check on the next resume fails, and the activity
        // finishes and starts SplashActivity.
        server.stop();
        activity.pause().resume();
        assertTrue(activity.get().isFinishing());
        follow(activity.get(), SplashActivity.class);
    }

    /**
     * A rotation recreates MainActivity and keeps the user signed in; one restored with no
     * controller restarts the app and ends without a crash.
     */
    @Test
    public void onlyTheEndOfMainActivitySignsOut() throws Exception {
        ActivityController<MainActivity> activity = followController(launcherAfterLogin(), MainActivity.class);
        // After recreate(), tab 0 still lists the 3 playlist rows, so the sign-in survived.
        activity.recreate();
        tab(activity.get(), 0);
        assertTrue(controller.getInstance().user_authenticated);
        assertEquals(3, ((ListView) activity.get().findViewById(R.id.fav_list_view)).getAdapter().getCount());

        // Sets the private static instance field to null by reflection, so the next MainActivity
        // is built with no controller.
        Field instance = controller.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ActivityController<MainActivity> restored = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(restored.get().isFinishing());
        // destroy() still runs after the early finish, so the teardown must cope with the missing
        // controller too.
        restored.destroy();
        follow(restored.get(), SplashActivity.class);
    }

    @Test
    public void textUsesTheDefaultFont() {
        MainActivity main = start();
        // assertSame passes only if the label's typeface is the very object that
        // TypefaceUtils.load returns for this path; TypefaceUtils caches typefaces by path.
        assertSame(TypefaceUtils.load(main.getAssets(), "fonts/sf_regular.ttf"),
                ((TextView) main.findViewById(R.id.results_label)).getTypeface());
    }

    /**
     * Sets an EditText's text by id on any activity; here it fills the login screen.
     */
    static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
