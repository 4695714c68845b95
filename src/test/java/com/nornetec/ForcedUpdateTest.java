/*
 * Robolectric test that raises the backend's minimum version, opens the home screen, waits for the
 * update dialog (found by its message text), dismisses it, then checks that the screen finishes
 * and that a kill broadcast names ids 10 and 11. The minimum goes back to 0 after each test.
 */
package com.nornetec;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.nornetec.receivers.KillActivityReceiver;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The version check of the app's screens, against a server that no longer supports this version. */
public class ForcedUpdateTest extends AppTestCase {

    @After
    public void supportEveryVersion() {
        backend.setMinVersion(0);
    }

    /**
     * Returns the first shown dialog whose android.R.id.message text equals the update_app string,
     * or null if none matches; dialogs without that view are skipped.
     */
    private Dialog update() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null && app.getString(R.string.update_app).equals(message.getText().toString())) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void aForcedUpdateShowsTheDialogAndDismissingItClosesTheScreens() throws Exception {
        signInWithSession("old@example.com", "Old");
        backend.setMinVersion(23);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits until the dialog is shown before asserting on it.
        waitFor(() -> update() != null);
        assertTrue(update().isShowing());
        update().dismiss();
        later(1);
        assertTrue(home.isFinishing());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The kill broadcast is expected to be the last one sent.
        Intent kill = sent.get(sent.size() - 1);
        assertEquals(KillActivityReceiver.ACTION_KILL_ACTIVITY, kill.getAction());
        // Each id has its own key, EXTRA_ID plus "_" plus the id; 0 is the default when the extra
        // is missing.
        assertEquals(10, kill.getIntExtra(KillActivityReceiver.EXTRA_ID + "_10", 0));
        assertEquals(11, kill.getIntExtra(KillActivityReceiver.EXTRA_ID + "_11", 0));
    }
}
