/*
 * Previews one piece of media passed in through intent extras. It shows a thumbnail or placeholder
 * image, and for video or audio a play button that swaps the image for an ExoPlayer view. The
 * shared player from AppContext is prepared on play and reports back through the
 * PlayerStateChangedListener callbacks. These callbacks toggle the progress bar, the controller
 * timeout, and the image and play button. The next button opens ChatActivity with the participant
 * and closes this screen; it is hidden when no participant was passed. Pausing the activity pauses
 * the player, and destroying it releases the player and resets its state.
 */
package com.nornetec;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.nornetec.components.AppExoPlayer;
import com.nornetec.components.AppExoPlayerView;
import com.nornetec.data.content.BundleExtra;
import com.nornetec.data.models.Session;

import java.io.File;

public class PreviewActivity extends BaseActivity
    implements View.OnClickListener, PlaybackControlView.VisibilityListener,
    AppExoPlayer.PlayerStateChangedListener {

  /**
   * While paused, the controller stays up for an hour, 60 * 60 * 1000 = 3,600,000 ms, so it
   * remains until the user acts.
   */
  private static final int CONTROLLER_SHOW_TIME_LONG = 60 * 60 * 1000;
  /**
   * During playback the controller hides after 2 * 1000 = 2,000 ms.
   */
  private static final int CONTROLLER_SHOW_TIME_REGULAR = 2 * 1000;

  /**
   * Media location, passed to Uri.parse when play is pressed.
   */
  private String mMedia;
  private String mMediaType;
  /**
   * Thumbnail, either an http or https URL or a local file path.
   */
  private String mThumb;
  /**
   * Optional. When it is null the next button is hidden, because there is nothing to pass on.
   */
  private Session mParticipant;

  @BindView(R.id.player_view)
  AppExoPlayerView mPlayerView;

  @BindView(R.id.player_wrapper)
  FrameLayout mPlayerWrapper;

  @BindView(R.id.play_btn)
  ImageButton mPlayBtn;

  @BindView(R.id.progress_bar)
  ProgressBar mProgressBar;

  @BindView(R.id.preview_cancel_button)
  ImageView mCancelBtn;

  @BindView(R.id.preview_next_button)
  ImageView mNextBtn;

  @BindView(R.id.preview_image)
  ImageView mImageView;

  private AppExoPlayer mPlayer;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_preview);
    hideActionBar();
    ButterKnife.bind(this);

    // getExtras must return non-null, so the activity has to be started with extras. The three
    // strings are read as thumbnail, media type and media, in that order.
    mThumb = getIntent().getExtras().getString(BundleExtra.EXTRA_TEXT1);
    mMediaType = getIntent().getExtras().getString(BundleExtra.EXTRA_TEXT2);
    mMedia = getIntent().getExtras().getString(BundleExtra.EXTRA_TEXT3);

    mParticipant = getIntent().getExtras().getParcelable(BundleExtra.EXTRA_OBJECT1);

    // Runs after the media type is read, because the image choice depends on it.
    displayImage();

    // The player instance comes from AppContext; onPause and onDestroy fetch it again instead of
    // using this field.
    mPlayer = AppContext.getExoPlayer(this);
    mPlayBtn.setOnClickListener(this);

    mPlayerView.setControllerShowTimeoutMs(CONTROLLER_SHOW_TIME_REGULAR);

    mCancelBtn.setOnClickListener(this);
    mNextBtn.setOnClickListener(this);

    // Only video and audio get a play button; any other type shows just the image.
    if ("video".equals(mMediaType) || "audio".equals(mMediaType)) {
      showVideoPlay();
    }

    if (mParticipant == null) {
      mNextBtn.setVisibility(View.GONE);
    }
  }

  private void displayImage() {
    if (!TextUtils.isEmpty(mThumb)) {
      // Video thumbnails load with no placeholder, while other types show a dark placeholder until
      // the image arrives.
      if("video".equals(mMediaType)) {
        Glide.with(this)
            .load(mThumb.toLowerCase().startsWith("http") ? mThumb : Uri.fromFile(new File(mThumb)))
            .animate(android.R.anim.fade_in)
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .into(mImageView);
      } else {
        Glide.with(this)
                .load(mThumb.toLowerCase().startsWith("http") ? mThumb : Uri.fromFile(new File(mThumb)))
                .placeholder(R.drawable.img_placeholder_dark)
                .animate(android.R.anim.fade_in)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mImageView);
      }
    } else if ("audio".equals(mMediaType)) {
      // Audio with no thumbnail shows the artwork placeholder in the image view.
      Glide.with(this)
              .load(R.drawable.img_placeholder_art_work)
              .animate(android.R.anim.fade_in)
              .diskCacheStrategy(DiskCacheStrategy.SOURCE)
              .into(mImageView);

      // The same placeholder is loaded again as a 750x500 bitmap, so it can become the player's
      // default artwork while audio plays.
      Glide.with(this)
              .load(R.drawable.img_placeholder_art_work)
              .asBitmap()
              .into(new SimpleTarget<Bitmap>(750, 500) {
                @Override
                public void onResourceReady(Bitmap bitmap,
                                            GlideAnimation<? super Bitmap> glideAnimation) {
                  mPlayerView.setUseArtwork(true);
                  mPlayerView.setDefaultArtwork(bitmap);
                }
              });
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Release comes before reset, so the next screen to use the shared player starts from a reset
    // state.
    AppExoPlayer player = AppContext.getExoPlayer(this);
    player.releasePlayer();
    player.resetObjectState();
  }

  @Override
  protected void onPause() {
    super.onPause();

    AppExoPlayer player = AppContext.getExoPlayer(this);
    // Playback stops whenever this screen leaves the foreground.
    player.pausePlayer();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.play_btn:
        // Registers this activity for player callbacks, resets any state left from an earlier
        // object and marks this activity as current, all before the media is prepared.
        mPlayer.setPlayerStateChangedListener(this);
        mPlayer.resetObjectState();
        mPlayer.setObjectState(this);
        // The view shows whichever player preparePlayer returns for the parsed media URI.
        mPlayerView.setPlayer(mPlayer.preparePlayer(Uri.parse(mMedia)));
        mPlayerWrapper.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the image's layout space while the player is shown.
        mImageView.setVisibility(View.INVISIBLE);
        mPlayBtn.setVisibility(View.GONE);
        break;

      case R.id.preview_cancel_button:
        finish();
        break;

      case R.id.preview_next_button:
        Intent intent = new Intent(this, ChatActivity.class);
        // The participant is passed on under EXTRA_OBJECT2, although it arrived under
        // EXTRA_OBJECT1.
        intent.putExtra(BundleExtra.EXTRA_OBJECT2, mParticipant);
        startActivity(intent);
        // Finishing after the start keeps the preview off the back stack.
        finish();
        break;
    }
  }

  @Override
  public void onPlayerReleased() {
    // Restores the pre-play screen: image and play button back, spinner hidden. Pressing play
    // again prepares the media afresh.
    mPlayer.releasePlayer();
    mImageView.setVisibility(View.VISIBLE);
    mPlayBtn.setVisibility(View.VISIBLE);
    mProgressBar.setVisibility(View.GONE);
  }

  @Override
  public void onVideoLoadingChanged(boolean loading) {
    // The spinner follows the loading flag reported by the player.
    mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onVideoEnd() {
    // When playback ends, or when the player goes idle below, the object state is reset.
    mPlayer.resetObjectState();
  }

  @Override
  public void onVideoPause() {
    // While paused, the controller is shown and held with the hour-long timeout; onVideoResume
    // hides it and restores the 2-second timeout.
    mPlayer.pausePlayer();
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
    // Only reveals the button; the player is not prepared until it is clicked.
    mPlayBtn.setVisibility(View.VISIBLE);
  }

  public void hideVideo() {
    // Hides both the player area and the play button, leaving only the image.
    mPlayerWrapper.setVisibility(View.GONE);
    mPlayBtn.setVisibility(View.GONE);
  }

  @Override
  public void showProgress() {
    // Drives the same progress bar that onVideoLoadingChanged toggles.
    mProgressBar.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideProgress() {
    mProgressBar.setVisibility(View.GONE);
  }

  @Override
  public void onVisibilityChange(int visibility) {
      // no action
  }
}
