/*
 * Looks up PreviewActivity's seven views by id and stores them in the activity's fields. No click
 * listeners are attached here, because the activity registers its own in onCreate. unbind nulls
 * each field and throws on a repeated call.
 */
package com.nornetec;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nornetec.components.AppExoPlayerView;

public class PreviewActivity_ViewBinding implements Unbinder {
  private PreviewActivity target;

  @UiThread
  public PreviewActivity_ViewBinding(PreviewActivity target) {
    // Uses the decor view as the lookup root, so the layout must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PreviewActivity_ViewBinding(PreviewActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, so a layout mismatch
    // surfaces at bind time.
    target.mPlayerView = Utils.findRequiredViewAsType(source, R.id.player_view, "field 'mPlayerView'", AppExoPlayerView.class);
    target.mPlayerWrapper = Utils.findRequiredViewAsType(source, R.id.player_wrapper, "field 'mPlayerWrapper'", FrameLayout.class);
    target.mPlayBtn = Utils.findRequiredViewAsType(source, R.id.play_btn, "field 'mPlayBtn'", ImageButton.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mCancelBtn = Utils.findRequiredViewAsType(source, R.id.preview_cancel_button, "field 'mCancelBtn'", ImageView.class);
    target.mNextBtn = Utils.findRequiredViewAsType(source, R.id.preview_next_button, "field 'mNextBtn'", ImageView.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.preview_image, "field 'mImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PreviewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a later call fails at the check above.
    this.target = null;

    // Nulling the fields drops the activity's references to these views.
    target.mPlayerView = null;
    target.mPlayerWrapper = null;
    target.mPlayBtn = null;
    target.mProgressBar = null;
    target.mCancelBtn = null;
    target.mNextBtn = null;
    target.mImageView = null;
  }
}
