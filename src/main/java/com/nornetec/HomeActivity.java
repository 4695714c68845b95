/*
 * Runs the home screen where a user creates, edits and closes a server-side session made of a
 * nickname, a status and up to three media slots: default, left and right. onCreate reads the
 * cached session, renders it through setUp and then asks the server for the current session. Each
 * network reply updates mSession and mSessionValid, stores the result with DataStore and calls
 * setUp again, which turns that state into icons, visibility, enabled flags and click listeners.
 * Media picked through the inherited picker arrives in onImagesChosen or onVideosChosen, which
 * record it as the pending media and, once a session is valid, upload it with setSessionMedia.
 * While a session is known, PingRunnable calls the ping endpoint every 20 seconds until stopPing
 * runs.
 */
package com.nornetec;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.callbacks.VideoPickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.kbeanie.multipicker.api.entity.ChosenVideo;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nornetec.composites.Keyboards;
import com.nornetec.composites.ProgressView;
import com.nornetec.composites.ValidateLayout;
import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.cache.DataStore;
import com.nornetec.data.cache.SettingStore;
import com.nornetec.data.content.BundleExtra;
import com.nornetec.data.content.Config;
import com.nornetec.data.db.AppDatabase;
import com.nornetec.data.models.Media;
import com.nornetec.data.models.Session;
import com.nornetec.data.net.api.ApiCallback;
import com.nornetec.data.net.api.ApiSuccess;
import com.nornetec.exceptions.UnsupportedFormatException;
import com.nornetec.fcm.PushBroadcastReceiver;
import com.nornetec.helpers.ChatHelper;
import com.nornetec.helpers.Utilities;
import com.nornetec.receivers.KillActivityReceiver;
import com.nornetec.services.LocationService;
import com.nornetec.utils.ApiUtils;
import com.nornetec.utils.LogUtils;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * Receives picker results through the two picker callbacks, watches the nickname field as its
 * TextWatcher, and finishes itself on a kill broadcast whose id equals ID. It relies on the
 * inherited mImageTarget to remember which slot a pick or an option dialog is for, and uses the
 * inherited showLoading, hideLoading and initMediaSelector.
 */
