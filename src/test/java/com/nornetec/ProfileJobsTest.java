/*
 * Robolectric tests for the account-editing and password-change screens, run against the test
 * backend through api(). Each test signs in, builds the screen with Robolectric, fills its fields
 * with field and presses save through SettingsJobsTest.click. Because saving finishes
 * asynchronously, the tests poll with waitFor until the screen closes or shows a message. They
 * then check both the server's answer and, for the account screen, the profile kept in DataStore.
 */
package com.nornetec;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.nornetec.composites.ValidateLayout;
import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.cache.DataStore;
import com.nornetec.data.models.Profile;
import com.nornetec.data.net.api.responses.LoginResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static com.nornetec.SettingsJobsTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: edit the account, change the password. */
public class ProfileJobsTest extends AppTestCase {

    /**
     * A null text only looks the field up and leaves its content alone, which is how the email
     * field's enabled state is read.
     */
    private static EditText field(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        if (text != null) field.setText(text);
        return field;
    }

    /**
     * Reads the text of the error view ValidateLayout attaches to the field; an empty string means
     * no error is shown.
     */
    private static String error(Activity activity, int id) {
        return ValidateLayout.getErrorView(activity.findViewById(id)).getText().toString();
    }

    /**
     * The snackbar view only exists once a snackbar has appeared, so callers must wait for it
     * first or the cast text lookup fails on null.
     */
    private static String snackbar(Activity activity) {
        return ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void editsNameAndKeepsTheBirthDateOfAnEmailAccountWhoseAddressIsLocked() throws Exception {
        String token = signIn("account@example.com");
        // The server's profile is cached before the activity is built, so the screen starts from
        // the same data the final comparison uses.
        DataStore.setProfile(app, body(api().getProfile(token)));
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();

        // For an email account the address field is shown but cannot be edited.
        assertFalse(field(activity, R.id.account_email, null).isEnabled());
        field(activity, R.id.account_name, "Renamed Person");
        click(activity.findViewById(R.id.account_save_button));
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The cached copy and a fresh server read are fetched together so both sides of the save
        // can be compared.
        Profile stored = DataStore.getProfile(app), server = body(api().getProfile(token));
        assertEquals("Renamed Person", stored.getFullName());
        // Only the name was typed, yet the birth date must survive the save unchanged.
        assertEquals("1990-01-02", stored.getDateOfBirth());
        // Comparing the JSON forms checks every field of the cached profile against the server,
        // not just the edited one.
        assertEquals(server.toJson(), stored.toJson());
    }

    @Test
    public void aSocialAccountChangesItsAddressOnceItIsValid() throws Exception {
        // A social sign-in carries a provider id, provider name, full name and birth date instead
        // of a password.
        LoginResponse login = body(api().login("old@example.com", null, "g-1", "google", "Gia", "1985-06-07", null, "android"));
        AuthStore.setAccessToken(app, login.getAccessToken());
        DataStore.setProfile(app, login.getProfile());
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();

        field(activity, R.id.account_email, "not an address");
        click(activity.findViewById(R.id.account_save_button));
        // A malformed address is refused on the form itself and the screen stays open.
        assertEquals("Invalid email address", error(activity, R.id.account_email));
        assertFalse(activity.isFinishing());

        field(activity, R.id.account_email, "new@example.com");
        click(activity.findViewById(R.id.account_save_button));
        waitFor(activity::isFinishing);
        // After a valid save the earlier error text is cleared.
        assertEquals("", error(activity, R.id.account_email));
        Profile server = body(api().getProfile(login.getAccessToken()));
        assertEquals("new@example.com", server.getEmail());
        // The birth date given at social sign-in is kept when the address changes.
        assertEquals("1985-06-07", server.getDateOfBirth());
    }

    @Test
    public void changesThePassword() throws Exception {
        signIn("password@example.com");
        PasswordActivity activity = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        field(activity, R.id.password_old, "password1");
        field(activity, R.id.password_new, "password2");
        field(activity, R.id.password_confirm, "password2");
        click(activity.findViewById(R.id.password_save_button));
        waitFor(() -> "Your password was changed.".equals(SettingsJobsTest.latestMessage()));
        // Confirming the success dialog is what closes the screen.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
        // The old password now gets a 400 from the login call, while the next line's login with
        // the new one must succeed.
        assertEquals(400, api().login("password@example.com", "password1", null, "email", null, null, null, "android").execute().code());
        body(api().login("password@example.com", "password2", null, "email", null, null, null, "android"));
    }

    @Test
    public void refusesAShortOrUnconfirmedPasswordAndShowsTheServersRefusalOfAWrongOldOne() throws Exception {
        signIn("wrong@example.com");
        PasswordActivity activity = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        field(activity, R.id.password_old, "password9");
        field(activity, R.id.password_new, "short");
        field(activity, R.id.password_confirm, "shorter");
        click(activity.findViewById(R.id.password_save_button));
        // "short" has 5 characters, under the minimum of 7.
        assertEquals("The minimum length is 7", error(activity, R.id.password_new));
        // The mismatch between new and confirmed password is reported on the confirm field; only
        // its presence is checked.
        assertFalse(error(activity, R.id.password_confirm).isEmpty());

        field(activity, R.id.password_new, "password2");
        field(activity, R.id.password_confirm, "password2");
        click(activity.findViewById(R.id.password_save_button));
        // With a valid new password the form passes, so the wrong old password is now judged by
        // the server.
        assertEquals("", error(activity, R.id.password_new));
        waitFor(() -> activity.findViewById(R.id.snackbar_text) != null);
        assertEquals("Wrong password", snackbar(activity));
        // A refusal shows a snackbar, never the success dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The original password still signs in, proving the refused request changed nothing.
        body(api().login("wrong@example.com", "password1", null, "email", null, null, null, "android"));
    }
}
