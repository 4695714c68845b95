/*
 * Binds MediaActivity's view fields to the views with matching ids under a root view and routes
 * touches on the preview image to onImageTouch. unbind clears the fields and the touch listener,
 * and may be called only once.
 */
package com.nornetec;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nornetec.components.AppExoPlayerView;

public class MediaActivity_ViewBinding implements Unbinder {
  private MediaActivity target;

  /**
   * Kept so unbind can detach the touch listener from this view.
   */
  private View previewImageView;

  @UiThread
  public MediaActivity_ViewBinding(MediaActivity target) {
    // Looks the views up under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public MediaActivity_ViewBinding(final MediaActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with a message naming the field when the view is missing or of
    // another type.
    target.mPlayerView = Utils.findRequiredViewAsType(source, R.id.player_view, "field 'mPlayerView'", AppExoPlayerView.class);
    target.mPlayerWrapper = Utils.findRequiredViewAsType(source, R.id.player_wrapper, "field 'mPlayerWrapper'", FrameLayout.class);
    target.mPlayBtn = Utils.findRequiredViewAsType(source, R.id.play_btn, "field 'mPlayBtn'", ImageButton.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mCancelBtn = Utils.findRequiredViewAsType(source, R.id.cancel_button, "field 'mCancelBtn'", ImageView.class);
    target.mNextBtn = Utils.findRequiredViewAsType(source, R.id.next_button, "field 'mNextBtn'", ImageView.class);
    // Fetched as a plain View first because it serves both the mImageView field and the touch
    // handler.
    view = Utils.findRequiredView(source, R.id.preview_image, "field 'mImageView' and method 'onImageTouch'");
    target.mImageView = Utils.castView(view, R.id.preview_image, "field 'mImageView'", ImageView.class);
    previewImageView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touchedView, MotionEvent event) {
        // The handler's return value decides whether the touch is consumed.
        return target.onImageTouch(touchedView, event);
      }
    });
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.progress_indicator, "field 'mIndicator'", ProgressBar.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.text1, "field 'mTitleView'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaActivity target = this.target;
    // A null target marks bindings already cleared, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlayerView = null;
    target.mPlayerWrapper = null;
    target.mPlayBtn = null;
    target.mProgressBar = null;
    target.mCancelBtn = null;
    target.mNextBtn = null;
    target.mImageView = null;
    target.mIndicator = null;
    target.mTitleView = null;

    // Removing the listener stops the view from keeping the activity reachable through the
    // anonymous listener.
    previewImageView.setOnTouchListener(null);
    previewImageView = null;
  }
}
