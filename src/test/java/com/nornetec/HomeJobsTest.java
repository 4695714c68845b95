/*
 * Drives Home through Robolectric against the test backend reached through api(), then checks the
 * screen, the server's answer and the local caches. The helpers open Home and wait for its session
 * load, tap rows of the picker's bottom sheet by their label text, and feed results back the way a
 * gallery or camera would; the camera helper writes the file before it delivers a result that
 * carries no data. Each test signs in first and then calls home(), which keeps the controller in
 * mController so that recreated() and the ping test can drive that same activity's lifecycle.
 * Cached state is read back through DataStore, and Room work runs off the main thread through
 * off().
 */
package com.nornetec;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.entity.ChosenVideo;
import com.nornetec.backend.Backend;
import com.nornetec.composites.ValidateLayout;
import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.cache.DataStore;
import com.nornetec.data.cache.SettingStore;
import com.nornetec.data.db.AppDatabase;
import com.nornetec.data.models.Chat;
import com.nornetec.data.models.Media;
import com.nornetec.data.models.Message;
import com.nornetec.data.models.Session;
import com.nornetec.services.LocationService;
import com.nornetec.utils.ApiUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8: on Home one creates a session (nickname, status, a picture or video), manages its media slots, previews,
 * goes live and closes it; Home pings while up and wipes a session the server no longer keeps.
 */
public class HomeJobsTest extends AppTestCase {

    /**
     * Set by home(), so recreated() and the ping test work only after home() has run; they drive
     * the lifecycle of the activity this holds.
     */
    private ActivityController<HomeActivity> mController;

