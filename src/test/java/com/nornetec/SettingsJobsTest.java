/*
 * Drives SettingsActivity under Robolectric and checks what it shows and does: the profile fields,
 * the notifications switch, the links to other screens, the labels that follow the subscription
 * plan, and logout. Each test signs in first, then builds the activity and taps views through
 * click, which also drains the main looper so posted work lands before the asserts. Started
 * screens are read back with getNextStartedActivity, which hands out each started intent once, so
 * checks must run in tap order. The logout tests read the latest dialog through ShadowDialog and
 * wait on its message text.
 */
package com.nornetec;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.cache.DataStore;
import com.nornetec.data.cache.SettingStore;
import com.nornetec.data.cache.SubscriptionStore;
import com.nornetec.data.db.AppDatabase;
import com.nornetec.data.models.Chat;
import com.nornetec.data.models.Message;
import com.nornetec.fcm.PushNotificationManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: the settings screen, its links, the subscription state and logout. */
public class SettingsJobsTest extends AppTestCase {

    /**
     * Runs work on a fresh single-thread executor and blocks on get, so database calls leave the
     * main thread as the app's do; an exception thrown by work comes back wrapped by get.
     */
    private static <T> T off(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    /**
     * Only valid while the latest dialog is an AlertDialog; which is one of the DialogInterface
     * button constants.
     */
    private static Button dialogButton(int which) {
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
    }

    static String latestMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Yields an empty string when the latest dialog has no message view, so the waits below
        // can compare it without a null check.
        return message == null ? "" : message.getText().toString();
    }

    /** ButterKnife takes one click a frame: its listener is enabled again from the main looper. */
    static void click(View view) {
        view.performClick();
        // Idling runs what the click posted, such as starting the next screen or showing a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Class<?> classOf(Intent intent) {
        try {
            // Turns the started component's class name back into a Class so it can be compared
            // with screen classes; a missing class becomes an unchecked error rather than a
            // checked one.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void showsTheProfileKeepsTheSwitchAndOpensItsPagesForAUserWhoNeverSubscribed() throws Exception {
        String token = signIn("settings@example.com");
        // The server's profile must be stored before the screen is built for the name, email and
        // birth date below to appear.
        DataStore.setProfile(app, body(api().getProfile(token)));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        assertEquals("Test settings@example.com", text(activity, R.id.settings_name));
        assertEquals("settings@example.com", text(activity, R.id.settings_email));
        assertEquals("1990-01-02", text(activity, R.id.settings_date_of_birth));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_change_password).getVisibility());
        assertEquals("Subscribe", text(activity, R.id.settings_subscribe));
        assertEquals(View.GONE, activity.findViewById(R.id.settings_unsubscribe).getVisibility());

        SwitchCompat notifications = activity.findViewById(R.id.settings_notifications);
        // With nothing stored yet the switch starts on, and one tap must write false to
        // SettingStore.
        assertTrue(notifications.isChecked());
        click(notifications);
        assertFalse(SettingStore.getNotificationsSettings(app));

