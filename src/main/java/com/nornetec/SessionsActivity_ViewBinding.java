/*
 * Connects the sessions activity's progress view, list, title and swipe-refresh layout to its
 * fields, and clears them again on unbind. Each lookup by id throws at once if the view is missing
 * or has another type, so the layout must contain all four. unbind nulls its own target before the
 * fields, so a second call throws instead of clearing the activity twice.
 */
package com.nornetec;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nornetec.composites.ProgressView;

public class SessionsActivity_ViewBinding implements Unbinder {
  private SessionsActivity target;

  @UiThread
  public SessionsActivity_ViewBinding(SessionsActivity target) {
    // Uses the window's decor view as the root, so the content layout must already be set or the
    // lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SessionsActivity_ViewBinding(SessionsActivity target, View source) {
    this.target = target;

    target.mProgressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'mProgressView'", ProgressView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleView'", AppCompatTextView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SessionsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressView = null;
    target.mRecyclerView = null;
    target.mTitleView = null;
    target.mSwipeRefreshLayout = null;
  }
}
