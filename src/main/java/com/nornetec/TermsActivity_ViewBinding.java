/*
 * Butter Knife binding for TermsActivity. The constructor assigns the WebView and ProgressView
 * found under a root view, and unbind nulls them once. No click handlers are bound, so it stores
 * only the target.
 */
package com.nornetec;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nornetec.composites.ProgressView;

public class TermsActivity_ViewBinding implements Unbinder {
    private TermsActivity target;

    @UiThread
    public TermsActivity_ViewBinding(TermsActivity target) {
        // The root is the window's decor view, which holds the content set by setContentView.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TermsActivity_ViewBinding(TermsActivity target, View source) {
        this.target = target;

        target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mWebView'", WebView.class);
        target.mProgressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'mProgressView'", ProgressView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TermsActivity target = this.target;
        // Only the first unbind passes this check; target is cleared just after.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWebView = null;
        target.mProgressView = null;
    }
}
