/*
 * Layers a video surface, an artwork image and a centered play/pause button in one frame, and
 * listens to the attached player to keep the button in step. The button only asks the player to
 * flip playWhenReady; the icon and the hide timer change when the player reports back through
 * onPlayerStateChanged. One shared Runnable, scheduled and cancelled on this view's message queue,
 * hides the button, and each showController call reschedules it so only the latest countdown runs.
 */
package com.nornetec.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Shows a player's video on a surface, an optional artwork over it, and a play/pause control. A
 * touch toggles the control; while playing it hides again after the show timeout, while paused it
 * stays.
 */
public class AppExoPlayerView extends FrameLayout implements ExoPlayer.EventListener {

    private SurfaceView mSurfaceView;
    private ImageView mArtworkView;
    private ImageButton mControlButton;

    /**
     * Null until setPlayer; while null, touches pass through and the button does nothing.
     */
    private SimpleExoPlayer mPlayer;
    /**
     * Mirrors the player's playWhenReady; it picks the icon and decides whether the hide countdown
     * runs.
     */
    private boolean mPlayWhenReady = true;
    private boolean mUseArtwork;
    private Bitmap mDefaultArtwork;
    private int mControllerShowTimeoutMs = 5000;

    /**
     * A single instance, so removeCallbacks can cancel exactly the pending hide.
     */
    private final Runnable mHideAction = new Runnable() {
        @Override
        public void run() {
            hideController();
        }
    };

    public AppExoPlayerView(Context context) {
        this(context, null);
    }

    public AppExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Added first, so the artwork and button draw above the video.
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mArtworkView = new ImageView(context);
        mArtworkView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mArtworkView.setVisibility(View.GONE);
        addView(mArtworkView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mControlButton = new ImageButton(context);
        mControlButton.setBackgroundColor(Color.TRANSPARENT);
        mControlButton.setVisibility(View.GONE);
        mControlButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state comes back through onPlayerStateChanged.
                if (mPlayer != null) mPlayer.setPlayWhenReady(!mPlayWhenReady);
            }
        });
        addView(mControlButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * AppExoPlayer hands out a new player, already set to play, for each preparation; the old one
     * is released and drops this listener.
     */
    public void setPlayer(SimpleExoPlayer player) {
        // The same player again is skipped, so the listener is not added twice.
        if (mPlayer == player) return;
        mPlayer = player;
        // Reset for the new player; its first onPlayerStateChanged overwrites it.
        mPlayWhenReady = true;
        if (player != null) {
            player.setVideoSurfaceView(mSurfaceView);
            player.addListener(this);
        }
        // Refreshes the icon and, if the button is showing, restarts its countdown.
        updateControl();
    }

    public void setUseArtwork(boolean useArtwork) {
        mUseArtwork = useArtwork;
        updateArtwork();
    }

    public void setDefaultArtwork(Bitmap defaultArtwork) {
        mDefaultArtwork = defaultArtwork;
        updateArtwork();
    }

    /**
     * A shown control restarts its countdown with the new timeout; 0 or less keeps it up.
     */
    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        mControllerShowTimeoutMs = controllerShowTimeoutMs;
        if (mControlButton.getVisibility() == View.VISIBLE) showController();
    }

    public void showController() {
        mControlButton.setVisibility(View.VISIBLE);
        // Dropping the pending hide first means a show at 0 ms and another at 3000 ms hide at 8000
        // ms, not 5000 ms.
        removeCallbacks(mHideAction);
        if (mPlayWhenReady && mControllerShowTimeoutMs > 0) {
            postDelayed(mHideAction, mControllerShowTimeoutMs);
        }
    }

    public void hideController() {
        // Cancelling here keeps a stale hide from cutting short a later show.
        removeCallbacks(mHideAction);
        mControlButton.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only on the first finger down. Returning false with no player lets the event reach
        // parent views. Returning true on a down gives this view the rest of the gesture, which
        // this check then ignores.
        if (mPlayer == null || event.getActionMasked() != MotionEvent.ACTION_DOWN) return false;
        if (mControlButton.getVisibility() == View.VISIBLE) {
            hideController();
        } else {
            showController();
        }
        return true;
    }

    private void updateArtwork() {
        // Both the flag and a bitmap are needed; when hidden, the image is cleared so the view
        // holds no bitmap.
        boolean show = mUseArtwork && mDefaultArtwork != null;
        mArtworkView.setImageBitmap(show ? mDefaultArtwork : null);
        mArtworkView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void updateControl() {
        // Pause icon while set to play, play icon while paused.
        mControlButton.setImageResource(mPlayWhenReady ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // Rescheduling here means pausing cancels the hide and resuming starts a fresh one.
        if (mControlButton.getVisibility() == View.VISIBLE) showController();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Only playWhenReady is used; buffering or ended states leave the icon unchanged.
        mPlayWhenReady = playWhenReady;
        updateControl();
    }

    /**
     * Required by ExoPlayer.EventListener; this event and the ones below do not affect the view.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
    }

    @Override
    public void onPositionDiscontinuity() {
    }
}
