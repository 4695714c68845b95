/*
 * Binds LibraryActivity's title, tab layout, pager and delete button to their layout views by id
 * and sends delete-button clicks to onDeleteButton. The clicked view is stored so unbind can
 * remove its listener after nulling the four fields. unbind can succeed only once.
 */
package com.nornetec;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LibraryActivity_ViewBinding implements Unbinder {
  private LibraryActivity target;

  /**
   * Kept only so unbind can remove the delete button's click listener.
   */
  private View deleteClickView;

  @UiThread
  public LibraryActivity_ViewBinding(LibraryActivity target) {
    // Uses the window's decor view as the root, so ids are searched across the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LibraryActivity_ViewBinding(final LibraryActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleView'", AppCompatTextView.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    // Fetched as a plain View because the same instance is cast into mDeleteButton and given the
    // click listener.
    view = Utils.findRequiredView(source, R.id.delete_button, "field 'mDeleteButton' and method 'onDeleteButton'");
    target.mDeleteButton = Utils.castView(view, R.id.delete_button, "field 'mDeleteButton'", AppCompatImageButton.class);
    deleteClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LibraryActivity target = this.target;
    // A second call throws here before any field is touched, because the first call set target to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mTabLayout = null;
    target.mViewPager = null;
    target.mDeleteButton = null;

    deleteClickView.setOnClickListener(null);
    deleteClickView = null;
  }
}
