/*
 * Shows one media item passed in the intent, taking its url and type from a Message extra when
 * there is one and otherwise from a Media extra. Images load through Glide. For a received message
 * image, a timer bar starts once the image is ready and closes the screen when it runs out;
 * touching the image pauses it. Video and audio get a play button that prepares the shared player,
 * and audio is routed like a phone call until onDestroy resets the mode. On destroy, a received
 * message that was viewed or played is marked locked and saved off the main thread.
 */
package com.nornetec;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.nornetec.components.AppExoPlayer;
import com.nornetec.components.AppExoPlayerView;
import com.nornetec.data.content.BundleExtra;
import com.nornetec.data.models.Media;
import com.nornetec.data.models.Message;

import java.io.File;

public class MediaActivity extends BaseActivity
        implements View.OnClickListener, PlaybackControlView.VisibilityListener,
        AppExoPlayer.PlayerStateChangedListener {

    @BindView(R.id.player_view)
    AppExoPlayerView mPlayerView;

    @BindView(R.id.player_wrapper)
    FrameLayout mPlayerWrapper;

    @BindView(R.id.play_btn)
    ImageButton mPlayBtn;

    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;

    @BindView(R.id.cancel_button)
    ImageView mCancelBtn;

    @BindView(R.id.next_button)
    ImageView mNextBtn;

    @BindView(R.id.preview_image)
    ImageView mImageView;

    @BindView(R.id.progress_indicator)
    ProgressBar mIndicator;

    @BindView(R.id.text1)
    AppCompatTextView mTitleView;

    private AppExoPlayer mPlayer;

    /**
     * Milliseconds the playback controls stay visible while media is playing.
     */
    private static final int CONTROLLER_SHOW_TIME_REGULAR = 2000;

    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour, so the controls stay on screen for as long as
     * playback is paused.
     */
    private static final int CONTROLLER_SHOW_TIME_LONG = 60 * 60 * 1000;

    private Message mMessage;

    private String mThumbUrl;

    private String mMediaUrl;

    private String mMediaType;

    /**
     * Set when a timed image finishes loading or the play button is pressed; it gates resuming the
     * timer on touch release, resetting the audio mode and locking the message.
     */
    private boolean mPlayed;

    /**
     * Timer position and limit in milliseconds; each tick adds STEP to mProgress until it reaches
     * mMaxProgress.
     */
    private volatile int mMaxProgress;
    private volatile int mProgress;

    private Handler mHandler;

    /**
     * Timer length in ms: at STEP = 20 the runner ticks 6000 / 20 = 300 times, about six seconds,
     * before closing the screen.
     */
    public static final int INTERVAL = 6000;
    /**
     * Used both as the amount added per tick and as the delay between ticks, so progress tracks
     * elapsed milliseconds.
     */
    public static final int STEP = 20;

    /**
     * Read at the start of each tick, so a tick already queued does nothing after a touch-down or
     * onDestroy.
     */
    private volatile boolean mPaused;

    @Nullable
    private Media mMedia;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_media);

        hideActionBar();
        ButterKnife.bind(this);

        mHandler = new Handler();

        // When both extras are present the message wins and the Media extra only affects later
        // checks such as onImageTouch; with neither, the url and type fields stay null.
        mMessage = getIntent().getParcelableExtra(BundleExtra.EXTRA_OBJECT1);
        mMedia = getIntent().getParcelableExtra(BundleExtra.EXTRA_OBJECT2);

        if (mMessage != null) {
            mThumbUrl = mMessage.isImage() ? mMessage.getMediaUrl() : "";
            mMediaType = mMessage.getMessageType();
            mMediaUrl = mMessage.getMediaUrl();
        } else if (mMedia != null) {
            mThumbUrl = mMedia.isImage() ? mMedia.getUrl() : "";
            mMediaType = mMedia.getType();
            mMediaUrl = mMedia.getUrl();
        }

        // Must run after the fields above are filled, because it branches on mThumbUrl and
        // mMediaType.
        setUp();

        mPlayer = AppContext.getExoPlayer(this);

        mPlayBtn.setOnClickListener(this);

        mPlayerView.setControllerShowTimeoutMs(CONTROLLER_SHOW_TIME_REGULAR);

        mCancelBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);

        // Only video and audio get a play button; images are handled entirely by setUp.
        if ("video".equals(mMediaType) || "audio".equals(mMediaType)) {
            showVideoPlay();
        }
    }

    /**
     * A thumbnail is non-empty only for images, so images take the first branch, audio falls to
     * the artwork branch, and any other type gets no preview here.
     */
    private void setUp() {
        if (!TextUtils.isEmpty(mThumbUrl)) {

            // Resets the timer before the image loads, so the bar starts empty at a limit of 6000.
            mProgress = 0;
            mMaxProgress = INTERVAL;

            mIndicator.setProgress(mProgress);
            mIndicator.setMax(mMaxProgress);

            // sent messages and plain media are shown without the view timer
            if ((mMessage != null && mMessage.isSent()) || mMedia != null) {
                // A url starting with "http" in any letter case loads remotely; any other value is
                // treated as a local file path and wrapped in a file Uri.
                Glide.with(this)
                        .load(mThumbUrl.toLowerCase().startsWith("http") ? mThumbUrl : Uri.fromFile(new File(mThumbUrl)))
                        .placeholder(R.drawable.img_placeholder_dark)
                        .animate(android.R.anim.fade_in)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(mImageView);
            } else {
                // The indicator appears and the timer starts only once the image is ready, so
                // loading time is not taken from viewing time.
                mIndicator.setVisibility(View.VISIBLE);
                Glide.with(this)
                        .load(mThumbUrl.toLowerCase().startsWith("http") ? mThumbUrl : Uri.fromFile(new File(mThumbUrl)))
                        .placeholder(R.drawable.img_placeholder_dark)
                        .animate(android.R.anim.fade_in)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .listener(new RequestListener<Comparable<? extends Comparable<?>>, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, Comparable<? extends Comparable<?>> model, Target<GlideDrawable> target, boolean isFirstResource) {

                                // Returning false leaves the failure to Glide's normal handling;
                                // the timer never starts, so the screen stays open until closed by
                                // hand.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, Comparable<? extends Comparable<?>> model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                // Setting mPlayed here means onDestroy locks the message even if
                                // the user leaves before the timer ends.
                                mPaused = false;
                                mPlayed = true;

                                mHandler.post(mProgressRunner);
                                // False lets Glide still place the drawable into the view with the
                                // fade-in.
                                return false;
                            }
                        })
                        .into(mImageView);
            }

        } else if ("audio".equals(mMediaType)) {
            // Shown at once, while the same drawable is decoded as an 800 x 800 bitmap for the
            // player's artwork.
            mImageView.setImageResource(R.drawable.img_placeholder_art_work_large);

            Glide.with(this)
                    .load(R.drawable.img_placeholder_art_work_large)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>(800, 800) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            mPlayerView.setUseArtwork(true);
                            mPlayerView.setDefaultArtwork(resource);
                        }
                    });
        }
    }

    // advances the view timer and closes the screen when it runs out
    private Runnable mProgressRunner = new Runnable() {
        @Override
        public void run() {
            // Returns without rescheduling, which ends the chain; a touch release posts the runner
            // again.
            if (mPaused) return;
            mIndicator.setProgress(mProgress);
            // For example, at 5980 the tick adds 20 and reposts; the next tick draws 6000, finds
            // it not below the limit, and closes.
            if (mProgress < mMaxProgress) {
                mProgress += STEP;
                mHandler.postDelayed(mProgressRunner, STEP);
            } else {
                // Drops any queued ticks so none runs after finish.
                mHandler.removeCallbacksAndMessages(null);
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Releases and resets the shared player whatever was played, so it does not keep playing
        // after the screen closes.
        final AppExoPlayer player = AppContext.getExoPlayer(this);
        player.releasePlayer();
        player.resetObjectState();
        // Playing audio switched the device to in-call mode in onClick; leaving gives the normal
        // mode back.
        if ("audio".equals(mMediaType) && mPlayed) {
            final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (audioManager != null)
                audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        if (mHandler != null) {
            // Stops a tick that is already running from rescheduling itself.
            mPaused = true;
            mHandler.removeCallbacksAndMessages(null);
        }

        lockMessage();
    }

    @Override
    protected void onPause() {
        super.onPause();

        final AppExoPlayer player = AppContext.getExoPlayer(this);
        player.pausePlayer();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.cancel_button:
                finish();
                break;
            case R.id.play_btn:
                // The listener and owner are set on the shared player before it is prepared, so
                // state callbacks from this playback reach this screen.
                mPlayer.setPlayerStateChangedListener(this);
                mPlayer.resetObjectState();
                mPlayer.setObjectState(this);
                mPlayed = true;
                final SimpleExoPlayer exoPlayer = mPlayer.preparePlayer(Uri.parse(mMediaUrl));
                if ("audio".equals(mMediaType)) {
                    // The voice-call stream, together with in-call mode and speakerphone off
                    // below, plays audio the way a phone call is heard.
                    exoPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                }
                mPlayerView.setPlayer(exoPlayer);
                // Swaps the static preview for the player; onPlayerReleased swaps them back.
                mPlayerWrapper.setVisibility(View.VISIBLE);
                mImageView.setVisibility(View.INVISIBLE);
                mPlayBtn.setVisibility(View.GONE);

                if ("audio".equals(mMediaType)) {
                    final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                    if (audioManager != null) {
                        audioManager.setMode(AudioManager.MODE_IN_CALL);
                        audioManager.setSpeakerphoneOn(false);
                    }
                }

                break;
        }
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }

    @Override
    public void onPlayerReleased() {
        // Restores the preview and play button, so the item can be played again.
        mPlayer.releasePlayer();
        mImageView.setVisibility(View.VISIBLE);
        mPlayBtn.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onVideoLoadingChanged(boolean isLoading) {

        mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onVideoEnd() {
        // Playback reaching its end closes the screen; onDestroy then releases the player.
        mPlayer.resetObjectState();
        finish();
    }

    @Override
    public void onVideoPause() {
        mPlayer.pausePlayer();

        // While paused the controls are shown and kept up for the long timeout; onVideoResume
        // returns to the short one.
        mPlayerView.showController();
        mPlayerView.setControllerShowTimeoutMs(CONTROLLER_SHOW_TIME_LONG);
    }

    @Override
    public void onVideoResume() {
        mPlayer.resumePlayer();

        mPlayerView.hideController();
        mPlayerView.setControllerShowTimeoutMs(CONTROLLER_SHOW_TIME_REGULAR);
    }

    @Override
    public void onVideoIdle() {
        mPlayer.resetObjectState();
    }

    public void showVideoPlay() {
        mPlayBtn.setVisibility(View.VISIBLE);
    }

    public void hideVideo() {
        mPlayerWrapper.setVisibility(View.GONE);
        mPlayBtn.setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
    }

    private void lockMessage() {
        // Applies only to received messages that were actually viewed or played.
        if (mMessage != null && !mMessage.isSent() && mPlayed) {
            mMessage.setLocked(true);
            // The database write runs on AsyncTask's default background executor to keep it off
            // the main thread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    AppContext.getAppDatabase().messageDao().update(mMessage);
                }
            });
        }
    }

    /**
     * Passes only a Media extra, so the preview never runs the view timer and never locks a
     * message.
     */
    public static void startPreview(Context context, Media media) {
        Intent intent = new Intent(context, MediaActivity.class);
        intent.putExtra(BundleExtra.EXTRA_OBJECT2, media);
        context.startActivity(intent);
    }

    @OnTouch(R.id.preview_image)
    public boolean onImageTouch(View v, MotionEvent event) {
        // Non-image content returns false so touches are not consumed.
        if (mMessage != null && !mMessage.isImage()) {
            return false;
        }
        if (mMedia != null && !mMedia.isImage()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press pauses the timer and clears queued ticks until release.
                mPaused = true;
                mHandler.removeCallbacksAndMessages(null);
                return true;

            case MotionEvent.ACTION_UP:
                // Resumes only if the timer had started; for sent-message images and Media
                // previews mPlayed stays false, so a release does nothing.
                if (mPlayed) {
                    mPaused = false;
                    mHandler.post(mProgressRunner);
                }
                return true;

            default:
                return true;
        }
    }

}