public class HomeActivity extends MediaPickerActivity
        implements ImagePickerCallback, VideoPickerCallback, TextWatcher, KillActivityReceiver.Callback {

    private static final String FORMAT = "%02d Hrs %02d Min %02d Sec";
    /**
     * These are the three values mImageTarget takes for the left, right and default slots.
     * setSessionMedia maps them to the position parts "left", "right" and "center".
     */
    public static final String IMAGE_TARGET_LEFT = "IMAGE_TARGET_LEFT";
    public static final String IMAGE_TARGET_RIGHT = "IMAGE_TARGET_RIGHT";
    public static final String IMAGE_TARGET_DEFAULT = "IMAGE_TARGET_DEFAULT";

    /**
     * Request code for SettingsActivity. onActivityResult reacts to it only when the result is
     * RESULT_OK.
     */
    public static final int RC_SETTINGS_LOGOUT = 20;

    /**
     * Id this activity answers to in onKillReceived. A kill broadcast with any other id is
     * ignored.
     */
    public static final int ID = 10;

    @BindView(R.id.home_user_button)
    protected ImageView mUserButton;
    @BindView(R.id.home_edit_button)
    protected ImageView mEditButton;
    @BindView(R.id.home_status)
    protected AppCompatEditText mStatusView;
    @BindView(R.id.home_nickname)
    protected AppCompatEditText mNicknameView;
    @BindView(R.id.left_cam_button)
    protected ImageView mLeftCamButton;
    @BindView(R.id.left_image)
    protected ImageView mLeftImage;
    @BindView(R.id.home_cam_button)
    protected ImageView mDefaultCamButton;
    @BindView(R.id.home_image)
    protected CircularImageView mImageView;
    @BindView(R.id.home_image_text)
    protected AppCompatTextView mImageText;
    @BindView(R.id.home_next_button)
    protected AppCompatTextView mNextButton;
    @BindView(R.id.right_cam_button)
    protected ImageView mRightCamButton;
    @BindView(R.id.right_image)
    protected ImageView mRightImage;
    @BindView(R.id.home_countdown)
    protected AppCompatTextView mCountdownView;
    @BindView(R.id.home_reset_button)
    protected AppCompatTextView mResetBtn;
    @BindView(R.id.home_golive_button)
    protected AppCompatTextView mLiveButton;
    @BindView(R.id.progress_view)
    protected ProgressView mProgressView;
    @BindView(R.id.home_countdown_wrapper)
    protected View mCountdownWrapper;
    @BindView(R.id.home_help_image)
    protected ImageView mHelpImage;
    @BindView(R.id.close_button)
    protected AppCompatImageButton mCloseButton;
    @BindView(R.id.images_wrapper)
    protected LinearLayout mImagesWrapper;

    /**
     * Holds the pending pick. The type is "image" or "video", the path points at the chosen file
     * or at its compressed copy, and the thumb path is uploaded only for videos. All three survive
     * recreation through onSaveInstanceState.
     */
    private String mMediaType;
    private String mMediaPath;
    private String mThumbPath;

    /**
     * Created on the first startPing and kept afterwards, so stopPing removes the runnable from
     * the same queue it was posted to.
     */
    private Handler mHandler;
    /**
     * A single instance is reused, so removeCallbacks in stopPing matches exactly what startPing
     * and the runnable itself posted.
     */
    private PingRunnable mPingRunnable = new PingRunnable();

    /**
     * setUp renders from mSessionValid. The success callbacks set it to true together with
     * mSession, and the close and invalid-session paths clear both.
     */
    private Session mSession;
    private boolean mSessionValid;

    private PushBroadcastReceiver mPushBroadcastReceiver;

    private KillActivityReceiver mKillActivityReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        ButterKnife.bind(this);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Runs after the views are bound and before setUp, so restored media paths and
        // mSessionValid are in place for the first render. The restored mSession is replaced right
        // after, when loadCurrentSession reads the cached session.
        restoreInstanceState(savedInstanceState);

        super.mShowPickerDialog = false;
        // setUp first renders the cached state. loadSession then asks the server and redraws when
        // the reply arrives.
        loadCurrentSession();
        setUp(true);
        loadSession();
        // Runs after the cached session is loaded. It forwards a push-open intent only when that
        // cache holds a session.
        checkAction();
        checkVersion();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // These keys must match the ones read in restoreInstanceState. A key missing there leaves
        // the field at its default.
        outState.putString(BundleExtra.EXTRA_TEXT1, mMediaPath);
        outState.putString(BundleExtra.EXTRA_TEXT2, mThumbPath);
        outState.putString(BundleExtra.EXTRA_TEXT3, mMediaType);
        outState.putParcelable(BundleExtra.EXTRA_OBJECT1, mSession);
        outState.putBoolean(BundleExtra.EXTRA_BOOLEAN1, mSessionValid);

    }

    protected void restoreInstanceState(Bundle savedInstanceState) {

        // Null on a fresh start. The fields then keep their defaults: null paths and mSessionValid
        // false.
        if (savedInstanceState == null)
            return;

        if (savedInstanceState.containsKey(BundleExtra.EXTRA_TEXT1))
            mMediaPath = savedInstanceState.getString(BundleExtra.EXTRA_TEXT1);
        if (savedInstanceState.containsKey(BundleExtra.EXTRA_TEXT2))
            mThumbPath = savedInstanceState.getString(BundleExtra.EXTRA_TEXT2);
        if (savedInstanceState.containsKey(BundleExtra.EXTRA_TEXT3))
            mMediaType = savedInstanceState.getString(BundleExtra.EXTRA_TEXT3);
        if (savedInstanceState.containsKey(BundleExtra.EXTRA_OBJECT1))
            mSession = savedInstanceState.getParcelable(BundleExtra.EXTRA_OBJECT1);
        if (savedInstanceState.containsKey(BundleExtra.EXTRA_BOOLEAN1))
            mSessionValid = savedInstanceState.getBoolean(BundleExtra.EXTRA_BOOLEAN1, false);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the registration made on the first setUp call.
        KillActivityReceiver.unregister(this, mKillActivityReceiver);

        // Removes the pending PingRunnable. Without this, the handler would keep calling the ping
        // endpoint every 20 seconds after the activity is gone.
        stopPing();

    }

    @Override
    public void onBackPressed() {
        // While the first-run help image is shown, back only dismisses it and records in
        // SettingStore that it was seen, so setUp keeps it hidden from then on. A second back
        // leaves the activity.
        boolean showInfo = mHelpImage.getVisibility() == View.VISIBLE;

        if (showInfo) {
            SettingStore.setFirstTime(HomeActivity.this, false);
            mHelpImage.setVisibility(View.GONE);
            mCloseButton.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    private void loadCurrentSession() {

        // A cached session opens SessionActivity on top right away and starts pinging without
        // waiting for the server. mSessionValid is left unchanged until loadSession answers.
        mSession = DataStore.getSession(this);

        if (mSession != null) {

            startActivity(new Intent(HomeActivity.this, SessionActivity.class));

            startPing();
        }

    }

    private void loadSession() {

        // The progress view covers the screen until success hides it. On a plain failure it stays
        // visible with an error message and a retry button.
        mProgressView.setVisibility(View.VISIBLE);
        mProgressView.showLoading();
        mProgressView.hideError();

        AppContext.getApiService(HomeActivity.this)
                .getSession(AuthStore.getAccessToken(this))
                .enqueue(new ApiCallback<Session>() {
                    @Override
                    public void success(Session data, Response<Session> response) {

                        // Each success restarts the ping chain. startPing removes any pending run
                        // first, so repeated calls keep a single 20-second loop.
                        startPing();

                        DataStore.setSession(HomeActivity.this, data);

                        mProgressView.setVisibility(View.GONE);

                        mSessionValid = true;
                        mSession = data;
                        // Passing true reloads all three slot images from the session's
                        // thumbnails.
                        setUp(true);

                        // Starts LocationService, which resetSession stops again.
                        updateSessionLocation();
                    }

                    @Override
                    public void failure(boolean isNetworkError, String message, String reference) {
                        mProgressView.hideLoading();
                        mProgressView.showError(message);
                        mProgressView.setOnButtonClick(new ProgressView.OnButtonClickListener() {
                            @Override
                            public void onButtonClick(ProgressView view) {
                                // Retry repeats the whole request, which shows the loading state
                                // again.
                                loadSession();
                            }
                        });
                    }

                    @Override
                    public boolean failureWithCode(boolean isNetworkError, String message, String reference, int errorCode) {
                        // These three codes are handled here rather than by the inherited
                        // handling. The local session is dropped and its pings stop, the UI returns to
                        // the no-session state, and cached chats, messages and notifications are cleared.
                        if (errorCode == Config.SESSION_NOT_VALID || errorCode == Config.SESSION_CLOSED || errorCode == Config.SESSION_EXPIRED) {

                            DataStore.setSession(HomeActivity.this, null);
                            stopPing();

                            mProgressView.setVisibility(View.GONE);

                            mSessionValid = false;
                            mSession = null;
                            setUp(true);

                            ChatHelper.clearBadgeCount(HomeActivity.this);

                            // The database deletes and the notification clearing run on a plain
                            // background thread. The UI reset above does not wait for them.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    AppDatabase appDatabase = AppContext.getAppDatabase();
                                    appDatabase.messageDao().deleteAll(appDatabase.messageDao().getAll());
                                    appDatabase.chatDao().deleteAll(appDatabase.chatDao().getAll());

                                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                    notificationManager.cancelAll();
                                }
                            }).start();

                            return true;
                        }

                        // Other codes go to the inherited handling. Returning true above marks the
                        // three session codes as handled here.
                        return super.failureWithCode(isNetworkError, message, reference, errorCode);
                    }
                });

    }

    private void setSession() {


        // The nickname is required. Its layout shows the error and a snackbar repeats it, and a
        // non-empty nickname clears any earlier error. The method is reached only from the next
        // button, and only while no session is valid.
        if (TextUtils.isEmpty(mNicknameView.getText())) {

            ValidateLayout.getValidateLayout(mNicknameView)
                    .setError(getString(R.string.msg_nickname_required));
            Snackbar.make(findViewById(R.id.content), getString(R.string.msg_nickname_required), Snackbar.LENGTH_SHORT)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
            return;
        } else {
            ValidateLayout.getValidateLayout(mNicknameView)
                    .setError("");
        }

        MultipartBody.Part filePart;
        MultipartBody.Part thumbPart = null;

        RequestBody nicknamePart = ApiUtils.createPartFromString(mNicknameView.getText().toString());
        RequestBody statusPart = ApiUtils.createPartFromString(Utilities.toString(mStatusView.getText()));
        RequestBody mediaTypePart = ApiUtils.createPartFromString(mMediaType);
        // Location is sent as 0,0 here. updateSessionLocation starts LocationService once the
        // request succeeds.
        RequestBody latitudePart = ApiUtils.createPartFromString(String.valueOf(0D));
        RequestBody longitudePart = ApiUtils.createPartFromString(String.valueOf(0D));

        // A session can't be created without media. With no pending path, the request is not sent
        // and the unsupported-media snackbar is shown instead.
        if (!TextUtils.isEmpty(mMediaPath)) {
            try {
                filePart = ApiUtils.prepareFilePart("media", mMediaPath, null);
            } catch (UnsupportedFormatException e) {
                hideLoading();
                Snackbar.make(findViewById(R.id.content), R.string.media_unsupported, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                return;
            }
        } else {
            Snackbar.make(findViewById(R.id.content), R.string.media_unsupported, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
            return;
        }

        // The thumbnail part is built only for videos. For images, thumbPart stays null and is
        // passed as null.
        if (!TextUtils.isEmpty(mThumbPath) && "video".equals(mMediaType)) {
            try {
                thumbPart = ApiUtils.prepareFilePart("thumbnail", mThumbPath, null);
            } catch (UnsupportedFormatException e) {
                hideLoading();
                Snackbar.make(findViewById(R.id.content), R.string.media_unsupported, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                return;
            }
        }

        // Loading is shown only after every part has been built, so none of the early returns
        // above can leave it showing.
        showLoading();

        AppContext.getApiService(HomeActivity.this)
                .setSession(AuthStore.getAccessToken(HomeActivity.this)
                        , nicknamePart
                        , statusPart
                        , latitudePart
                        , longitudePart
                        , mediaTypePart
                        , filePart
                        , thumbPart)
                .enqueue(new ApiCallback<Session>() {
                    @Override
                    public void success(Session data, Response<Session> response) {
                        hideLoading();

                        startPing();

                        // The cache is written before setUp, so a later loadCurrentSession finds
                        // the new session.
                        DataStore.setSession(HomeActivity.this, data);

                        mSessionValid = true;
                        mSession = data;
                        // Passing false keeps the locally picked preview in the default slot
                        // instead of reloading it from the server thumbnail.
                        setUp(false);

                        updateSessionLocation();

                    }

                    @Override
                    public void failure(boolean isNetworkError, String message, String reference) {
                        hideLoading();

                        // Network errors offer a retry that rebuilds the whole request from the
                        // current fields. Other errors only offer dismissal.
                        if (isNetworkError)
                            Snackbar.make(findViewById(R.id.content), message, Snackbar.LENGTH_INDEFINITE)
                                    .setAction(R.string.retry, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            setSession();
                                        }
                                    }).show();
                        else
                            Snackbar.make(findViewById(R.id.content), message, Snackbar.LENGTH_INDEFINITE)
                                    .setAction(R.string.ok, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }).show();
                    }
                });


    }

    private void resetSession() {

        showLoading();

        // The pending pick is dropped before the request, so even a failed close leaves no media
        // to resend.
        mMediaPath = null;
        mThumbPath = null;

        AppContext.getApiService(HomeActivity.this)
                .closeSession(AuthStore.getAccessToken(HomeActivity.this))
                .enqueue(new ApiCallback<ApiSuccess>() {
                    @Override
                    public void success(ApiSuccess data, Response<ApiSuccess> response) {

                        hideLoading();

                        mSessionValid = false;
                        mSession = null;

                        // The local teardown matches the invalid-session branch of loadSession.
                        // Pings stop, the cache is cleared, chat badges and stored chats, messages
                        // and notifications are removed, and setUp(true) redraws the empty state.
                        stopPing();

                        DataStore.setSession(HomeActivity.this, null);

                        ChatHelper.clearBadgeCount(HomeActivity.this);

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                AppDatabase appDatabase = AppContext.getAppDatabase();
                                appDatabase.messageDao().deleteAll(appDatabase.messageDao().getAll());
                                appDatabase.chatDao().deleteAll(appDatabase.chatDao().getAll());
                                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                notificationManager.cancelAll();
                            }
                        }).start();

                        setUp(true);

                        // Also stops the location updates that loadSession and setSession started.
                        stopService(new Intent(HomeActivity.this, LocationService.class));

                    }

                    @Override
                    public void failure(boolean isNetworkError, String message, String reference) {
                        hideLoading();

                        if (isNetworkError)
                            Snackbar.make(findViewById(R.id.content), message, Snackbar.LENGTH_INDEFINITE)
                                    .setAction(R.string.retry, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            resetSession();
                                        }
                                    }).show();
                        else
                            Snackbar.make(findViewById(R.id.content), message, Snackbar.LENGTH_INDEFINITE)
                                    .setAction(R.string.ok, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }).show();
                    }
                });

    }

    /**
     * Uploads, replaces, swaps or removes one slot's media on a valid session, and does nothing
     * while mSessionValid is false. An id of 0 means none and is sent as a null part. Picking a
     * new left image when the left slot holds media 7 sends media id 7, no replace id, position
     * left and the file. Making left media 7 the default when the default is 3 sends media id 3,
     * replace id 7 and no file.
     */
    private void setSessionMedia(long currentMediaId, long targetMediaId) {
        if (mSessionValid) {
            RequestBody mediaIdPart = ApiUtils.createPartFromString(currentMediaId == 0 ? null : String.valueOf(currentMediaId));
            RequestBody replaceIdPart = ApiUtils.createPartFromString(targetMediaId == 0 ? null : String.valueOf(targetMediaId));
            RequestBody mediaTypePart = ApiUtils.createPartFromString(mMediaType);
            // The position follows the inherited mImageTarget. A target that matches none of the
            // three constants sends a null part.
            RequestBody positionPart = ApiUtils.createPartFromString(IMAGE_TARGET_LEFT.equals(mImageTarget)
                    ? "left" : IMAGE_TARGET_RIGHT.equals(mImageTarget)
                    ? "right" : IMAGE_TARGET_DEFAULT.equals(mImageTarget)
                    ? "center" : null);

            MultipartBody.Part filePart;
            MultipartBody.Part thumbPart = null;

            if (!TextUtils.isEmpty(mMediaPath)) {
                try {
                    filePart = ApiUtils.prepareFilePart("media", mMediaPath, null);
                } catch (UnsupportedFormatException e) {
                    hideLoading();
                    Snackbar.make(findViewById(R.id.content), R.string.media_unsupported, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                    return;
                }

            } else {
                // Having no file is expected for the set-default and remove options, which clear
                // the pending pick before calling here.
                filePart = null;
            }

            if (!TextUtils.isEmpty(mThumbPath) && "video".equals(mMediaType)) {

                try {
                    thumbPart = ApiUtils.prepareFilePart("thumbnail", mThumbPath, null);
                } catch (UnsupportedFormatException e) {
                    hideLoading();
                    Snackbar.make(findViewById(R.id.content), R.string.media_unsupported, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                    return;
                }

            }

            showLoading();

            AppContext.getApiService(HomeActivity.this)
                    .setSessionMedia(AuthStore.getAccessToken(HomeActivity.this)
                            , mediaIdPart
                            , replaceIdPart
                            , mediaTypePart
                            , positionPart
                            , filePart
                            , thumbPart)
                    .enqueue(new ApiCallback<Session>() {
                        @Override
                        public void success(Session data, Response<Session> response) {
                            hideLoading();

                            DataStore.setSession(HomeActivity.this, data);

                            mSessionValid = true;
                            mSession = data;
                            // Unlike setSession's success, this reloads every slot image from the
                            // server's answer, so each slot shows what the server now holds.
                            setUp(true);

                        }

                        @Override
                        public void failure(boolean isNetworkError, String message, String reference) {
                            hideLoading();

                            Toast.makeText(HomeActivity.this, message, Toast.LENGTH_SHORT).show();

                        }
                    });
        }
    }

    /**
     * Keep-alive call whose outcomes are both ignored. The loop in PingRunnable goes on regardless
     * of the result.
     */
    private void ping() {
        AppContext.getApiService(HomeActivity.this)
                .ping(AuthStore.getAccessToken(this))
                .enqueue(new ApiCallback<ApiSuccess>() {
                    @Override
                    public void success(ApiSuccess data, Response<ApiSuccess> response) {
                    }

                    @Override
                    public void failure(boolean isNetworkError, String message, String reference) {
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // When settings returns OK, the flow restarts. A fresh HomeActivity opens if the user is
        // still authorized, otherwise LoginActivity, and this instance finishes.
        if (requestCode == RC_SETTINGS_LOGOUT) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(HomeActivity.this, AuthStore.isAuthorized(this) ? HomeActivity.class : LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }

    }

    private void checkAction() {

        final String action = getIntent().getAction();
        final Session session = DataStore.getSession(this);

        // A push-open intent is passed on to SessionActivity with its action and extras. Without a
        // cached session the push is ignored and the home screen stays.
        if (PushBroadcastReceiver.ACTION_PUSH_OPEN.equals(action)) {
            if (session == null)
                return;
            Intent intent = new Intent(HomeActivity.this, SessionActivity.class);
            intent.setAction(PushBroadcastReceiver.ACTION_PUSH_OPEN);
            if (getIntent().getExtras() != null)
                intent.putExtras(getIntent().getExtras());
            startActivity(intent);
        }

    }

    /**
     * Called after every state change, so it must stay safe to call repeatedly. That is why the
     * kill receiver is registered only once and the text watcher is removed before it is added.
     */
    private void setUp(boolean loadImages) {

        if (mKillActivityReceiver == null)
            mKillActivityReceiver = KillActivityReceiver.register(this, HomeActivity.this);

        // Icons, visibility and enabled flags all follow mSessionValid. With a session, the slots,
        // countdown, reset and live buttons show and the nickname and status are locked. Without
        // one, only the next button and the image hint show.
        mUserButton.setImageResource(mSessionValid
                ? R.drawable.ic_ab_user_enabled_22dp
                : R.drawable.ic_ab_user_disabled_22dp);

        mEditButton.setImageResource(mSessionValid
                ? R.drawable.ic_edit_trans_18dp
                : R.drawable.ic_edit_red_18dp);

        mDefaultCamButton.setImageResource(mSessionValid
                ? R.drawable.ic_cam_trans
                : R.drawable.ic_cam_red);

        mImagesWrapper.setVisibility(mSessionValid ? View.VISIBLE : View.GONE);
        mCountdownWrapper.setVisibility(mSessionValid ? View.VISIBLE : View.INVISIBLE);
        mResetBtn.setVisibility(mSessionValid ? View.VISIBLE : View.GONE);
        mLiveButton.setVisibility(mSessionValid ? View.VISIBLE : View.GONE);
        mNextButton.setVisibility(mSessionValid ? View.GONE : View.VISIBLE);
        mImageText.setVisibility(mSessionValid ? View.GONE : View.VISIBLE);

        // Without a valid session, every slot is reset to the grey placeholder and both fields are
        // emptied. If mSession is still set, as with a cached session not yet confirmed, the block
        // below refills the text.
        if (!mSessionValid) {
            mImageView.setImageResource(R.drawable.bg_grey_circle_cc);
            mRightImage.setImageResource(R.drawable.bg_grey_circle_cc);
            mLeftImage.setImageResource(R.drawable.bg_grey_circle_cc);
            mNicknameView.setText("");
            mStatusView.setText("");
        }

        mResetBtn.setEnabled(mSessionValid);
        mLiveButton.setEnabled(mSessionValid);

        mNicknameView.setEnabled(!mSessionValid);
        mStatusView.setEnabled(!mSessionValid);
        mStatusView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mStatusView.setRawInputType(EditorInfo.TYPE_CLASS_TEXT |
                EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES);
        mNicknameView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mNicknameView.setRawInputType(EditorInfo.TYPE_CLASS_TEXT |
                EditorInfo.TYPE_TEXT_FLAG_CAP_WORDS);
        // Removing first keeps the watcher attached exactly once however often setUp runs. Because
        // it is added before the setText calls below, it recomputes the live button's state for
        // them.
        mNicknameView.removeTextChangedListener(this);
        mNicknameView.addTextChangedListener(this);
        mDefaultCamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initMediaSelector(IMAGE_TARGET_DEFAULT);
            }
        });

        if (mSession != null) {
            mNicknameView.setText(mSession.getNickname());
            mStatusView.setText(mSession.getStatus());
            if (loadImages) {
                // A session without default media throws inside this call chain. The catch keeps
                // that from stopping the rest of setUp.
                try {
                    Glide.with(HomeActivity.this)
                            .load(mSession.getDefaultMedia().getThumb())
                            .placeholder(R.drawable.bg_grey_circle_cc)
                            .animate(android.R.anim.fade_in)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(mImageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty side slot is set to the placeholder explicitly, so media removed on the
                // server also disappears here.
                if (mSession.getMediaLeft() != null) {
                    try {
                        Glide.with(HomeActivity.this)
                                .load(mSession.getMediaLeft().getThumb())
                                .placeholder(R.drawable.bg_grey_circle_cc)
                                .animate(android.R.anim.fade_in)
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(mLeftImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    mLeftImage.setImageResource(R.drawable.bg_grey_circle_cc);
                }
                if (mSession.getMediaRight() != null) {
                    try {
                        Glide.with(HomeActivity.this)
                                .load(mSession.getMediaRight().getThumb())
                                .placeholder(R.drawable.bg_grey_circle_cc)
                                .animate(android.R.anim.fade_in)
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(mRightImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    mRightImage.setImageResource(R.drawable.bg_grey_circle_cc);
                }
            }
        }

        mLiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, SessionActivity.class);
                startActivity(intent);
            }
        });

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a click while a session is valid, when the button is hidden.
                if (!mSessionValid)
                    setSession();
            }
        });

        mResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset asks for confirmation in a dialog that can't be dismissed by touching
                // outside it. Only the yes button calls resetSession.
                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                builder.setCancelable(false);
                builder.setMessage(R.string.msg_reset_alert);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetSession();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });

        mUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                // Started for a result so that onActivityResult can restart the flow after a
                // logout.
                startActivityForResult(intent, RC_SETTINGS_LOGOUT);
            }
        });

        // The help overlay shows until the close button or back dismisses it. Both store firstTime
        // as false.
        boolean firstTime = SettingStore.getFirstTime(HomeActivity.this);

        mHelpImage.setVisibility(firstTime ? View.VISIBLE : View.GONE);
        mCloseButton.setVisibility(firstTime ? View.VISIBLE : View.GONE);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingStore.setFirstTime(HomeActivity.this, false);
                mHelpImage.setVisibility(View.GONE);
                mCloseButton.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Uses post, so the first ping runs at once rather than after 20 seconds. Calling this again
     * while a chain is pending cancels that chain first, so pings never double up.
     */
    private void startPing() {

        if (mHandler == null) {
            mHandler = new Handler();
        } else {
            stopPing();
        }

        mHandler.post(mPingRunnable);

    }

    private void stopPing() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mPingRunnable);
        }
    }

    @OnClick(R.id.home_cam_button)
    protected void onDefaultImageClick() {
        // Before a session, the default slot opens the picker until something is picked, and after
        // that it previews the local pick. With a session, it previews the server's default media,
        // or opens the picker when the session has none.
        if (!mSessionValid) {

            if (TextUtils.isEmpty(mMediaPath))
                initMediaSelector(IMAGE_TARGET_DEFAULT);
            else {
                // Both branches use the same extras: TEXT1 for the thumbnail, TEXT2 for the type
                // and TEXT3 for the media location.
                Intent intent = new Intent(HomeActivity.this, PreviewActivity.class);
                intent.putExtra(BundleExtra.EXTRA_TEXT1, mThumbPath);
                intent.putExtra(BundleExtra.EXTRA_TEXT2, mMediaType);
                intent.putExtra(BundleExtra.EXTRA_TEXT3, mMediaPath);
                startActivity(intent);
            }
        } else {
            if (mSession != null
                    && mSession.getDefaultMedia() != null) {

                Intent intent = new Intent(HomeActivity.this, PreviewActivity.class);
                intent.putExtra(BundleExtra.EXTRA_TEXT1, mSession.getDefaultMedia().getThumb());
                intent.putExtra(BundleExtra.EXTRA_TEXT2, mSession.getDefaultMedia().getType());
                intent.putExtra(BundleExtra.EXTRA_TEXT3, mSession.getDefaultMedia().getUrl());
                startActivity(intent);
            } else if (mSession != null)
                initMediaSelector(IMAGE_TARGET_DEFAULT);
        }

    }

    @OnClick(R.id.left_cam_button)
    protected void onLeftCamClick(View view) {

        // Side slots work only with a valid session. They rely on mSession being set whenever
        // mSessionValid is true, as the success callbacks do.
        if (!mSessionValid)
            return;

        // An empty slot goes straight to the picker. A filled slot opens the options dialog.
        if (mSession.getMediaLeft() == null)
            initMediaSelector(IMAGE_TARGET_LEFT);
        else
            onOtherImageClick(IMAGE_TARGET_LEFT);

    }

    @OnClick(R.id.right_cam_button)
    protected void onRightCamClick(View view) {

        if (!mSessionValid)
            return;

        if (mSession.getMediaRight() == null)
            initMediaSelector(IMAGE_TARGET_RIGHT);
        else
            onOtherImageClick(IMAGE_TARGET_RIGHT);

    }

    private void onOtherImageClick(final String target) {

        // Set here so that setSessionMedia's position part and any picker result refer to this
        // slot.
        mImageTarget = target;

        // The list order defines the indexes: 0 view, 1 set default, 2 remove, 3 take new.
        // Reordering the strings requires changing the branches below to match.
        List<CharSequence> options = new ArrayList<>();
        options.add(getString(R.string.view_picture));
        options.add(getString(R.string.set_default));
        options.add(getString(R.string.remove_picture));
        options.add(getString(R.string.take_new_picture));

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setItems(options.toArray(new CharSequence[options.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                long currentMediaId = 0;
                long targetMediaId = 0;

                // Set as default: the current default's id is sent as the media id and the side
                // media's id as the replace id, so the server swaps the two. No file goes with it.
                if (which == 1) {
                    mMediaPath = null;
                    mThumbPath = null;
                    mMediaType = null;

                    if (mSessionValid) {

                        if (IMAGE_TARGET_LEFT.equals(target))
                            targetMediaId = mSession.getMediaLeft().getMediaId();
                        else if (IMAGE_TARGET_RIGHT.equals(target))
                            targetMediaId = mSession.getMediaRight().getMediaId();

                        currentMediaId = mSession.getDefaultMedia() != null ? mSession.getDefaultMedia().getMediaId() : 0;

                        setSessionMedia(currentMediaId, targetMediaId);

                    }
                } else if (which == 3) {

                    initMediaSelector(target);

                } else if (which == 2) {

                    // Remove sends the slot's id as the media id, with no replace id and no file.
                    mMediaPath = null;
                    mThumbPath = null;
                    mMediaType = null;

                    if (mSessionValid) {

                        if (IMAGE_TARGET_LEFT.equals(target))
                            currentMediaId = mSession.getMediaLeft().getMediaId();
                        else if (IMAGE_TARGET_RIGHT.equals(target))
                            currentMediaId = mSession.getMediaRight().getMediaId();

                        setSessionMedia(currentMediaId, targetMediaId);

                    }
                } else if (which == 0) {

                    // Any target other than left is treated as right. This holds because only the
                    // left and right handlers open this dialog.
                    Media media;

                    if (IMAGE_TARGET_LEFT.equals(target))
                        media = mSession.getMediaLeft();
                    else
                        media = mSession.getMediaRight();

                    Intent intent = new Intent(HomeActivity.this, PreviewActivity.class);
                    intent.putExtra(BundleExtra.EXTRA_TEXT1, media.getThumb());
                    intent.putExtra(BundleExtra.EXTRA_TEXT2, media.getType());
                    intent.putExtra(BundleExtra.EXTRA_TEXT3, media.getUrl());
                    startActivity(intent);

                }
            }
        });

        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // && binds tighter than ||, so a valid session always enables live; otherwise both a
        // nickname and a pending media path are needed. For example, with no session, a nickname
        // typed and nothing picked, the result is false.
        boolean goLive = mSessionValid || !TextUtils.isEmpty(mNicknameView.getText()) && !TextUtils.isEmpty(mMediaPath);

        mLiveButton.setEnabled(goLive);

    }

    @Override
    public void onImagesChosen(List<ChosenImage> images) {
        // Only the first image is used. Its preview goes into the slot chosen by mImageTarget, it
        // becomes the pending media, and a large file is compressed before setSessionImage uploads
        // it.
        try {
            ImageView target = null;

            if (IMAGE_TARGET_DEFAULT.equals(mImageTarget)) {
                target = mImageView;
                mImageText.setVisibility(View.GONE);
                mImageText.setVisibility(View.GONE);
            } else if (IMAGE_TARGET_RIGHT.equals(mImageTarget))
                target = mRightImage;
            else if (IMAGE_TARGET_LEFT.equals(mImageTarget))
                target = mLeftImage;

            ChosenImage image = images.get(0);

            if (target != null
                    && image.getOriginalPath() != null) {
                Glide.with(HomeActivity.this)
                        .load(Uri.fromFile(new File(image.getOriginalPath())))
                        .into(target);
            }

            mImageText.setVisibility(View.GONE);

            mMediaType = "image";
            mMediaPath = image.getOriginalPath();
            mThumbPath = image.getThumbnailPath();

            boolean goLive = !TextUtils.isEmpty(mNicknameView.getText()) && !TextUtils.isEmpty(mMediaPath) ? true : false;

            mLiveButton.setEnabled(goLive);

            if (TextUtils.isEmpty(mNicknameView.getText())) {
                mNicknameView.requestFocus();
                Keyboards.showKeyboard(mNicknameView);
            }

            // A size that can't be read stays 0, so the file is treated as small and sent
            // uncompressed.
            long sizeInBytes = 0;
            try {
                sizeInBytes = new File(image.getOriginalPath()).length();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Above Config.MEDIA_SIZE_THRESHOLD, the upload waits for compressImage. Its callback
            // hides compressImage's loading state and then uploads the compressed path.
            if (sizeInBytes > Config.MEDIA_SIZE_THRESHOLD) {
                if (!TextUtils.isEmpty(mMediaPath)) {

                    compressImage(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            setSessionImage();
                        }
                    });

                }
            } else
                setSessionImage();

        } catch (Exception e) {
            // Any failure, including the exception images.get(0) throws on an empty list, is only
            // printed. State set before the failure stays as it is.
            e.printStackTrace();
        }
    }

    @Override
    public void onVideosChosen(List<ChosenVideo> videos) {

        ImageView target = null;

        // Videos follow the same steps as images but without compression. The small preview
        // thumbnail becomes the thumb part, and when a session is valid the upload to the current
        // slot starts at once.
        try {
            if (IMAGE_TARGET_DEFAULT.equals(mImageTarget)) {
                target = mImageView;
                mImageText.setVisibility(View.GONE);
                mImageText.setVisibility(View.GONE);
            } else if (IMAGE_TARGET_RIGHT.equals(mImageTarget))
                target = mRightImage;
            else if (IMAGE_TARGET_LEFT.equals(mImageTarget))
                target = mLeftImage;

            ChosenVideo video = videos.get(0);

            if (target != null
                    && video.getPreviewThumbnail() != null) {
                // The slot shows the larger preview image, while the smaller preview thumbnail is
                // what gets uploaded.
                Glide.with(HomeActivity.this)
                        .load(Uri.fromFile(new File(video.getPreviewImage())))
                        .into(target);
            }

            mMediaType = "video";
            mMediaPath = video.getOriginalPath();
            mThumbPath = video.getPreviewThumbnailSmall();

            boolean goLive = !TextUtils.isEmpty(mNicknameView.getText()) && !TextUtils.isEmpty(mMediaPath) ? true : false;
            mLiveButton.setEnabled(goLive);

            if (TextUtils.isEmpty(mNicknameView.getText())) {
                mNicknameView.requestFocus();
                Keyboards.showKeyboard(mNicknameView);
            }

            // Uses the same slot-to-id choice as setSessionImage.
            if (mSessionValid) {
                long currentMediaId = 0;
                if (IMAGE_TARGET_DEFAULT.equals(mImageTarget))
                    currentMediaId = mSession.getDefaultMedia() != null ? mSession.getDefaultMedia().getMediaId() : 0;
                else if (IMAGE_TARGET_LEFT.equals(mImageTarget))
                    currentMediaId = mSession.getMediaLeft() != null ? mSession.getMediaLeft().getMediaId() : 0;
                else if (IMAGE_TARGET_RIGHT.equals(mImageTarget))
                    currentMediaId = mSession.getMediaRight() != null ? mSession.getMediaRight().getMediaId() : 0;
                long targetMediaId = 0;

                setSessionMedia(currentMediaId, targetMediaId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onError(String message) {
        // Picker errors are only shown as a toast. The pending pick stays unchanged.
        Toast.makeText(HomeActivity.this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Shrinks the picked image to at most 640x480, as JPEG at quality 50, written to the cache
     * directory. mMediaPath then points at the compressed file, so every later upload sends it.
     * The callback runs on the UI thread either way; if compression fails mMediaPath stays the
     * original file.
     */
    private void compressImage(final Runnable callback) {
        showLoading();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    // Reads mMediaPath on the background thread; it holds the path onImagesChosen
                    // set just before the call.
                    File original = new File(mMediaPath);
                    File compressedFile = new Compressor(getContext())
                            .setMaxWidth(640)
                            .setMaxHeight(480)
                            .setQuality(50)
                            .setCompressFormat(Bitmap.CompressFormat.JPEG)
                            .setDestinationDirectoryPath(getCacheDir().getAbsolutePath())
                            .compressToFile(original);
                    long originalSize = original.length();
                    long compressedSize = compressedFile.length();
                    String compressedPath = compressedFile.getAbsolutePath();

                    LogUtils.log("Compression", "Original " + mMediaPath);
                    LogUtils.log("Compression", "Original Size " + originalSize);
                    LogUtils.log("Compression", "Compressed " + compressedPath);
                    LogUtils.log("Compression", "Compressed Size " + compressedSize);

                    // Assigned before runOnUiThread posts the callback, so setSessionImage reads
                    // the new path.
                    mMediaPath = compressedPath;

                    runOnUiThread(callback);
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(callback);
                }
            }
        });
    }

    /**
     * Takes the id of whatever the targeted slot holds now, so the upload replaces it. An empty
     * slot gives 0, sent as a null part, which adds new media. Without a valid session, the pick
     * just waits for setSession.
     */
    private void setSessionImage() {
        if (mSessionValid) {
            long currentMediaId = 0;
            if (IMAGE_TARGET_DEFAULT.equals(mImageTarget))
                currentMediaId = mSession.getDefaultMedia() != null ? mSession.getDefaultMedia().getMediaId() : 0;
            else if (IMAGE_TARGET_LEFT.equals(mImageTarget))
                currentMediaId = mSession.getMediaLeft() != null ? mSession.getMediaLeft().getMediaId() : 0;
            else if (IMAGE_TARGET_RIGHT.equals(mImageTarget))
                currentMediaId = mSession.getMediaRight() != null ? mSession.getMediaRight().getMediaId() : 0;
            long targetMediaId = 0;

            setSessionMedia(currentMediaId, targetMediaId);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length == 0)
            return;

    }


    private void updateSessionLocation() {
        // Started after each successful session create or load, and stopped by resetSession.
        startService(new Intent(getContext(), LocationService.class));
    }

    @Override
    public void onKillReceived(int id) {
        // ID is 10, so only kill broadcasts carrying that id finish this screen.
        if (id == ID)
            finish();
    }

    /**
     * A self-rescheduling ping loop. Each run calls ping and posts itself on mHandler again 20000
     * ms (20 s) later, until stopPing removes it.
     */
    private class PingRunnable implements Runnable {
        @Override
        public void run() {

            ping();

            mHandler.postDelayed(this, 20000L);
        }

    }

}
