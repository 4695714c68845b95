/*
 * Copies three views from the media list layout into a MediasFragment's fields when constructed,
 * and sets them back to null in unbind(). A missing id or wrong view type makes binding fail
 * immediately.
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

public class MediasFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; null once unbind() has run.
   */
  private MediasFragment target;

  @UiThread
  public MediasFragment_ViewBinding(MediasFragment target, View source) {
    this.target = target;

    target.mProgressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'mProgressView'", ProgressView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MediasFragment target = this.target;
    // A repeated unbind() throws here instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressView = null;
    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
  }
}
