/*
 * Binds twenty views of a HomeActivity layout to the activity's fields and sends clicks on three
 * of them to its handlers, using ButterKnife's Utils lookups. The constructor finds each view by
 * id under the source view and casts it to the field's type. It keeps the three clicked views in
 * its own fields so their listeners can be removed later. unbind reverses the work: it nulls every
 * field it set and detaches each listener. It can succeed only once per binding, because it clears
 * the target reference first.
 */
package com.nornetec;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.nornetec.composites.ProgressView;

public class HomeActivity_ViewBinding implements Unbinder {
  /**
   * Held so unbind can reach the activity's fields. It is null after unbind, which is how a second
   * unbind call is detected.
   */
  private HomeActivity target;

  /**
   * Kept only so unbind can detach the listener set on the home image. The two camera-button
   * fields below serve the same purpose for their buttons.
   */
  private View imageClickView;

  private View rightCamClickView;

  private View leftCamClickView;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    // Uses the window's decor view as the root, so every id below is searched across the whole
    // activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view is not of the given type. The
    // quoted text names the field in that error message.
    target.mProgressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'mProgressView'", ProgressView.class);
    target.mUserButton = Utils.findRequiredViewAsType(source, R.id.home_user_button, "field 'mUserButton'", ImageView.class);
    target.mEditButton = Utils.findRequiredViewAsType(source, R.id.home_edit_button, "field 'mEditButton'", ImageView.class);
    target.mDefaultCamButton = Utils.findRequiredViewAsType(source, R.id.home_cam_button, "field 'mDefaultCamButton'", ImageView.class);
    target.mNicknameView = Utils.findRequiredViewAsType(source, R.id.home_nickname, "field 'mNicknameView'", AppCompatEditText.class);
    target.mStatusView = Utils.findRequiredViewAsType(source, R.id.home_status, "field 'mStatusView'", AppCompatEditText.class);
    // Fetched once as a plain View so the same instance can be cast into the field and also given
    // the click listener.
    view = Utils.findRequiredView(source, R.id.home_image, "field 'mImageView' and method 'onDefaultImageClick'");
    target.mImageView = Utils.castView(view, R.id.home_image, "field 'mImageView'", CircularImageView.class);
    imageClickView = view;
    // DebouncingOnClickListener ignores clicks that arrive before the previous debounced click has
    // been handled, so rapid taps run the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The image handler takes no argument, unlike the camera handlers below, which receive the
        // clicked view.
        target.onDefaultImageClick();
      }
    });
    target.mImageText = Utils.findRequiredViewAsType(source, R.id.home_image_text, "field 'mImageText'", AppCompatTextView.class);
    // Kept as a plain View, so no cast or type check is applied to this field.
    target.mCountdownWrapper = Utils.findRequiredView(source, R.id.home_countdown_wrapper, "field 'mCountdownWrapper'");
    target.mCountdownView = Utils.findRequiredViewAsType(source, R.id.home_countdown, "field 'mCountdownView'", AppCompatTextView.class);
    target.mResetBtn = Utils.findRequiredViewAsType(source, R.id.home_reset_button, "field 'mResetBtn'", AppCompatTextView.class);
    target.mLiveButton = Utils.findRequiredViewAsType(source, R.id.home_golive_button, "field 'mLiveButton'", AppCompatTextView.class);
    target.mHelpImage = Utils.findRequiredViewAsType(source, R.id.home_help_image, "field 'mHelpImage'", ImageView.class);
    target.mCloseButton = Utils.findRequiredViewAsType(source, R.id.close_button, "field 'mCloseButton'", AppCompatImageButton.class);
    target.mImagesWrapper = Utils.findRequiredViewAsType(source, R.id.images_wrapper, "field 'mImagesWrapper'", LinearLayout.class);
    target.mNextButton = Utils.findRequiredViewAsType(source, R.id.home_next_button, "field 'mNextButton'", AppCompatTextView.class);
    target.mRightImage = Utils.findRequiredViewAsType(source, R.id.right_image, "field 'mRightImage'", ImageView.class);
    target.mLeftImage = Utils.findRequiredViewAsType(source, R.id.left_image, "field 'mLeftImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.right_cam_button, "field 'mRightCamButton' and method 'onRightCamClick'");
    target.mRightCamButton = Utils.castView(view, R.id.right_cam_button, "field 'mRightCamButton'", ImageView.class);
    rightCamClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRightCamClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.left_cam_button, "field 'mLeftCamButton' and method 'onLeftCamClick'");
    target.mLeftCamButton = Utils.castView(view, R.id.left_cam_button, "field 'mLeftCamButton'", ImageView.class);
    leftCamClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeftCamClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivity target = this.target;
    // A second call throws here before touching anything, because the first call set target to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressView = null;
    target.mUserButton = null;
    target.mEditButton = null;
    target.mDefaultCamButton = null;
    target.mNicknameView = null;
    target.mStatusView = null;
    target.mImageView = null;
    target.mImageText = null;
    target.mCountdownWrapper = null;
    target.mCountdownView = null;
    target.mResetBtn = null;
    target.mLiveButton = null;
    target.mHelpImage = null;
    target.mCloseButton = null;
    target.mImagesWrapper = null;
    target.mNextButton = null;
    target.mRightImage = null;
    target.mLeftImage = null;
    target.mRightCamButton = null;
    target.mLeftCamButton = null;

    // The stored click views still hold their references after the target's fields are nulled, so
    // the listeners can be detached here.
    imageClickView.setOnClickListener(null);
    imageClickView = null;
    rightCamClickView.setOnClickListener(null);
    rightCamClickView = null;
    leftCamClickView.setOnClickListener(null);
    leftCamClickView = null;
  }
}
