/*
 * Builds other accounts' sessions through the API, registers each video URL with
 * ShadowMediaPlayer, and opens ParticipantActivity or FavoritesActivity on them. page() finds a
 * media page by matching its fragment's media URL, tap() runs the main looper before clicking, and
 * stored() waits until FavoriteStore's callback gives the expected answer for an id. Favorites are
 * checked both on screen, through the star's drawable resource, and on the server through
 * getFavoredIds.
 */
package com.nornetec;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nornetec.composites.ProgressView;
import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.cache.FavoriteStore;
import com.nornetec.data.models.Media;
import com.nornetec.data.models.Session;
import com.nornetec.data.net.api.ApiService;
import com.nornetec.fragments.MediaFragment;
import com.nornetec.utils.ApiUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10 and 11: a participant's profile (media pages, favorite on and off, chat) and the favorites list. */
public class ParticipantJobsTest extends AppTestCase {

    /** Another person's live session with a picture, then a video in each given slot. */
    private Session person(String email, String nickname, String... videoSlots) throws Exception {
        // Each person gets a new account and an open session with a picture, then one video upload
        // per tag.
        String token = account(email, "password1");
        Session session = openSession(token, nickname);
        for (String tag : videoSlots) {
            // The file name joins nickname and tag, so each upload has its own file.
            File clip = new File(app.getCacheDir(), nickname + tag + ".mp4");
            try (FileOutputStream out = new FileOutputStream(clip)) {
                out.write(new byte[2048]);
            }
            // The session is replaced by each upload's answer, so the value returned holds every
            // slot that was set.
            session = body(api().setSessionMedia(token, null, null, ApiUtils.createPartFromString("video"),
                    ApiUtils.createPartFromString(tag), ApiUtils.prepareFilePart(ApiService.KEY_MEDIA, clip.getPath(), "video/mp4"), null));
        }
        return session;
    }

    private Intent showing(Session session) {
        // ParticipantActivity reads the session to show from this extra.
        return new Intent(app, ParticipantActivity.class).putExtra("menow.intent.EXTRA_OBJECT1", session);
    }

