/*
 * Starts the app the way the launcher does. It checks that the application object is the app's own
 * class, resolves the launch intent from the package manager, builds that activity, waits out its
 * delay and then builds whatever activity it started. The three launch tests differ only in the
 * stored intro flag and the sign-in state, and each asserts which screen is reached. A separate
 * test walks the intro's pages and its skip button.
 */
package com.nornetec;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nornetec.data.cache.DataStore;
import com.nornetec.data.cache.SettingStore;
import com.nornetec.data.models.Profile;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start as the host makes it: the application class, then the manifest's launcher, which routes after its delay.
 * Each start prints the screen the app reaches.
 */
public class LaunchTest extends AppTestCase {

    private Activity launch(String run) throws Exception {
        // The application under test must be the app's own class, so its startup code has run.
        assertTrue(app instanceof AppContext);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is resolved by name from the manifest's intent instead of being named
        // here.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        // One second lets the splash's delayed routing run, after which the splash must be
        // finishing and must have started the next screen.
        later(1000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        // The reached screen is built from the splash's own intent, so its extras carry over.
        Activity reached = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("The app reached: " + reached.getClass().getSimpleName() + " (" + run + ")");
        return reached;
    }

    @Test
    public void introShowsItsThreePagesThenLoginAndSkipDoesTheSame() {
        String[] titles = app.getResources().getStringArray(R.array.intro_titles);
        String[] descs = app.getResources().getStringArray(R.array.intro_descs);
        String[] actions = app.getResources().getStringArray(R.array.intro_actions);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        TextView button = intro.findViewById(R.id.intro_button);
        // Each of the three pages shows its title, description and button text from the arrays,
        // and the first-time flag stays true until the last page's button is clicked.
        for (int page = 0; page < 3; page++) {
            assertEquals(titles[page], ((TextView) intro.findViewById(R.id.intro_title)).getText().toString());
            assertEquals(descs[page], ((TextView) intro.findViewById(R.id.intro_desc)).getText().toString());
            assertEquals(actions[page], button.getText().toString());
            assertTrue(SettingStore.getIntroFirstTime(app));
            button.performClick();
            later(1);
        }
        assertFalse(SettingStore.getIntroFirstTime(app));
        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // The flag is set back to true so the second intro starts fresh and the skip has something
        // to clear.
        SettingStore.setIntroFirstTime(app, true);
        IntroActivity skipped = Robolectric.buildActivity(IntroActivity.class).setup().get();
        skipped.findViewById(R.id.intro_skip).performClick();
        assertFalse(SettingStore.getIntroFirstTime(app));
        assertEquals(LoginActivity.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
        assertTrue(skipped.isFinishing());
    }

    @Test
    public void firstRunShowsIntro() throws Exception {
        assertEquals(IntroActivity.class, launch("first run").getClass());
    }

    @Test
    public void signedOutRunShowsLogin() throws Exception {
        SettingStore.setIntroFirstTime(app, false);
        assertEquals(LoginActivity.class, launch("signed out").getClass());
    }

    @Test
    public void signedInRunShowsHomeAndRefreshesTheProfile() throws Exception {
        SettingStore.setIntroFirstTime(app, false);
        signIn("launch@example.com");
        // A stale cached profile, which the launch has to replace with the server's.
        DataStore.setProfile(app, Profile.fromJson("{\"full_name\":\"Stale\",\"email\":\"old@example.com\"}"));
        Activity home = launch("signed in");
        assertEquals(HomeActivity.class, home.getClass());
        // The session load's answer too, which would otherwise reach the next test's looper.
        waitFor(() -> home.findViewById(R.id.progress_view).getVisibility() == View.GONE);
        waitFor(() -> "launch@example.com".equals(DataStore.getProfile(app).getEmail()));
        // The server's full name for this account is expected as "Test" followed by the email.
        assertEquals("Test launch@example.com", DataStore.getProfile(app).getFullName());
    }
}
