/*
 * Sets up two accounts with sessions and sends media messages between them through the API, then
 * opens the library and inspects each tab's grid through its MediasFragment. tab() finds the
 * fragment whose argument matches the tab number and forces a 600 × 600 measure and layout so the
 * grid's children exist to click. count() returns -1 until the grid and its adapter exist, which
 * lets the tests wait for a tab's answer.
 */
package com.nornetec;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.models.ChatMessage;
import com.nornetec.data.models.Media;
import com.nornetec.data.models.Session;
import com.nornetec.data.net.api.ApiService;
import com.nornetec.fragments.MediasFragment;
import com.nornetec.utils.ApiUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static com.nornetec.SettingsJobsTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: the media library's received and sent tabs, opening a tile, clearing a tab. */
public class LibraryJobsTest extends AppTestCase {

    /** A media message of the given type, carrying a small picture file, sent on the server through the app's ApiService, as ChatActivity sends one. */
    private Media send(String token, Session to, String name, String type) throws Exception {
        // The parts are the receiver's session id, the picture string as text, two zeros and the
        // type. The file part is always a picture, so the audio messages here carry a picture file
        // too.
        ChatMessage sent = body(api().sendMessage(token, ApiUtils.createPartFromString(String.valueOf(to.getSessionId())),
                ApiUtils.createPartFromString(app.getString(R.string.picture)), ApiUtils.createPartFromString("0"), ApiUtils.createPartFromString("0"),
                ApiUtils.createPartFromString(type),
                ApiUtils.prepareFilePart(ApiService.KEY_MEDIA, picture(name).getPath(), null), null));
        return sent.getMedia();
    }

    /** The grid of one tab (0 received, 1 sent), laid out once its answer arrived. */
    private static RecyclerView tab(LibraryActivity activity, int type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Skips fragments of other kinds and the other tab, whose number is read from the
            // fragment's arguments.
            if (!(fragment instanceof MediasFragment) || fragment.getArguments().getInt("menow.intent.EXTRA_INT1") != type) continue;
            RecyclerView grid = fragment.getView().findViewById(R.id.recycler_view);
            grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 600, 600);
            return grid;
        }
        return null;
    }

    private static int count(LibraryActivity activity, int type) {
        RecyclerView grid = tab(activity, type);
        // -1 means not ready yet, which stays distinct from an empty tab's 0.
        return grid == null || grid.getAdapter() == null ? -1 : grid.getAdapter().getItemCount();
    }

    @Test
    public void showsReceivedAndSentMediaOpensATileAndClearsTheSentTab() throws Exception {
        String otherToken = account("other@example.com", "password1");
        Session other = openSession(otherToken, "Other");
        Session mine = signInWithSession("library@example.com", "Me");
        String myToken = AuthStore.getAccessToken(app);
        Media received = send(otherToken, mine, "from-other", "image");
        Media sent = send(myToken, other, "from-me", "image");

        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        // Each tab holds one tile: received shows what the other account sent, and sent shows what
        // this account sent.
        waitFor(() -> count(activity, 0) == 1 && count(activity, 1) == 1);

        // Clicking the first received tile opens MediaActivity with that media, and the activity
        // stays open.
        click(tab(activity, 0).getChildAt(0));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(received.getUrl(), ((Media) open.getParcelableExtra("menow.intent.EXTRA_OBJECT2")).getUrl());
        assertFalse(Robolectric.buildActivity(MediaActivity.class, open).setup().get().isFinishing());

        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Delete acts on the tab shown, here the sent one.
        click(activity.findViewById(R.id.delete_button));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to clear all your sent media?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The clear rebuilds both pages, so the received one reloads too.
        waitFor(() -> count(activity, 1) == 0 && count(activity, 0) == 1);
        // This account's sent list is empty on the server, yet the other account still has the
        // media, so clearing touches only this side.
        assertEquals(0, body(api().getMediaLibrary(myToken, 1)).size());
        assertEquals(sent.getUrl(), body(api().getMediaLibrary(otherToken, 0)).get(0).getUrl());
    }

    @Test
    public void aPictureTileRecycledForAVoiceNoteKeepsTheVoiceIcon() throws Exception {
        String otherToken = account("sender@example.com", "password1");
        openSession(otherToken, "Other");
        Session mine = signInWithSession("recycled@example.com", "Me");
        send(otherToken, mine, "picture", "image");
        for (int i = 0; i < 15; i++) send(otherToken, mine, "voice" + i, "audio"); // listed before it, enough to keep it out of view

        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        // One picture and 15 voice notes make 16 received tiles.
        waitFor(() -> count(activity, 0) == 16);
        // Scrolling down binds a tile to the picture, and back up hands it a voice note while the picture is on its way.
        Drawable shown = rebindWhileLoading(tab(activity, 0), 15, 0, R.id.image);
        // The expected drawable is matched by the voice icon's resource id.
        assertEquals(R.drawable.ic_send_voice_white_48dp, shadowOf(shown).getCreatedFromResId());
    }
}
