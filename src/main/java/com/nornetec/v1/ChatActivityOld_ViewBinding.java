/*
 * Binds ChatActivityOld's widget fields and two click handlers to views in a layout, and undoes
 * that binding in unbind. The constructor looks up each view by resource id under the source view
 * and casts it to the field's widget type. It also keeps the two clickable views so that unbind
 * can detach their listeners. unbind may run only once per binding, because a second call throws.
 */
package com.nornetec.v1;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.nornetec.R;

public class ChatActivityOld_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, and that null is how a repeated unbind is detected.
   */
  private ChatActivityOld target;

  /**
   * Holds the view that calls onMoreClick, so unbind can remove its listener.
   */
  private View view2131296496;

  private View view2131296517;

  @UiThread
  public ChatActivityOld_ViewBinding(ChatActivityOld target) {
    // Uses the window's decor view as the lookup root, so any view in the activity's window can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatActivityOld_ViewBinding(final ChatActivityOld target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view is not of the given class, and the quoted
    // text names the field in that error.
    target.mNicknameView = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'mNicknameView'", AppCompatTextView.class);
    target.mStatusView = Utils.findRequiredViewAsType(source, R.id.status, "field 'mStatusView'", AppCompatTextView.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImageView'", CircularImageView.class);
    target.mEyeView = Utils.findRequiredViewAsType(source, R.id.eye, "field 'mEyeView'", AppCompatImageButton.class);
    target.mEyeProgress = Utils.findRequiredViewAsType(source, R.id.eye_progress, "field 'mEyeProgress'", ProgressBar.class);
    target.mMessageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessageView'", AppCompatEditText.class);
    target.mSendView = Utils.findRequiredViewAsType(source, R.id.send, "field 'mSendView'", AppCompatTextView.class);
    target.mSendProgress = Utils.findRequiredViewAsType(source, R.id.send_progress, "field 'mSendProgress'", ProgressBar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.more, "method 'onMoreClick'");
    view2131296496 = view;
    // The debouncing listener drops a repeat click that arrives before the first one has been
    // handled, so a quick double tap calls onMoreClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onMoreClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.participant_header, "method 'onParticipantClick'");
    view2131296517 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onParticipantClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatActivityOld target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so even a later failure still leaves the guard
    // above armed.
    this.target = null;

    target.mNicknameView = null;
    target.mStatusView = null;
    target.mImageView = null;
    target.mEyeView = null;
    target.mEyeProgress = null;
    target.mMessageView = null;
    target.mSendView = null;
    target.mSendProgress = null;
    target.mRecyclerView = null;
    target.mProgressBar = null;

    // Removing the listeners stops the views from keeping the activity reachable through the
    // anonymous classes, which capture target.
    view2131296496.setOnClickListener(null);
    view2131296496 = null;
    view2131296517.setOnClickListener(null);
    view2131296517 = null;
  }
}
