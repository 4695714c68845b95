/*
 * The constructor finds three views in the inflated layout by id and writes them straight into the
 * fragment's fields. findRequiredViewAsType throws when a view is missing or has another type.
 * unbind sets those fields back to null, so the fragment stops holding the views. Each binding may
 * be unbound only once.
 */
package com.nornetec.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nornetec.R;
import com.nornetec.composites.ProgressView;

/**
 * Binds SessionsFragment's three view fields and nulls them on unbind.
 */
public class SessionsFragment_ViewBinding implements Unbinder {
  private SessionsFragment target;

  @UiThread
  public SessionsFragment_ViewBinding(SessionsFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mProgressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'mProgressView'", ProgressView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SessionsFragment target = this.target;
    // A second call finds target already null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
    target.mProgressView = null;
  }
}