    /** Opens Home (storage granted, as the picker needs) and lets its session request answer. */
    private HomeActivity home() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = mController.get();
        // Returns only once the progress view is gone, so the session answer has already landed
        // before a test types or taps anything.
        waitFor(() -> home.findViewById(R.id.progress_view).getVisibility() == View.GONE);
        return home;
    }

    /** Taps a row of the picker's bottom sheet; returns the intent the picker started for its result. */
    private static Intent sheet(HomeActivity home, int option) {
        // The bottom sheet is the newest dialog, and its row is found by the visible label from
        // the string resource rather than by id, so if two rows share a label the first one in the
        // view tree is tapped.
        View row = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(option));
        row.performClick();
        // The for-result entry pairs the intent with its request code, which receiveResult later
        // needs; if the click started nothing, Robolectric returns null here and .intent throws.
        return shadowOf(home).getNextStartedActivityForResult().intent;
    }

    private static Intent pick(HomeActivity home, int button, int option) {
        // The button opens the sheet first, so sheet() then taps a row of that fresh dialog.
        home.findViewById(button).performClick();
        return sheet(home, option);
    }

    private static View find(View view, String text) {
        // A depth-first search that returns the first TextView whose text equals the label
        // exactly.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // Returns null when nothing matches, which makes sheet() fail on performClick with a
        // NullPointerException.
        return null;
    }

    /** The gallery hands back the chosen file. */
    private static void gallery(HomeActivity home, Intent pick, File file) {
        // The file uri is sent as the result's data, the same shape a gallery answer has, and it
        // is matched to the pick intent so Home gets the picker's request code.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The camera app writes its shot where the picker's FileProvider uri points ("photos" is files/pictures). */
    private void camera(HomeActivity home, Intent capture) throws IOException {
        // EXTRA_OUTPUT is the uri where the picker expects the shot, and only its last segment is
        // kept to build the target path under the files directory.
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(picture("shot").toPath(), new File(app.getFilesDir(), "pictures/" + out.getLastPathSegment()).toPath());
        // The null result intent matches a camera that wrote to EXTRA_OUTPUT, so Home can only
        // find the shot on disk, which is why the copy runs first.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** Picks an entry of a filled side slot's options: 0 view, 1 set default, 2 remove, 3 take new. */
    private static void option(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
    }

    private Session stored() {
        // Null when no session is cached, so tests wait on this value to know that Home's own
        // requests have finished.
        return DataStore.getSession(app);
    }

    private static RequestBody part(String value) {
        // Wraps a plain string as a multipart part for the direct api() calls that set session
        // fields.
        return ApiUtils.createPartFromString(value);
    }

    private static <T> T off(Callable<T> work) {
        try {
            // Blocks on a new single-thread executor, because Room by default refuses database
            // access on the main thread; any failure or interruption is rethrown unchecked so that
            // the test fails.
            return Executors.newSingleThreadExecutor().submit(work).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A photo over the 1,024,000 bytes above which Home compresses a pick. */
    private File bigPicture() throws IOException {
        // 1600 × 1200 gives 1,920,000 random opaque pixels. Noise like this compresses badly, so a
        // JPEG at quality 95 is still far over the limit, and seed 1 makes the same file on every
        // run.
        int[] pixels = new int[1600 * 1200];
        Random random = new Random(1);
        // OR-ing in 0xFF000000 forces full alpha whatever colour nextInt returns.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | random.nextInt();
        File big = new File(app.getCacheDir(), "big.jpg");
        try (FileOutputStream out = new FileOutputStream(big)) {
            Bitmap.createBitmap(pixels, 1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Guards the premise, since a file under 1,024,000 bytes would let the compression tests
        // pass without anything being compressed.
        assertTrue(big.length() > 1024 * 1000);
        return big;
    }

    /** Home is recreated while the picker's app is open; its answer reaches the new instance. */
    private HomeActivity recreated(String nickname) {
        // Destroys the current Home and builds a new one from its saved state, so the pending
        // picker answer has to be delivered to the new instance by hand.
        mController.recreate();
        HomeActivity home = mController.get();
        // Its session load ends first, as in home(): the answer empties the nickname of a screen with no session.
        waitFor(() -> home.findViewById(R.id.progress_view).getVisibility() == View.GONE);
        ((TextView) home.findViewById(R.id.home_nickname)).setText(nickname);
        return home;
    }

    private static String snackbar(HomeActivity home) {
        // The snackbar's text view exists in the tree only while a snackbar shows, and an older
        // one still on screen would be found instead, which is why the first test waits its
        // previous snackbar out.
        waitFor(() -> home.findViewById(android.support.design.R.id.snackbar_text) != null);
        return ((TextView) home.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    /** A chat with a message and a badge, as an earlier session leaves them. */
    private void leaveTraces() {
        // A non-zero badge, so the wipe has to bring it back to 0.
        SettingStore.setBadgeCount(app, 3);
        AppDatabase db = AppContext.getAppDatabase();
        Chat chat = new Chat();
        chat.setChatId(5);
        Message message = new Message();
        // The message links to whatever value insert returns for the chat, not to the chat id 5
        // directly; both inserts run off the main thread.
        message.setChatId(off(() -> db.chatDao().insert(chat)));
        message.setMessage("hi");
        off(() -> db.messageDao().insert(message));
    }

    private void assertWiped(HomeActivity home) {
        // Checks every part of the wipe: no cached session, the badge at 0, both tables empty, and
        // Home back in its create state with next shown, reset hidden and an empty nickname.
        assertNull(stored());
        assertEquals(0, SettingStore.getBadgeCount(app));
        AppDatabase db = AppContext.getAppDatabase();
        waitFor(() -> off(() -> db.chatDao().getAll().isEmpty() && db.messageDao().getAll().isEmpty()));
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_next_button).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.home_reset_button).getVisibility());
        assertEquals("", ((TextView) home.findViewById(R.id.home_nickname)).getText().toString());
    }

    @Test
    public void createsASessionFromANicknameAndAGalleryPictureThenGoesLive() throws Exception {
        // The token is kept to read the session straight from the server after Home creates it.
        String token = signIn("create@example.com");
        HomeActivity home = home();
        TextView nickname = home.findViewById(R.id.home_nickname);
        View next = home.findViewById(R.id.home_next_button), goLive = home.findViewById(R.id.home_golive_button);

        // With an empty nickname, next sets the required-field error and creates nothing.
        next.performClick();
        assertEquals(home.getString(R.string.msg_nickname_required), ValidateLayout.getErrorView(nickname).getText().toString());
        later(3000); // its snackbar's LENGTH_SHORT runs out before the next one, which would otherwise queue behind it
        nickname.setText("Kim");
        ((TextView) home.findViewById(R.id.home_status)).setText("Out and about");
        // With a nickname and status but no media, next only shows the unsupported-media snackbar.
        next.performClick();
        assertEquals(home.getString(R.string.media_unsupported), snackbar(home));

        gallery(home, pick(home, R.id.home_cam_button, R.string.select_from_gallery), picture("gallery"));
        // Go live becomes enabled once the picked picture is ready, and only then is next clicked
        // to submit.
        waitFor(goLive::isEnabled);
        next.performClick();
        // The cached session appears only after the server answered, so the checks below compare
        // against a finished create.
        waitFor(() -> stored() != null);

        Session session = body(api().getSession(token));
        assertEquals(stored().getSessionId(), session.getSessionId());
        assertEquals("Kim", session.getNickname());
        assertEquals("Out and about", session.getStatus());
        assertEquals("image", session.getDefaultMedia().getType());
        // The error left by the first click has been cleared by the valid submit.
        assertEquals("", ValidateLayout.getErrorView(nickname).getText().toString());
        // The location service is the first service the create starts.
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // With a session, next hides and go live stays visible and enabled; tapping it opens the
        // session hub.
        assertEquals(View.GONE, next.getVisibility());
        assertTrue(goLive.getVisibility() == View.VISIBLE && goLive.isEnabled());
        goLive.performClick();
        assertEquals(SessionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createsASessionWithAVideoAndItsThumbnail() throws Exception {
        String token = signIn("video@example.com");
        HomeActivity home = home();
        ((TextView) home.findViewById(R.id.home_nickname)).setText("Vic");
        // The capture option starts the system video-capture action; no result is delivered for it
        // here.
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, pick(home, R.id.home_cam_button, R.string.capture_video).getAction());
        // Robolectric has no video decoder to draw the preview frame with: the picker's answer is handed over as it
        // reports it, the clip with its preview images.
        File clip = new File(app.getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[2048]);
        String frame = picture("frame").getPath();
        ChosenVideo video = new ChosenVideo();
        video.setOriginalPath(clip.getPath());
        video.setPreviewImage(frame);
        video.setPreviewThumbnail(frame);
        video.setPreviewThumbnailSmall(frame);
        home.onVideosChosen(Collections.singletonList(video));
        // Checked without a wait: the callback enables go live before it returns.
        assertTrue(home.findViewById(R.id.home_golive_button).isEnabled());

        home.findViewById(R.id.home_next_button).performClick();
        waitFor(() -> stored() != null);
        Media media = body(api().getSession(token)).getDefaultMedia();
        assertEquals("video", media.getType());
        // The preview images handed to the callback reach the server as the video's thumbnail.
        assertNotNull(media.getThumb());
    }

    @Test
    public void fillsASideSlotFromTheCameraViewsItMakesItDefaultAndRemovesIt() throws Exception {
        // The default media id is kept to check the swap later.
        long center = signInWithSession("slots@example.com", "Sam").getDefaultMedia().getMediaId();
        String token = AuthStore.getAccessToken(app);
        HomeActivity home = home();

        // The left slot is empty, so its button goes straight to the sheet, and the shot comes
        // from the camera.
        camera(home, pick(home, R.id.left_cam_button, R.string.take_picture));
        waitFor(() -> stored().getMediaLeft() != null);
        Media left = stored().getMediaLeft();
        // The cache and the server agree on the new left media.
        assertEquals(left.getMediaId(), body(api().getSession(token)).getMediaLeft().getMediaId());

        // A filled slot now opens the options list instead of the sheet.
        home.findViewById(R.id.left_cam_button).performClick();
        option(0);
        Intent preview = shadowOf(home).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview gets the slot's URL under this extra key.
        assertEquals(left.getUrl(), preview.getStringExtra("menow.intent.EXTRA_TEXT3"));

        shadowOf(Looper.getMainLooper()).idle(); // lets the slot button take clicks again
        home.findViewById(R.id.left_cam_button).performClick();
        option(1);
        // Set default swaps the two: the left media becomes the default and the former default
        // moves into the left slot.
        waitFor(() -> stored().getDefaultMedia().getMediaId() == left.getMediaId());
        assertEquals(center, stored().getMediaLeft().getMediaId());

        home.findViewById(R.id.left_cam_button).performClick();
        // Remove deletes what now sits in the left slot, the former default, while the first-taken
        // media stays the default.
        option(2);
        waitFor(() -> stored().getMediaLeft() == null);
        Session session = body(api().getSession(token));
        assertEquals(left.getMediaId(), session.getDefaultMedia().getMediaId());
        assertNull(session.getMediaLeft());
        ImageView slot = home.findViewById(R.id.left_image);
        // The emptied slot shows the grey circle drawable again.
        assertEquals(R.drawable.bg_grey_circle_cc, shadowOf(slot.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void replacesASlotWithALargePictureCompressedFirst() throws Exception {
        signInWithSession("large@example.com", "Lou");
        String token = AuthStore.getAccessToken(app);
        // Fills the right slot through the API first and keeps its id, so the test can see the
        // replacement arrive.
        long old = body(api().setSessionMedia(token, null, null, part("image"), part("right"),
                ApiUtils.prepareFilePart("media", picture("right").getPath(), null), null)).getMediaRight().getMediaId();
        HomeActivity home = home();

        home.findViewById(R.id.right_cam_button).performClick();
        // Option 3 reopens the picker sheet for an already filled slot.
        option(3);
        gallery(home, sheet(home, R.string.select_from_gallery), bigPicture());
        // Waits for a different right id, because the old one stays cached until the upload
        // answers.
        waitFor(() -> stored().getMediaRight().getMediaId() != old);
        Media right = body(api().getSession(token)).getMediaRight();
        assertEquals(stored().getMediaRight().getMediaId(), right.getMediaId());
        // The size is compared in kilobytes: size × 1000 must not exceed 1,024,000, so a size of
        // 1024 passes and 1025 fails. The message prints the size on failure.
        assertTrue("kB " + right.getSize(), right.getSize() * 1000 <= 1024 * 1000);
    }

    @Test
    public void aLargePictureBeforeASessionIsCompressedThenLoadingCloses() throws Exception {
        String token = signIn("compress@example.com");
        HomeActivity home = home();
        ((TextView) home.findViewById(R.id.home_nickname)).setText("Cy");
        gallery(home, pick(home, R.id.home_cam_button, R.string.select_from_gallery), bigPicture());
        // The compression shows mDialog, and the test waits for it to be created and then
        // dismissed before it submits.
        waitFor(() -> home.mDialog != null);
        waitFor(() -> !home.mDialog.isShowing());

        home.findViewById(R.id.home_next_button).performClick();
        waitFor(() -> stored() != null);
        // The same kilobyte bound, this time on the default media.
        assertTrue(body(api().getSession(token)).getDefaultMedia().getSize() * 1000 <= 1024 * 1000);
    }

    @Test
    public void aSideSlotSetAsDefaultWhenTheSessionHasNoDefaultAsksTheServer() throws Exception {
        long center = signInWithSession("nodefault@example.com", "Noa").getDefaultMedia().getMediaId();
        String token = AuthStore.getAccessToken(app);
        // The first call passes only the default media's id. The second fills the left slot, and
        // its answer is cached so that Home opens on exactly that session.
        body(api().setSessionMedia(token, part(String.valueOf(center)), null, null, null, null, null));
        DataStore.setSession(app, body(api().setSessionMedia(token, null, null, part("image"), part("left"),
                ApiUtils.prepareFilePart("media", picture("left").getPath(), null), null)));
        HomeActivity home = home();

        home.findViewById(R.id.left_cam_button).performClick();
        option(1);
        // A toast is expected, and Home must stay open rather than finish.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(home.isFinishing());
    }

    @Test
    public void aGalleryPickAnsweredAfterHomeWasRecreatedIsUsed() throws Exception {
        signIn("regallery@example.com");
        // The picker starts on the first Home, and no answer is delivered to that instance.
        pick(home(), R.id.home_cam_button, R.string.select_from_gallery);
        HomeActivity home = recreated("Gil");
        // Delivered straight to onActivityResult with the picker library's gallery request code,
        // so the new instance must recognise that code by itself.
        home.onActivityResult(Picker.PICK_IMAGE_DEVICE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("gallery"))));
        waitFor(home.findViewById(R.id.home_golive_button)::isEnabled);
    }

    @Test
    public void aCameraShotAnsweredAfterHomeWasRecreatedIsUsed() throws Exception {
        signIn("recamera@example.com");
        // The shot is placed the same way as in camera() but before the recreate, so the new Home
        // gets only the request code and a null intent.
        Uri out = pick(home(), R.id.home_cam_button, R.string.take_picture).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(picture("shot").toPath(), new File(app.getFilesDir(), "pictures/" + out.getLastPathSegment()).toPath());
        HomeActivity home = recreated("Cam");
        home.onActivityResult(Picker.PICK_IMAGE_CAMERA, Activity.RESULT_OK, null);
        waitFor(home.findViewById(R.id.home_golive_button)::isEnabled);
    }

    @Test
    public void previewsTheDefaultVideoAndPlaysIt() throws Exception {
        String token = signIn("preview@example.com");
        File clip = new File(app.getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[2048]);
        // The session, with a video and its thumbnail, is created through the API and cached
        // before Home opens.
        DataStore.setSession(app, body(api().setSession(token, part("Pia"), part("x"), part("0.0"), part("0.0"),
                part("video"), ApiUtils.prepareFilePart("media", clip.getPath(), null),
                ApiUtils.prepareFilePart("thumbnail", picture("thumb").getPath(), null))));
        HomeActivity home = home();
        // A stored session puts the hub on top at once.
        assertEquals(SessionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Tapping the center image opens the preview of the default video.
        home.findViewById(R.id.home_image).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        // The preview is built from the exact intent Home sent.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        View play = preview.findViewById(R.id.play_btn);
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.preview_next_button).getVisibility());
        // Play shows the player wrapper and hides the play button; this preview has no next
        // button.
        play.performClick();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.player_wrapper).getVisibility());
        assertEquals(View.GONE, play.getVisibility());
        preview.findViewById(R.id.preview_cancel_button).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void resetClosesTheSessionAndWipesWhatItLeft() throws Exception {
        signInWithSession("reset@example.com", "Rae");
        String token = AuthStore.getAccessToken(app);
        leaveTraces();
        HomeActivity home = home();

        home.findViewById(R.id.home_reset_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> stored() == null);
        // The server now answers 400 when asked for this token's session.
        assertEquals(400, api().getSession(token).execute().code());
        assertWiped(home);
        // Closing the session stops the location service.
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void pingsEveryTwentySecondsWhileHomeIsUp() throws Exception {
        long id = signInWithSession("ping@example.com", "Pat").getSessionId();
        home();
        // The stored session and then the server's answer each (re)start the chain, which pings at once.
        waitFor(() -> backend.pings(id) == 2);
        // Twenty seconds later a third ping arrives, one per interval.
        later(20000);
        waitFor(() -> backend.pings(id) == 3);
        // After destroy, three more intervals pass and the count must stay at 3.
        mController.pause().stop().destroy();
        later(60000);
        body(api().getSession(AuthStore.getAccessToken(app)));
        assertEquals(3, backend.pings(id));
    }

    @Test
    public void aStoredSessionTheServerNoLongerKeepsIsWiped() throws Exception {
        // 11015: closed from elsewhere.
        signInWithSession("closed@example.com", "Cid");
        // The session is closed on the server while the local cache still holds it.
        body(api().closeSession(AuthStore.getAccessToken(app)));
        leaveTraces();
        assertWiped(home());
        // 11013: the account has none.
        Session foreign = openSession(account("other@example.com", "password1"), "Oli");
        signIn("none@example.com");
        DataStore.setSession(app, foreign);
        leaveTraces();
        assertWiped(home());
        // 11014: expired.
        signInWithSession("expired@example.com", "Eve");
        // The lifetime of 0 applies to this case only, and finally restores the default even if
        // the check fails, so later tests are not affected.
        backend.setSessionLifetime(0);
        try {
            leaveTraces();
            assertWiped(home());
        } finally {
            backend.setSessionLifetime(Backend.DEFAULT_SESSION_LIFETIME);
        }
    }
}
