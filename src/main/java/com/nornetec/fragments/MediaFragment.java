/*
 * Displays one media item: its thumbnail is loaded with Glide, and for the "video" type a play
 * button is shown. Tapping the button takes over the app-wide player from AppContext, prepares the
 * media URL and swaps the preview image for the player view. Player callbacks then drive the
 * progress bar, how long the controller stays visible, and the return to the preview when the
 * player is released. The player is shared: onPause pauses it and onDestroy releases and resets
 * it, whichever fragment started it.
 */
package com.nornetec.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.nornetec.AppContext;
import com.nornetec.R;
import com.nornetec.components.AppExoPlayer;
import com.nornetec.components.AppExoPlayerView;
import com.nornetec.data.content.BundleExtra;
import com.nornetec.data.models.Media;

public class MediaFragment extends BaseFragment implements View.OnClickListener,
        PlaybackControlView.VisibilityListener, AppExoPlayer.PlayerStateChangedListener {

    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour, so the controller effectively stays on screen while
     * playback is paused.
     */
    private static final int CONTROLLER_SHOW_TIME_LONG = 60 * 60 * 1000;
    /**
     * 2000 ms, the controller timeout used while video is playing.
     */
    private static final int CONTROLLER_SHOW_TIME_REGULAR = 2000;

    private Unbinder unbinder;
    /**
     * Set from the arguments in onCreate; if none was passed, the URL, type and thumb stay null,
     * so no thumbnail loads and no play button is shown.
     */
    private Media mMedia;
    private String mMediaUrl;
    private String mMediaType;
    private String mThumbUrl;

    /**
     * Shared player taken from AppContext in onCreateView; the click and player callbacks use it.
     */
    private AppExoPlayer mPlayer;

    @BindView(R.id.player_view)
    AppExoPlayerView mPlayerView;

    @BindView(R.id.player)
    FrameLayout mPlayerWrapper;

    @BindView(R.id.play_btn)
    ImageButton mPlayButton;

    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;

    @BindView(R.id.preview_image)
    ImageView mImageView;

    public static MediaFragment newInstance(Media media){
        MediaFragment fragment = new MediaFragment();
        Bundle args = new Bundle();
        args.putParcelable(BundleExtra.EXTRA_OBJECT1, media);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMedia = getArguments().getParcelable(BundleExtra.EXTRA_OBJECT1);
        if (mMedia != null) {
            mThumbUrl = mMedia.getThumb();
            mMediaUrl = mMedia.getUrl();
            mMediaType = mMedia.getType();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_media, container,
                false);
        // Views must be bound before displayImage, which writes into mImageView.
        unbinder = ButterKnife.bind(this, rootView);
        displayImage();

        mPlayer = AppContext.getExoPlayer(getContext());
        mPlayButton.setOnClickListener(this);
        mPlayerView.setControllerShowTimeoutMs(CONTROLLER_SHOW_TIME_REGULAR);
        // Constant-first equals is false for a null type, so only video items get the play button
        // here.
        if ("video".equals(mMediaType)) {
            showVideoPlay();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls the view fields; callbacks that can arrive later, such as
        // onPlayerReleased, check mImageView for that reason.
        unbinder.unbind();
        super.onDestroyView();
    }

    private void displayImage(){
        // A null or empty thumb URL skips loading, and the preview keeps its layout image.
        if (!TextUtils.isEmpty(mThumbUrl)) {
            Glide
                    .with(this)
                    .load(mThumbUrl)
                    .placeholder(R.drawable.img_placeholder_dark)
                    .animate(android.R.anim.fade_in)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(mImageView);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Looked up again here, and released and reset even if another fragment was the one
        // playing.
        AppExoPlayer exoPlayer = AppContext.getExoPlayer(getContext());
        exoPlayer.releasePlayer();
        exoPlayer.resetObjectState();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppContext.getExoPlayer(getContext()).pausePlayer();
    }

    @Override
    public void onVisibilityChange(int visibility) {
    }

    @Override
    public void onClick(View v){

        switch (v.getId()){

            case R.id.play_btn:
                // Order: tell the page that was playing it is released, set the listener,
                // register this fragment, then prepare the URL.
                mPlayer.resetObjectState();
                mPlayer.setPlayerStateChangedListener(this);
                mPlayer.setObjectState(this);
                // preparePlayer returns the player prepared for this URL, which is attached to the
                // view so its controller drives it.
                mPlayerView.setPlayer(mPlayer.preparePlayer(Uri.parse(mMediaUrl)));
                mPlayerWrapper.setVisibility(View.VISIBLE);
                mImageView.setVisibility(View.INVISIBLE);
                mPlayButton.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onPlayerReleased() {
        // After onDestroyView the bound views are null, so a release that arrives then skips all
        // view updates.
        if (mImageView != null) {
            mPlayer.releasePlayer();
            mImageView.setVisibility(View.VISIBLE);
            mPlayButton.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVideoLoadingChanged(boolean loading) {
        mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onVideoEnd() {
        // End of playback resets the player's object state, the same call the play button makes
        // first.
        mPlayer.resetObjectState();
    }

    @Override
    public void onVideoPause() {
        // Pausing shows the controller and stretches its timeout to an hour so the controls stay
        // until resume.
        mPlayer.pausePlayer();
        mPlayerView.showController();
        mPlayerView.setControllerShowTimeoutMs(CONTROLLER_SHOW_TIME_LONG);
    }

    @Override
    public void onVideoResume() {
        // Resuming hides the controller and restores the 2-second timeout.
        mPlayer.resumePlayer();
        mPlayerView.hideController();
        mPlayerView.setControllerShowTimeoutMs(CONTROLLER_SHOW_TIME_REGULAR);
    }

    @Override
    public void onVideoIdle() {
        // Idle state gets the same reset as end of playback.
        mPlayer.resetObjectState();
    }


    public void showVideoPlay(){
        mPlayButton.setVisibility(View.VISIBLE);
    }

    public void hideVideo(){
        // Hides both the player area and the play button; the preview image visibility is left
        // unchanged.
        mPlayerWrapper.setVisibility(View.GONE);
        mPlayButton.setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
    }
}
