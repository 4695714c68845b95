/*
 * Drives the account screens under Robolectric against the loopback backend, one test per journey
 * a user takes. Each test starts a screen with start, fills fields with type and presses buttons
 * with click, which also moves the main looper on by one millisecond. next waits until a screen
 * has queued an activity start, checks where that intent goes and builds the screen from it, so
 * tests walk from one screen to the next. Outcomes are read from the error text under a field, the
 * snackbar, toasts, shown dialogs, and AuthStore and DataStore, which hold the token and profile
 * after a login. Accounts and sessions are made straight through the API helpers, so only the step
 * under test goes through the screens.
 */
package com.nornetec;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.nornetec.composites.ValidateLayout;
import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.cache.DataStore;
import com.nornetec.helpers.SocialHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs as a user drives them: e-mail login, sign up and activation, forgotten password, Facebook and
 * Google login, and the terms and about pages.
 */
public class AccountJobsTest extends AppTestCase {

    /** Creates the manifest's content providers, as the host does when the app's process starts; Robolectric does not. */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // the returned screen has its layout and listeners in place; a null intent lets
        // Robolectric use a default one.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the screen the activity opens and starts it. */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Server calls answer on other threads and post back to the main looper, so waitFor idles
        // the looper until a start is queued; peek leaves the intent in place for the get below.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent, so a second next on the same screen waits for
        // a later start instead of finding this one again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The target is read from the intent's component, so only an explicit intent passes; an
        // implicit one has no component and fails here.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The started intent itself is passed on, so extras such as the e-mail handed to the
        // verify screen reach the new activity.
        return start(expected, intent);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    private static void click(View view) {
        // performClick returns false when the view has no click listener, so the assertion catches
        // a button that is not wired.
        assertTrue(view.performClick());
        // One millisecond on the looper's clock lets a task the click posts for the next turn run
        // before the next click, such as the one that re-enables ButterKnife's debounced clicks.
        later(1);
    }

    private static String error(Activity activity, int field) {
        // Reads the text ValidateLayout shows under the field; an empty string means the field
        // passed, which later asserts of "" rely on.
        return ValidateLayout.getErrorView(activity.findViewById(field)).getText().toString();
    }

    private static String snackbar(Activity activity) {
        // The design library's snackbar text view; findViewById returns null while no snackbar is
        // attached, and callers wait on that null to know none has been shown yet.
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * The pin view wraps its own editText; on the verify screen a complete pin is acted on with no
     * button press, as the sign-up test shows.
     */
    private static void pin(Activity activity, int pinView, String pin) {
        ((EditText) activity.findViewById(pinView).findViewById(R.id.editText)).setText(pin);
    }

    /**
     * Each call starts a new login screen, so the snackbar, errors and started intents of each
     * attempt are read from that attempt's activity only.
     */
    private LoginActivity login(String email, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.login_email, email);
        type(login, R.id.login_password, password);
        click(login, R.id.login_login_button);
        return login;
    }

    /**
     * The account types checked by callers are "email", "facebook" and "google".
     */
    private void assertSignedIn(String email, String accountType) {
        assertFalse(AuthStore.getAccessToken(app).isEmpty());
        assertEquals(email, DataStore.getProfile(app).getEmail());
        assertEquals(accountType, DataStore.getProfile(app).getAccountType());
    }

    @Test
    public void emailLoginReachesHomeWithTokenSessionAndProfile() throws Exception {
        // account signs up and activates through the API, so only the login itself goes through
        // the screen.
        String token = account("ann@example.com", "password1");
        // A session opened on the server before the login; the login is expected to fetch and
        // store it, which the last assert compares by id.
        long session = openSession(token, "Ann").getSessionId();
        LoginActivity login = login("ann@example.com", "password1");
        next(login, HomeActivity.class);
        assertTrue(login.isFinishing());
        assertSignedIn("ann@example.com", "email");
        assertEquals(session, DataStore.getSession(app).getSessionId());
    }

