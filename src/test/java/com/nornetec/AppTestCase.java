package com.nornetec;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.nornetec.backend.Backend;
import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.cache.DataStore;
import com.nornetec.data.cache.SubscriptionStore;
import com.nornetec.data.models.Session;
import com.nornetec.data.net.api.ApiService;
import com.nornetec.data.net.api.responses.ActivateResponse;
import com.nornetec.utils.ApiUtils;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import retrofit2.Response;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend replacement on a loopback port, with helpers that make accounts
 * and sessions on that server through the app's own ApiService.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static Backend backend;
    protected Application app;

    @BeforeClass
    public static void startBackend() throws IOException {
        backend = new Backend(0);
        backend.start();
        System.setProperty("nornetec.api.base_url", backend.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        // An installed app always has a signing certificate; Robolectric's package has none.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0123456789abcdef")};
        // SubscriptionStore keeps its subscription in a static field, which outlives each test's application.
        SubscriptionStore.getInstance().clear();
        // So do FileProvider's roots, made in an earlier test's own data folder,
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // the support library's SnackbarManager, where a snackbar an earlier test left current would queue this test's
        // first one, held only by a weak reference,
        Object snackbars = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
                getClass().getClassLoader(), "android.support.design.widget.SnackbarManager"), "getInstance");
        ReflectionHelpers.setField(snackbars, "mCurrentSnackbar", null);
        ReflectionHelpers.setField(snackbars, "mNextSnackbar", null);
        // and ButterKnife's click debouncer, re-enabled by a main-looper task that a test may leave unrun.
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Creates the manifest's content providers, as Android does when the process starts and Robolectric does not:
     * the Facebook SDK's init provider among them.
     */
    @Before
    public void installProviders() throws Exception {
        for (ProviderInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
    }

    @After
    public void tearDownBilling() {
        BillingClient.sTestPurchases.clear();
        backend.setPurchaseVerifier(null);
    }

    /**
     * Lets the app's work still under way (a server answer, a worker's database writes and what they post back) end in
     * this test: Robolectric empties the main looper after the test, and whatever is posted later would run in the
     * next test's set-up, on this test's views.
     */
    @After
    public void settleAppWork() {
        long end = System.currentTimeMillis() + 15000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (appWorkRunning() && System.currentTimeMillis() < end && pause());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A thread other than this one running the app's code, a Room query or a server call; the backend's own aside. */
    private static boolean appWorkRunning() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                String name = frame.getClassName();
                if (name.startsWith("com.nornetec.backend.")) break;
                if (name.startsWith("com.nornetec.") || name.startsWith("android.arch.persistence.room.") || name.startsWith("okhttp3.RealCall")) return true;
            }
        }
        return false;
    }

    private static boolean pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    /** Runs the main looper, where Retrofit delivers its callbacks, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            pause();
        }
    }

    /**
     * Binds a list's first holder to the picture at position picture (not yet on screen, so not yet loaded), then, before
     * that load ends, to the voice note at voice, and a second holder to the picture. The same load brings the picture to
     * the second holder, so by then it has had its chance at the first one too: returns what the first one's view shows.
     */
    protected static Drawable rebindWhileLoading(RecyclerView list, int picture, int voice, int imageId) {
        assertNull(list.findViewHolderForAdapterPosition(picture));
        View first = list.getChildAt(0), second = list.getChildAt(1);
        list.getAdapter().bindViewHolder(list.getChildViewHolder(first), picture);
        list.getAdapter().bindViewHolder(list.getChildViewHolder(first), voice);
        list.getAdapter().bindViewHolder(list.getChildViewHolder(second), picture);
        waitFor(() -> ((ImageView) second.findViewById(imageId)).getDrawable() instanceof GlideDrawable);
        return ((ImageView) first.findViewById(imageId)).getDrawable();
    }

    /** Lets the given time pass on the main looper's clock, running what falls due. */
    protected static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    protected ApiService api() {
        return AppContext.getApiService(app);
    }

    protected static <T> T body(retrofit2.Call<T> call) throws IOException {
        Response<T> response = call.execute();
        assertTrue("HTTP " + response.code(), response.isSuccessful());
        return response.body();
    }

    /** An activated e-mail account on the server; returns its access token. */
    protected String account(String email, String password) throws IOException {
        body(api().signUp(email, password, null, "email", "Test " + email, "1990-01-02", null, "android"));
        ActivateResponse activated = body(api().activate(backend.activationPin(email)));
        return activated.getAccessToken();
    }

    /** An activated account whose token the app holds, as after a login. */
    protected String signIn(String email) throws IOException {
        String token = account(email, "password1");
        AuthStore.setAccessToken(app, token);
        return token;
    }

    /** A small picture file in the app's cache folder, as the picker hands one over. */
    protected File picture(String name) throws IOException {
        File file = new File(app.getCacheDir(), name + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Opens a live session with a picture for the given token on the server. */
    protected Session openSession(String token, String nickname) throws Exception {
        return body(api().setSession(token, ApiUtils.createPartFromString(nickname),
                ApiUtils.createPartFromString("here"), ApiUtils.createPartFromString("0.0"),
                ApiUtils.createPartFromString("0.0"), ApiUtils.createPartFromString("image"),
                ApiUtils.prepareFilePart(ApiService.KEY_MEDIA, picture(nickname).getPath(), null), null));
    }

    /** Signs in and opens a session, stored as the app stores its own. */
    protected Session signInWithSession(String email, String nickname) throws Exception {
        Session session = openSession(signIn(email), nickname);
        DataStore.setSession(app, session);
        return session;
    }
}