        int[] links = {R.id.settings_terms, R.id.settings_about, R.id.settings_edit_account, R.id.settings_change_password};
        Class<?>[] screens = {TermsActivity.class, AboutActivity.class, AccountActivity.class, PasswordActivity.class};
        // links and screens pair by index, so both arrays must keep the same order and length.
        for (int i = 0; i < links.length; i++) {
            click(activity.findViewById(links[i]));
            assertEquals(screens[i], classOf(shadowOf(activity).getNextStartedActivity()));
        }
        click(activity.findViewById(R.id.settings_subscribe));
        Intent subscribe = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubscribeActivity.class, classOf(subscribe));
        // A user with no plan is sent to the subscribe screen with 1 in this extra.
        assertEquals(1, subscribe.getIntExtra("menow.intent.EXTRA_INT1", 0));
    }

    @Test
    public void showsTheSubscriptionTheServerHoldsAndCancelsItInTheStore() throws Exception {
        String token = signIn("elite@example.com");
        // Accepting every purchase token lets the server record the basic plan without a store
        // purchase.
        backend.setPurchaseVerifier((sku, purchaseToken) -> true);
        body(api().updateSubscription(token, "android", "subscription_basic", "basic-token"));
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        // Labels are checked only once SubscriptionStore reports the server's plan.
        waitFor(SubscriptionStore.getInstance()::isSubscribed);
        assertEquals("Upgrade to elite", text(activity, R.id.settings_subscribe));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_unsubscribe).getVisibility());
        click(activity.findViewById(R.id.settings_subscribe));
        // With basic held, the upgrade tap carries 2 instead of 1.
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("menow.intent.EXTRA_INT1", 0));

        body(api().updateSubscription(token, "android", "subscription_elite", "elite-token"));
        // Pausing and resuming is how the screen is made to read the elite plan; the label change
        // below shows it refreshed on resume.
        controller.pause().resume();
        waitFor(SubscriptionStore.getInstance()::isEliteMember);
        assertEquals("Downgrade to basic", text(activity, R.id.settings_subscribe));
        click(activity.findViewById(R.id.settings_unsubscribe));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The unsubscribe link opens the store's subscription page for the held sku and this
        // package.
        assertEquals("https://play.google.com/store/account/subscriptions?sku=subscription_elite&package=com.nornetec",
                store.getDataString());
        click(activity.findViewById(R.id.settings_subscribe));
        Intent downgrade = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, downgrade.getIntExtra("menow.intent.EXTRA_INT1", 0));
        // A downgrade goes to the basic screen (1) with the boolean extra set.
        assertTrue(downgrade.getBooleanExtra("menow.intent.EXTRA_BOOLEAN1", false));
    }

    @Test
    public void logoutEndsTheServerTokenClearsWhatTheDeviceHoldsAndHomeSendsToLogin() throws Exception {
        String token = signIn("logout@example.com");
        AppDatabase db = AppContext.getAppDatabase();
        Chat chat = new Chat();
        chat.setChatId(5);
        // The chat's row id from the insert becomes the message's chat id, so the message belongs
        // to that chat.
        long chatRow = off(() -> db.chatDao().insert(chat));
        Message message = new Message();
        message.setChatId(chatRow);
        off(() -> {
            db.messageDao().insertAll(message);
            return null;
        });
        // The badge count, the shown notification and the stored chat and message are what logout
        // must clear.
        SettingStore.setBadgeCount(app, 3);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        PushNotificationManager.getInstance().showNotification(app,
                new android.support.v4.app.NotificationCompat.Builder(app, "chat").setContentTitle("x").build(), 7);
        assertEquals(1, shadowOf(notifications).size());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home.findViewById(R.id.home_user_button));
        Intent settings = shadowOf(home).getNextStartedActivity();
        // Building settings from home's own intent lets home receive its result later through
        // receiveResult.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        click(activity.findViewById(R.id.settings_logout));
        // The first positive tap confirms the logout question; the second, after the success
        // message, closes that dialog and ends the screen.
        click(dialogButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> "You have been logged out.".equals(latestMessage()));
        click(dialogButton(DialogInterface.BUTTON_POSITIVE));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(AuthStore.isAuthorized(app));
        assertEquals(0, SettingStore.getBadgeCount(app));
        assertEquals(0, shadowOf(notifications).size());
        waitFor(() -> {
            try {
                // off throws checked exceptions, so they are rethrown unchecked inside the wait,
                // which repeats until both tables read empty.
                return off(() -> db.chatDao().getAll().isEmpty() && db.messageDao().getAll().isEmpty());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // A 400 for the old token shows the server ended it, not only the device.
        assertEquals(400, api().getProfile(token).execute().code());
        // Home gets RESULT_OK for the settings intent and must then start the login screen.
        shadowOf(home).receiveResult(settings, shadowOf(activity).getResultCode(), null);
        assertEquals(LoginActivity.class, classOf(shadowOf(home).getNextStartedActivity()));
    }

    @Test
    public void logoutEndsTheSameWhenItsSuccessDialogIsClosedWithBack() throws Exception {
        signIn("logout-back@example.com");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(activity.findViewById(R.id.settings_logout));
        click(dialogButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> "You have been logged out.".equals(latestMessage()));
        // Back is pressed on the success dialog instead of its button, and idling lets the
        // dismissal run, which must end the screen the same way.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(AuthStore.isAuthorized(app));
    }
}