    private static View page(ParticipantActivity activity, Media media) {
        // Only fragments that have a view are searched, and a page matches by its media's URL.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof MediaFragment && f.getView() != null
                    && f.getArguments().<Media>getParcelable("menow.intent.EXTRA_OBJECT1").getUrl().equals(media.getUrl()))
                return f.getView();
        return null;
    }

    /** ButterKnife drops a click that comes before the main looper ran since the last one. */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
    }

    private static int icon(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private List<Long> favoredOnServer() throws Exception {
        return body(api().getFavoredIds(AuthStore.getAccessToken(app)));
    }

    /** Waits until FavoriteStore, which writes in the background, answers as expected for this id. */
    private static void stored(long id, boolean expected) {
        // Starts at the opposite of the expected value, so the wait cannot succeed before the
        // callback has answered.
        AtomicBoolean holds = new AtomicBoolean(!expected);
        waitFor(() -> {
            // contains answers through a callback and is called again on each check; the latest
            // answer is the one compared.
            FavoriteStore.init().contains(id, holds::set);
            return holds.get() == expected;
        });
    }

    @Test
    public void participantPlaysItsVideosTogglesTheFavoriteAndOpensTheChat() throws Exception {
        signInWithSession("me@profile.no", "Me");
        Session bob = person("bob@profile.no", "Bob", "center", "left");
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Shadows are collected in creation order, so players.get(0) belongs to the first page
        // played.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        for (Media media : bob.getMedias())
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media.getUrl()), new ShadowMediaPlayer.MediaInfo(5000, 100));
        // The favorite exists on the server and in the local store before the profile opens, so
        // the star starts filled.
        body(api().addFavorite(AuthStore.getAccessToken(app), bob.getSessionId()));
        FavoriteStore.init().set(new ArrayList<>(Collections.singletonList(bob.getSessionId())));

        ParticipantActivity profile = Robolectric.buildActivity(ParticipantActivity.class, showing(bob)).setup().get();
        assertEquals("Bob", ((TextView) profile.findViewById(R.id.text1)).getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.indicator2).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.indicator3).getVisibility());

        View first = page(profile, bob.getDefaultMedia());
        first.findViewById(R.id.play_btn).performClick();
        // MediaInfo(5000, 100) gives each URL a 5000 ms length and a 100 ms preparation delay, so
        // 200 ms is enough for the player to reach STARTED.
        later(200);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(View.GONE, first.findViewById(R.id.progress_bar).getVisibility());

        tap(profile.findViewById(R.id.swipe_right_button));
        page(profile, bob.getMediaLeft()).findViewById(R.id.play_btn).performClick();
        later(200);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        // Playing the second page ends the first player.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        // The page that played before can be played again.
        assertEquals(View.VISIBLE, first.findViewById(R.id.play_btn).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.preview_image).getVisibility());

        View star = profile.findViewById(R.id.favorite_button);
        waitFor(() -> icon(star) == R.drawable.ic_star_filled_white_32dp);
        // Tapping the filled star removes the favorite. Once the star shows again it has the
        // border icon, and both the server and the store have dropped the id.
        tap(star);
        waitFor(() -> star.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.ic_star_border_white_32dp, icon(star));
        assertTrue(favoredOnServer().isEmpty());
        stored(bob.getSessionId(), false);

        tap(star);
        waitFor(() -> star.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.ic_star_filled_white_32dp, icon(star));
        assertEquals(Collections.singletonList(bob.getSessionId()), favoredOnServer());
        stored(bob.getSessionId(), true);

        // Next opens the chat with the clear-and-stay action and this session, and finishes the
        // profile.
        tap(profile.findViewById(R.id.next_button));
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ChatActivity.ACTION_CLEAR_CHAT_AND_STAY, chat.getAction());
        assertEquals(bob.getSessionId(), chat.<Session>getParcelableExtra("menow.intent.EXTRA_OBJECT2").getSessionId());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void twoFavoritesInQuickSuccessionAreBothStored() {
        FavoriteStore store = FavoriteStore.init();
        // Emptied first so that ids from earlier tests cannot answer.
        store.set(new ArrayList<>());
        // Three adds and a remove run back to back without waiting, and the end state must reflect
        // each one in order: 902 and 903 kept, 901 gone.
        store.add(901L);
        store.add(902L);
        store.remove(901L);
        store.add(903L);
        stored(902L, true);
        stored(903L, true);
        stored(901L, false);
    }

    @Test
    public void ownProfileOffersNeitherChatNorFavorite() throws Exception {
        Session me = signInWithSession("me@own.no", "Me");
        // Viewing one's own session hides both the chat and the favorite button.
        ParticipantActivity profile = Robolectric.buildActivity(ParticipantActivity.class, showing(me)).setup().get();
        assertEquals(View.GONE, profile.findViewById(R.id.next_button).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.favorite_button).getVisibility());
    }

    @Test
    public void favoritesListRemovesOneByLongPress() throws Exception {
        signInWithSession("me@favs.no", "Me");
        Session bob = person("bob@favs.no", "Bob"), carol = person("carol@favs.no", "Carol");
        body(api().addFavorite(AuthStore.getAccessToken(app), bob.getSessionId()));
        body(api().addFavorite(AuthStore.getAccessToken(app), carol.getSessionId()));

        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        RecyclerView list = favorites.findViewById(R.id.recycler_view);
        // Two favorites, in the order they were added.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Bob", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());

        // A long press opens a menu whose first item is remove. Choosing it leaves one row and
        // only the second favorite on the server.
        list.getChildAt(0).performLongClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(app.getString(R.string.remove_favorite), menu.getAdapter().getItem(0).toString());
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Collections.singletonList(carol.getSessionId()), favoredOnServer());
    }

    @Test
    public void emptyFavoritesShowTheirMessageUntilAProfileAddsOne() throws Exception {
        signInWithSession("me@nofavs.no", "Me");
        Session bob = person("bob@nofavs.no", "Bob");
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        ProgressView progress = favorites.findViewById(R.id.progress_view);
        // The empty-list message is the first child of the progress view button's parent.
        TextView message = (TextView) ((ViewGroup) progress.getButton().getParent()).getChildAt(0);
        // contentEquals compares the text as a CharSequence, whatever type getText returns.
        waitFor(() -> app.getString(R.string.no_favorites).contentEquals(message.getText()));
        assertEquals(View.VISIBLE, progress.getVisibility());

        ParticipantActivity profile = Robolectric.buildActivity(ParticipantActivity.class, showing(bob)).setup().get();
        // A profile opened in the same run adds a favorite, and the already open list then shows
        // the row and hides its progress view.
        tap(profile.findViewById(R.id.favorite_button));
        RecyclerView list = favorites.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(View.GONE, progress.getVisibility());
    }
}
