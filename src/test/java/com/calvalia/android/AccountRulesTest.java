/*
 * Drives the register and login screens through Robolectric against the in-JVM server to check the
 * account rules. The first test walks a table of field, input and expected error. For each case it
 * refills a valid form, sets one field and blanks a second field so the click only validates, and
 * the server's call log then proves nothing was sent. The second test leaves the terms box
 * unticked. The third registers an e-mail already on the server and then signs in with a wrong
 * password, reading the error dialog's message each time.
 */
package com.calvalia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.calvalia.android.ui.activities.LoginActivity;
import com.calvalia.android.ui.activities.RegisterActivity;
import com.wbcapp.android.R;

import org.junit.Test;

import java.time.Duration;

/** The rules the account jobs rest on: the register form's checks and the server's error reply. */
public class AccountRulesTest extends AccountTestBase {

    /**
     * Field ids in the same order as the values fillValid writes, so index i of each array pairs
     * up.
     */
    private static final int[] FIELDS = {R.id.email, R.id.pass, R.id.firstname, R.id.lastname, R.id.username,
            R.id.birthYear, R.id.zipCode};

    /**
     * Taps the login screen's register button and builds the activity the app then starts; the
     * assignment fails if another screen opens.
     */
    private static RegisterActivity openRegister(LoginActivity login) throws Exception {
        login.findViewById(R.id.registerForFreeBtn).performClick();
        return nextStarted();
    }

    private static void fillValid(RegisterActivity register, String email) {
        // A form that, going by the cases below, breaks no rule; PASS is the shared password.
        String[] values = {email, PASS, "Mia", "Stone", "mia7", "1990", "10115"};
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) register.findViewById(FIELDS[i])).setText(values[i]);
        }
    }

    @Test
    public void registerFormShowsEachRulesMessageAndSendsNothing() throws Exception {
        RegisterActivity register = openRegister(openLogin());
        String email = freshEmail("rules");
        int empty = R.string.validation_empty, mail = R.string.validation_email_incorrect,
                pass = R.string.validation_password_is_incorrect, first = R.string.validation_first_name_incorrect,
                last = R.string.validation_last_name_incorrect, user = R.string.validation_username_is_incorrect,
                year = R.string.validation_birth_year_incorrect, zip = R.string.validation_zip_incorrect;
        // Each row is field id, typed text and expected error string resource, where 0 means the
        // field must show no error. The password rows pin the bounds: 7 characters fails, 8 and 16
        // pass, 17 fails, and a missing lower case, upper case or digit each fail. Birth year
        // accepts 1900 to 2100 inclusive, and an empty year gets the year message rather than the
        // empty one.
        Object[][] cases = {
                {R.id.email, "", empty}, {R.id.email, "mia@example", mail}, {R.id.email, email, 0},
                {R.id.pass, "", empty}, {R.id.pass, "abcdefg1", pass}, {R.id.pass, "ABCDEFG1", pass},
                {R.id.pass, "Abcdefgh", pass}, {R.id.pass, "Abcdef1", pass}, {R.id.pass, "Abcdefg1", 0},
                {R.id.pass, "Abcdefghijklmn12", 0}, {R.id.pass, "Abcdefghijklmno12", pass},
                {R.id.firstname, "", empty}, {R.id.firstname, "M", first}, {R.id.firstname, "Mia-Ann", first},
                {R.id.firstname, "Mi", 0}, {R.id.lastname, "St0ne", last}, {R.id.lastname, "", empty},
                {R.id.username, "mia_7", user}, {R.id.username, "m", user}, {R.id.username, "", empty},
                {R.id.birthYear, "1899", year}, {R.id.birthYear, "2101", year}, {R.id.birthYear, "", year},
                {R.id.birthYear, "1900", 0}, {R.id.birthYear, "2100", 0},
                {R.id.zipCode, "1234", zip}, {R.id.zipCode, "123456", zip}, {R.id.zipCode, "1234a", zip},
                {R.id.zipCode, "", empty}, {R.id.zipCode, "01234", 0},
        };
        for (Object[] c : cases) {
            // Refilling before every case keeps one row's bad value from leaking into the next.
            fillValid(register, email);
            EditText field = (EditText) register.findViewById((Integer) c[0]);
            field.setText((String) c[1]);
            // one other field left wrong, so that no case sends the form
            ((EditText) register.findViewById((Integer) c[0] == R.id.zipCode ? R.id.email : R.id.zipCode)).setText("");
            register.findViewById(R.id.register).performClick();
            // A 0 resource maps to null, which is what getError gives for a field that passed.
            String expected = (Integer) c[2] == 0 ? null : register.getString((Integer) c[2]);
            // The message names the input and the field's resource entry name, so a failing row
            // can be identified.
            assertEquals(c[1] + " in " + register.getResources().getResourceEntryName((Integer) c[0]), expected,
                    field.getError() == null ? null : field.getError().toString());
        }
        // Lets delayed main-looper work run before the server's log is read, so a send queued
        // after the clicks would still be counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, calls("user/register", "email", email));
    }

    @Test
    public void registerWithTheTermsBoxUntickedDoesNothing() throws Exception {
        RegisterActivity register = openRegister(openLogin());
        String email = freshEmail("unticked");
        fillValid(register, email);
        // The test expects this click to leave the terms box unticked, since fillValid never
        // touches it.
        register.findViewById(R.id.registerCheckBox).performClick();
        register.findViewById(R.id.register).performClick();
        // A real sleep gives any background request time to reach the server before the log and
        // the started-activity queue are checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, calls("user/register", "email", email));
        assertNull(shadowOf(app()).getNextStartedActivity());
        // The app must still report that a login is needed.
        assertTrue(app().isLoginNeeded());
    }

    @Test
    public void errorReplyShowsTheServersMessageAndItsPerFieldMessages() throws Exception {
        String taken = newUser("taken");
        LoginActivity login = openLogin();
        RegisterActivity register = openRegister(login);
        fillValid(register, taken);
        register.findViewById(R.id.register).performClick();
        // The register reply comes back on a background task, so the main looper is run until a
        // dialog shows.
        waitFor(() -> dialogMessage() != null);
        // The server's message is followed directly by each per-field message and a newline.
        assertEquals("Registration failedEmail already registered\n", dialogMessage());
        assertTrue(app().isLoginNeeded());

        ((EditText) login.findViewById(R.id.email)).setText(taken);
        ((EditText) login.findViewById(R.id.pass)).setText("Wrong123");
        login.findViewById(R.id.signinBtn).performClick();
        // The register dialog may still be the latest one, so the wait is for the new message
        // specifically.
        waitFor(() -> dialogMessage() != null && dialogMessage().startsWith("Invalid"));
        assertEquals("Invalid email or passwordWrong email or password\n", dialogMessage());
        // A failed sign-in starts no screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
