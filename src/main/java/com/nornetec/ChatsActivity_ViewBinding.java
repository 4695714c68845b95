/*
 * Finds the title view of a ChatsActivity by id and clears it again on unbind. A second unbind
 * throws because the stored target is already null.
 */
package com.nornetec;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ChatsActivity_ViewBinding implements Unbinder {
    private ChatsActivity target;


    @UiThread
    public ChatsActivity_ViewBinding(ChatsActivity target) {
        // Searches the window's decor view, so the content view must be set first for the lookup
        // to succeed.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ChatsActivity_ViewBinding(ChatsActivity target, View source) {
        this.target = target;

        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleView'", AppCompatTextView.class);

    }

    @Override
    @CallSuper
    public void unbind() {
        ChatsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mTitleView = null;


    }
}
