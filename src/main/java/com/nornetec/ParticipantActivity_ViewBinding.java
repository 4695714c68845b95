/*
 * Connects a ParticipantActivity to its layout. The constructor looks up each required view by id,
 * stores it in the activity's fields, and attaches debounced click listeners that forward to the
 * activity's handlers. The five view fields keep the clickable views so unbind can detach their
 * listeners later. Binding has to happen after the activity's content view is set, because any
 * required view that is missing makes the lookup throw. unbind may run only once, and it releases
 * every bound field.
 */
package com.nornetec;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nornetec.composites.TintProgressBar;

public class ParticipantActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. It is null after unbind, which is how a second unbind call is detected.
   */
  private ParticipantActivity target;

  /**
   * Each of these view fields holds one clickable view only so that unbind can clear its listener;
   * none of them is read anywhere else.
   */
  private View view2131296313;

  private View view2131296502;

  private View view2131296408;

  private View view2131296635;

  private View view2131296637;

  @UiThread
  public ParticipantActivity_ViewBinding(ParticipantActivity target) {
    // Searches from the window's decor view, so the whole window hierarchy is used as the lookup
    // root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ParticipantActivity_ViewBinding(final ParticipantActivity target, View source) {
    this.target = target;

    View view;
    // The same view becomes both the field value and the click source. The description string
    // appears in the exception if the id is missing or the view is not an ImageView.
    view = Utils.findRequiredView(source, R.id.cancel_button, "field 'mCancelButton' and method 'onClick'");
    target.mCancelButton = Utils.castView(view, R.id.cancel_button, "field 'mCancelButton'", ImageView.class);
    view2131296313 = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Cancel and next share onClick, which receives the clicked view so it can tell them apart
        // by id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.next_button, "field 'mNextButton' and method 'onClick'");
    target.mNextButton = Utils.castView(view, R.id.next_button, "field 'mNextButton'", ImageView.class);
    view2131296502 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.favorite_button, "field 'mFavoriteButton' and method 'onFavoriteClick'");
    target.mFavoriteButton = Utils.castView(view, R.id.favorite_button, "field 'mFavoriteButton'", ImageView.class);
    view2131296408 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // onFavoriteClick takes no argument, so the clicked view is dropped here.
        target.onFavoriteClick();
      }
    });
    target.mFavoriteProgress = Utils.findRequiredViewAsType(source, R.id.favorite_progress, "field 'mFavoriteProgress'", TintProgressBar.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.text1, "field 'mTitleView'", AppCompatTextView.class);
    target.mStatusView = Utils.findRequiredViewAsType(source, R.id.text2, "field 'mStatusView'", AppCompatTextView.class);
    target.mPagerIndicator = Utils.findRequiredViewAsType(source, R.id.pager_indicator, "field 'mPagerIndicator'", LinearLayout.class);
    target.mIndicator1 = Utils.findRequiredViewAsType(source, R.id.indicator1, "field 'mIndicator1'", ImageView.class);
    target.mIndicator2 = Utils.findRequiredViewAsType(source, R.id.indicator2, "field 'mIndicator2'", ImageView.class);
    target.mIndicator3 = Utils.findRequiredViewAsType(source, R.id.indicator3, "field 'mIndicator3'", ImageView.class);
    // The swipe buttons are bound for clicks only; the activity has no field for them, so this
    // binder holds the only reference.
    view = Utils.findRequiredView(source, R.id.swipe_left_button, "method 'onSwipeLeftClick'");
    view2131296635 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwipeLeftClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.swipe_right_button, "method 'onSwipeRightClick'");
    view2131296637 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwipeRightClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ParticipantActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is cleared first, so this binder no longer holds the activity.
    this.target = null;

    target.mCancelButton = null;
    target.mNextButton = null;
    target.mFavoriteButton = null;
    target.mFavoriteProgress = null;
    target.mViewPager = null;
    target.mTitleView = null;
    target.mStatusView = null;
    target.mPagerIndicator = null;
    target.mIndicator1 = null;
    target.mIndicator2 = null;
    target.mIndicator3 = null;

    // Removing the listeners drops the anonymous listeners, which capture the activity, so the
    // views no longer keep it reachable.
    view2131296313.setOnClickListener(null);
    view2131296313 = null;
    view2131296502.setOnClickListener(null);
    view2131296502 = null;
    view2131296408.setOnClickListener(null);
    view2131296408 = null;
    view2131296635.setOnClickListener(null);
    view2131296635 = null;
    view2131296637.setOnClickListener(null);
    view2131296637 = null;
  }
}
