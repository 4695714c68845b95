/*
 * Connects an IntroActivity's seven view fields to its layout and routes clicks on the action and
 * skip buttons to onActionClick and onSkipClick. The constructor finds each view by id within the
 * source view and keeps the two clicked views. unbind nulls the fields and removes both listeners,
 * and it can succeed only once.
 */
package com.nornetec;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class IntroActivity_ViewBinding implements Unbinder {
  private IntroActivity target;

  /**
   * Kept only so unbind can remove this view's click listener. skipClickView below serves the same
   * purpose for the skip button.
   */
  private View actionClickView;

  private View skipClickView;

  @UiThread
  public IntroActivity_ViewBinding(IntroActivity target) {
    // Uses the window's decor view as the root, so ids are searched across the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IntroActivity_ViewBinding(final IntroActivity target, View source) {
    this.target = target;

    View view;
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.intro_title, "field 'mTitleView'", AppCompatTextView.class);
    target.mDescView = Utils.findRequiredViewAsType(source, R.id.intro_desc, "field 'mDescView'", AppCompatTextView.class);
    // Fetched as a plain View first because it is both cast into mActionView and given a click
    // listener.
    view = Utils.findRequiredView(source, R.id.intro_button, "field 'mActionView' and method 'onActionClick'");
    target.mActionView = Utils.castView(view, R.id.intro_button, "field 'mActionView'", AppCompatButton.class);
    actionClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionClick();
      }
    });
    target.mDotView1 = Utils.findRequiredViewAsType(source, R.id.dot1, "field 'mDotView1'", ImageView.class);
    target.mDotView2 = Utils.findRequiredViewAsType(source, R.id.dot2, "field 'mDotView2'", ImageView.class);
    target.mDotView3 = Utils.findRequiredViewAsType(source, R.id.dot3, "field 'mDotView3'", ImageView.class);
    // The skip view has no field on the target, so it is looked up only for its listener and is
    // not cast.
    view = Utils.findRequiredView(source, R.id.intro_skip, "method 'onSkipClick'");
    skipClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkipClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    IntroActivity target = this.target;
    // A second call throws here before any field is touched, because the first call set target to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mTitleView = null;
    target.mDescView = null;
    target.mActionView = null;
    target.mDotView1 = null;
    target.mDotView2 = null;
    target.mDotView3 = null;

    actionClickView.setOnClickListener(null);
    actionClickView = null;
    skipClickView.setOnClickListener(null);
    skipClickView = null;
  }
}