    @Test
    public void emailLoginShowsTheServersMessageVerifiesAnInactiveAccountAndChecksItsFields() throws Exception {
        account("bob@example.com", "password1");
        // The account holds password1, so password2 is refused: the server's message appears as a
        // snackbar and no token is stored.
        LoginActivity wrong = login("bob@example.com", "password2");
        waitFor(() -> snackbar(wrong) != null);
        assertEquals("Wrong password", snackbar(wrong));
        assertTrue(AuthStore.getAccessToken(app).isEmpty());

        // Signed up but never activated, so the login leads to the verify screen with the e-mail
        // in its extra, while the login screen stays open and no token is stored.
        body(api().signUp("cid@example.com", "password1", null, "email", "Cid", "1990-01-02", null, "android"));
        LoginActivity inactive = login("cid@example.com", "password1");
        assertEquals("cid@example.com", next(inactive, VerifyActivity.class).getIntent().getStringExtra("menow.intent.EXTRA_TEXT1"));
        assertFalse(inactive.isFinishing());
        assertTrue(AuthStore.getAccessToken(app).isEmpty());

        // Counts the dialogs shown so far, so the next attempt can prove it opened none: with
        // field errors the screen shows no dialog and starts no screen.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // "short" has 5 characters, below the 7 the password error names, and the address fails
        // its own check.
        LoginActivity invalid = login("bob@example", "short");
        assertEquals("Invalid email address", error(invalid, R.id.login_email));
        assertEquals("The minimum length is 7", error(invalid, R.id.login_password));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(invalid).peekNextStartedActivity());
    }

    @Test
    public void signUpThenActivateWithTheResentPinReachesHomeAndEndsLogin() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.login_signup_button);
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.register_name, "Dee");
        type(register, R.id.register_email, "dee@example.com");
        type(register, R.id.register_password, "password1");
        type(register, R.id.register_confirm, "password1");
        // Clicking the date-of-birth field opens a DatePickerDialog, which is the latest shown
        // dialog right after.
        click(register, R.id.register_dob);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 2 is March: the profile later holds 1991-03-04.
        picker.updateDate(1991, 2, 4);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        click(register, R.id.register_signup_button);
        VerifyActivity verify = next(register, VerifyActivity.class);
        // Registration finishes the register screen as it opens verification; the login screen
        // under it is still open here.
        assertTrue(register.isFinishing());
        assertTrue(((TextView) verify.findViewById(R.id.verify_text)).getText().toString().contains("dee@example.com"));

        // The backend's current pin, read before the resend replaces it, so it can be entered as a
        // stale code.
        String first = backend.activationPin("dee@example.com");
        click(verify, R.id.verify_resend_button);
        waitFor(() -> app.getString(R.string.msg_pin_sent).equals(snackbar(verify)));
        later(4000); // the message's LENGTH_LONG runs out before the next one, which would otherwise queue behind it
        // After the resend this pin is stale, and the server answers with its wrong-code message.
        pin(verify, R.id.verify_pin, first);
        waitFor(() -> "Wrong activation code".equals(snackbar(verify)));
        // Read again now, this is the resent pin: it activates the account and opens home with no
        // button press.
        pin(verify, R.id.verify_pin, backend.activationPin("dee@example.com"));
        next(verify, HomeActivity.class);
        assertTrue(verify.isFinishing());
        // Activation also finishes the login screen left under register, so back does not return
        // to it.
        assertTrue(login.isFinishing());
        assertSignedIn("dee@example.com", "email");
        assertEquals("1991-03-04", DataStore.getProfile(app).getDateOfBirth());
    }

    @Test
    public void signUpAndForgotCheckTheirFieldsAndShowTheServersMessage() throws Exception {
        // The existing account makes the later sign-up with the same e-mail fail on the server.
        account("gil@example.com", "password1");
        RegisterActivity register = start(RegisterActivity.class, null);
        type(register, R.id.register_name, "Gil");
        type(register, R.id.register_email, "gil@example.com");
        type(register, R.id.register_password, "password1");
        type(register, R.id.register_confirm, "password9");
        int dialogs = ShadowDialog.getShownDialogs().size();
        // All fields are checked in one press: the mismatch and the missing date each show an
        // error, the valid password shows an empty one, and no dialog opens.
        click(register, R.id.register_signup_button);
        assertEquals("Passwords don't match", error(register, R.id.register_confirm));
        assertEquals("This field is required", error(register, R.id.register_dob));
        assertEquals("", error(register, R.id.register_password));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        type(register, R.id.register_confirm, "password1");
        click(register, R.id.register_dob);
        // Accepting the picker with its preset date is enough to fill the field.
        click(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        click(register, R.id.register_signup_button);
        // With the fields valid the request goes out; the server's refusal comes back as a
        // snackbar and the screen stays open for another try.
        waitFor(() -> snackbar(register) != null);
        assertEquals("This e-mail is already registered", snackbar(register));
        assertFalse(register.isFinishing());
        later(4000); // its message's LENGTH_LONG runs out before the user moves on

        // Started on its own, with no login screen under it.
        ForgotActivity forgot = start(ForgotActivity.class, null);
        type(forgot, R.id.forgot_email, "nobody@example");
        click(forgot, R.id.forgot_submit_button);
        assertEquals("Invalid email address", error(forgot, R.id.forgot_email));
        type(forgot, R.id.forgot_email, "nobody@example.com");
        click(forgot, R.id.forgot_submit_button);
        // The submit itself clears the error, before the server has answered.
        assertEquals("", error(forgot, R.id.forgot_email));
        waitFor(() -> snackbar(forgot) != null);
        assertEquals("No account uses this e-mail", snackbar(forgot));
        // An unknown e-mail leaves the user on the forgot screen.
        assertNull(shadowOf(forgot).peekNextStartedActivity());
    }

    @Test
    public void forgotThenResetWithThePinReturnsToLoginWhereTheNewPasswordWorks() throws Exception {
        account("eve@example.com", "password1");
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.forgot_password_button);
        ForgotActivity forgot = next(login, ForgotActivity.class);
        type(forgot, R.id.forgot_email, "eve@example.com");
        click(forgot, R.id.forgot_submit_button);
        ResetActivity reset = next(forgot, ResetActivity.class);
        assertTrue(((TextView) reset.findViewById(R.id.reset_text)).getText().toString().contains("eve@example.com"));

        // The real reset pin; a different six-digit code is entered first, 000000 unless that is
        // the real pin and then 111111, so the first try always fails.
        String pin = backend.resetPin("eve@example.com");
        pin(reset, R.id.reset_pin, pin.equals("000000") ? "111111" : "000000");
        type(reset, R.id.reset_password, "password2");
        type(reset, R.id.reset_confirm, "password2");
        click(reset, R.id.reset_submit_button);
        waitFor(() -> "Wrong reset code".equals(snackbar(reset)));
        pin(reset, R.id.reset_pin, pin);
        click(reset, R.id.reset_submit_button);
        // The existing login screen is to be reused, so this start is checked by hand instead of
        // with next, which would build a new login screen.
        waitFor(() -> shadowOf(reset).peekNextStartedActivity() != null);
        Intent back = shadowOf(reset).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP asks for the login screen already in the stack; reset and forgot
        // also finish themselves, as the asserts below show.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(app.getString(R.string.msg_password_reset), ShadowToast.getTextOfLatestToast());
        assertTrue(reset.isFinishing());
        assertTrue(forgot.isFinishing());
        assertFalse(login.isFinishing());

        // The original login screen, never finished, now logs in with the new password.
        type(login, R.id.login_email, "eve@example.com");
        type(login, R.id.login_password, "password2");
        click(login, R.id.login_login_button);
        next(login, HomeActivity.class);
        assertSignedIn("eve@example.com", "email");
    }

    @Test
    public void facebookSignInReachesHome() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        // The Facebook button starts FacebookActivity for a result; that start also sits in the
        // plain started queue, which is drained so a later next sees only the home screen.
        click(login, R.id.login_facebook_button);
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // The Graph service can't be reached: its answer for the signed-in user reaches SocialHelper's callback.
        SocialHelper.FacebookLoadingCallback callback = ReflectionHelpers.getField(login, "mFacebookCallback");
        // Handing the screen's private callback a profile of e-mail, id and name makes it log in
        // with the facebook account type.
        callback.onFacebookProfileLoadingSuccess(new SocialHelper.SocialProfile("fay@example.com", "fb-1001", "Fay"));
        next(login, HomeActivity.class);
        assertSignedIn("fay@example.com", "facebook");
    }

    @Test
    public void googleSignInReachesHome() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        // The Google button starts the sign-in hub for a result, drained from the plain queue for
        // the same reason as the Facebook test.
        click(login, R.id.login_google_button);
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).getNextStartedActivity();
        assertEquals(SignInHubActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // The sign-in service can't be reached: its result comes back as it would hand it over.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_CANCELED, new Intent());
        // A cancelled result shows the generic error toast; the same request intent is then
        // answered again with success.
        assertEquals(app.getString(R.string.msg_unexpected_error), ShadowToast.getTextOfLatestToast());
        // The account carries the e-mail the stored profile must end up with.
        GoogleSignInAccount account = GoogleSignInAccount.create("g-2002", null, "gus@example.com", "Gus", null,
                null, "g-2002", Collections.emptySet());
        // The account goes under the extra key the sign-in library reads its account from when the
        // result comes back.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        next(login, HomeActivity.class);
        assertSignedIn("gus@example.com", "google");
    }

    @Test
    public void termsAndAboutShowTheirPages() {
        LoginActivity login = start(LoginActivity.class, null);
        // The terms link is a ClickableSpan inside the text, not a button, so the first span is
        // clicked directly.
        TextView terms = login.findViewById(R.id.login_by_signingup);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        TermsActivity page = next(login, TermsActivity.class);
        // The page address is the backend's base URL plus the API path, so the web view loads from
        // the loopback server.
        assertEquals(backend.baseUrl() + "api/v1/social/get_terms",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        // About loads its page on creation, with no click needed.
        AboutActivity about = start(AboutActivity.class, null);
        assertEquals(backend.baseUrl() + "api/v1/social/get_about",
                shadowOf((WebView) about.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
