/*
 * Finds the four views FavoritesActivity needs by id inside a source view, throwing if any is
 * missing or has the wrong type, and stores them in the activity's fields. unbind sets them back
 * to null. There are no listeners to remove, so unbind only clears fields, and its null check on
 * the stored target makes a second call throw.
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

public class FavoritesActivity_ViewBinding implements Unbinder {
    private FavoritesActivity target;


    @UiThread
    public FavoritesActivity_ViewBinding(FavoritesActivity target) {
        // Uses the window's decor view as the search root, so the layout must be set first for the
        // lookups to succeed.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FavoritesActivity_ViewBinding(FavoritesActivity target, View source) {
        this.target = target;

        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleView'", AppCompatTextView.class);
        target.mProgressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'mProgressView'", ProgressView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);

    }

    @Override
    @CallSuper
    public void unbind() {
        FavoritesActivity target = this.target;
        // Stops a repeated unbind before it touches the already-cleared fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mTitleView = null;
        target.mProgressView = null;
        target.mRecyclerView = null;
        target.mSwipeRefreshLayout = null;


    }
}
