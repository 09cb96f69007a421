/*
 * Robolectric tests of the profile screen, which they reach by signing in and moving to tab
 * position 2. The helpers type into fields by view id and press the update button, then return the
 * message of the newest dialog, so each save is judged by the text it shows. Within one test all
 * steps work on the same activity, so a field keeps what an earlier step typed until a later step
 * overwrites it.
 */
package io.norterio.app;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class ProfileTest extends AppTest {

    static MainActivity profile() {
        MainActivity main = signedIn();
        tab(main, 2);
        return main;
    }

    static void type(MainActivity main, int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    /**
     * Clicks the update button and runs pending work through idle(). It then returns the text view
     * of the most recently shown dialog, which is where a save reports its outcome.
     */
    static String save(MainActivity main) {
        main.findViewById(R.id.updateProfile).performClick();
        idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void theProfileShowsItsFieldsAndTheCountryByName() {
        MainActivity main = profile();
        assertEquals("Demo", text(main, R.id.profileFirstName));
        assertEquals("User", text(main, R.id.profileLastName));
        assertEquals("demo@example.com", text(main, R.id.profileEmail));
        assertEquals("Italy", text(main, R.id.profileCountry));
        // The country field shows the name, not an id, and its adapter offers 11 countries as
        // suggestions.
        assertEquals(11, ((AutoCompleteTextView) main.findViewById(R.id.profileCountry)).getAdapter().getCount());
        // Once the profile has loaded, the loading spinner must be hidden.
        assertEquals(View.GONE, main.findViewById(R.id.spinner).getVisibility());
    }

    /**
     * Also after the app was in the background, which stops MainActivity and its fragments.
     */
    @Test
    public void theProfileSavesWithTheCountryFromItsName() {
        ActivityController<MainActivity> activity = followController(launcherAfterLogin(), MainActivity.class);
        MainActivity main = activity.get();
        tab(main, 2);
        // Runs the activity through the background and back before typing, so the save runs on
        // fragments that went through stop and restart.
        activity.pause().stop().restart().start().resume();
        idle();
        type(main, R.id.profileFirstName, "Adé");
        // The country is typed by name, and the save must still succeed.
        type(main, R.id.profileCountry, "Japan");
        assertEquals("Your profile has been saved.", save(main));

        // Leaving tab 2 and opening it again means the checks below read the fields as the tab
        // shows them anew, not just the text typed above.
        tab(main, 1);
        tab(main, 2);
        assertEquals("Adé", text(main, R.id.profileFirstName));
        assertEquals("Japan", text(main, R.id.profileCountry));
    }

    /**
     * The screen checks lengths and the match; the server checks the old password.
     */
    @Test
    public void aPasswordChangeIsChecked() {
        MainActivity main = profile();
        type(main, R.id.profileOldpassword, "secret1");
        type(main, R.id.profileNewpassword, "short");
        type(main, R.id.profileConfirmpassword, "short");
        // Each later step changes only some fields, and the rest keep the values typed in the
        // earlier steps.
        assertEquals("Password too short", save(main));

        type(main, R.id.profileNewpassword, "longer1");
        type(main, R.id.profileConfirmpassword, "longer2");
        assertEquals("New Password and Confirm Password not matching", save(main));

        // The new password and its confirmation now both read longer1, so the only thing left to
        // refuse is the wrong old password.
        type(main, R.id.profileOldpassword, "wrong-old");
        type(main, R.id.profileConfirmpassword, "longer1");
        assertEquals("Your profile was not saved: please check your data and your old password.", save(main));

        type(main, R.id.profileOldpassword, "secret1");
        assertEquals("Your profile has been saved.", save(main));
        // Keeps the current token, then logs in with the new password; a different token
        // afterwards shows that login accepted longer1.
        String token = controller.getInstance().access_token;
        controller.getInstance().Yalp_login("demo@example.com", "longer1", false);
        assertNotEquals(token, controller.getInstance().access_token);
    }
}
