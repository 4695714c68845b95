/*
 * Copies five views from the media page layout into a MediaFragment's fields when constructed, and
 * sets them back to null in unbind(). Utils.findRequiredViewAsType makes binding fail at once if
 * any id is missing or has the wrong view type. Because of that clearing, MediaFragment callbacks
 * that run after onDestroyView find null views.
 */
package com.nornetec.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nornetec.R;
import com.nornetec.components.AppExoPlayerView;

public class MediaFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; it is held until unbind() and then set to null.
   */
  private MediaFragment target;

  @UiThread
  public MediaFragment_ViewBinding(MediaFragment target, View source) {
    this.target = target;

    target.mPlayerView = Utils.findRequiredViewAsType(source, R.id.player_view, "field 'mPlayerView'", AppExoPlayerView.class);
    target.mPlayerWrapper = Utils.findRequiredViewAsType(source, R.id.player, "field 'mPlayerWrapper'", FrameLayout.class);
    target.mPlayButton = Utils.findRequiredViewAsType(source, R.id.play_btn, "field 'mPlayButton'", ImageButton.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.preview_image, "field 'mImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaFragment target = this.target;
    // Throws on a second unbind(), since the target was already dropped by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlayerView = null;
    target.mPlayerWrapper = null;
    target.mPlayButton = null;
    target.mProgressBar = null;
    target.mImageView = null;
  }
}
